/*
 * View helpers for the screens. They cover a RecyclerView adapter built from per-position layout
 * and holder pairs, throttled click and refresh streams, visibility and text helpers, image
 * loading with rounded corners through Picasso, and gradient painting for text and toolbar titles.
 * The click and refresh streams share one throttle window, and styled attributes are recycled
 * after use.
 */
package com.talsatro.perfectgym.util

import android.content.Context
import android.content.res.TypedArray
import android.graphics.Bitmap
import android.graphics.BitmapShader
import android.graphics.Canvas
import android.graphics.LinearGradient
import android.graphics.Paint
import android.graphics.RectF
import android.graphics.Shader
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.annotation.ColorRes
import androidx.annotation.DrawableRes
import androidx.annotation.LayoutRes
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.google.android.material.appbar.CollapsingToolbarLayout
import com.jakewharton.rxbinding3.swiperefreshlayout.refreshes
import com.jakewharton.rxbinding3.view.clicks
import com.squareup.picasso.Transformation
import com.talsatro.perfectgym.DI
import com.talsatro.perfectgym.R
import io.reactivex.Observable
import java.util.concurrent.TimeUnit
import kotlin.math.roundToInt

/**
 * The window for throttleFirst: the first click passes, and any more within 500 ms are dropped.
 */
private const val THROTTLE_MILLIS = 500L

/**
 * The holder type the generic adapter binds; bind is called with the item at each shown position.
 */
abstract class ViewHolderBinder<T>(itemView: View) : RecyclerView.ViewHolder(itemView) {
    abstract fun bind(item: T)
}

/**
 * An adapter over items, read live: callers change the list in place and notify. instantiate gives
 * the layout of the item at a position and the holder to make from it.
 */
fun <T> basicAdapterWithConstructors(
    items: List<T>,
    instantiate: (position: Int) -> Pair<Int, (View) -> ViewHolderBinder<T>>
): RecyclerView.Adapter<ViewHolderBinder<T>> = object : RecyclerView.Adapter<ViewHolderBinder<T>>() {

    // Maps a layout id to its holder maker. It is filled as positions are typed, so
    // onCreateViewHolder can build a holder for any type it receives.
    private val constructors = mutableMapOf<Int, (View) -> ViewHolderBinder<T>>()

    // The view type is the layout resource id itself. RecyclerView asks for a position's type
    // before creating a holder for it, so the maker is stored here first. If several positions
    // share a layout, the last maker stored is the one kept.
    override fun getItemViewType(position: Int): Int =
        instantiate(position).let { (layout, constructor) -> layout.also { constructors[it] = constructor } }

    // getValue throws if the type never came from getItemViewType. The row is inflated unattached,
    // because RecyclerView adds it itself.
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolderBinder<T> =
        constructors.getValue(viewType)(parent.inflate(viewType))

    // Reads the list at bind time, so in-place changes appear after a notify.
    override fun onBindViewHolder(holder: ViewHolderBinder<T>, position: Int) = holder.bind(items[position])

    override fun getItemCount(): Int = items.size
}

/**
 * By default the view is not attached, and the parent only supplies layout params. With toAttach,
 * the layout is added to this group and the group itself is returned; the custom views use this in
 * init.
 */
fun ViewGroup.inflate(@LayoutRes layoutRes: Int, toAttach: Boolean = false): View =
    LayoutInflater.from(context).inflate(layoutRes, this, toAttach)

fun View.setVisible(visible: Boolean) {
    // Uses GONE rather than INVISIBLE, so a hidden view takes no space in its layout.
    visibility = if (visible) View.VISIBLE else View.GONE
}

/**
 * Only the first click in each 500 ms window passes, so a double tap fires once.
 */
fun View.throttledClicks(): Observable<Unit> = clicks().throttleFirst(THROTTLE_MILLIS, TimeUnit.MILLISECONDS)

/**
 * Uses the same 500 ms window, so repeated pulls within it count as one refresh.
 */
fun SwipeRefreshLayout.throttledRefreshes(): Observable<Unit> = refreshes().throttleFirst(THROTTLE_MILLIS, TimeUnit.MILLISECONDS)

/**
 * Clears and then adds, so the list object stays the same, such as the one a live adapter above
 * reads.
 */
infix fun <T> MutableList<T>.replaceWith(items: List<T>) {
    clear()
    addAll(items)
}

fun Context.getCompatColor(@ColorRes id: Int): Int = ContextCompat.getColor(this, id)

/**
 * Multiplies by the density and rounds. For example, 8 at density 2.75 gives 22.
 */
fun Int.toPx(context: Context): Int = (this * context.resources.displayMetrics.density).roundToInt()

/**
 * Shows the image at url, or the placeholder while loading, on failure and for no url.
 */
fun ImageView.loadImage(url: String?, @DrawableRes placeholder: Int, centerCrop: Boolean, cornerRadius: Int = 0) {
    DI.providePicasso().load(url).placeholder(placeholder).error(placeholder).apply {
        // fit() waits for the view's measured size, so the crop matches the view.
        if (centerCrop) fit().centerCrop()
        // Only a positive radius adds the transformation; 0 keeps square corners.
        if (cornerRadius > 0) transform(RoundedCorners(cornerRadius.toFloat()))
    }.into(this)
}

fun ImageView.cancelLoadImage() = DI.providePicasso().cancelRequest(this)

private class RoundedCorners(private val radius: Float) : Transformation {
    override fun transform(source: Bitmap): Bitmap {
        // Draws the source through a clamped shader into a new bitmap of the same size, so pixels
        // outside the rounded rectangle stay transparent.
        val output = Bitmap.createBitmap(source.width, source.height, Bitmap.Config.ARGB_8888)
        val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply { shader = BitmapShader(source, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP) }
        Canvas(output).drawRoundRect(RectF(0f, 0f, source.width.toFloat(), source.height.toFloat()), radius, radius, paint)
        // Picasso expects a transformation that returns a new bitmap to recycle the source.
        source.recycle()
        return output
    }

    // Picasso caches results by this key, so each radius gets its own cached image.
    override fun key() = "rounded($radius)"
}

/**
 * Shows the text, or hides the view when there is none.
 */
fun TextView.render(text: String?) {
    setVisible(text != null)
    this.text = text
}

fun TextView.setString(text: String) {
    this.text = text
}

fun RecyclerView.addVerticalDivider() = addItemDecoration(DividerItemDecoration(context, DividerItemDecoration.VERTICAL))

/**
 * Also returns NO_POSITION when the layout manager is missing or is not a LinearLayoutManager.
 */
fun RecyclerView.getFirstVisiblePosition(): Int =
    (layoutManager as? LinearLayoutManager)?.findFirstVisibleItemPosition() ?: RecyclerView.NO_POSITION

/**
 * Paints the text with the app's gradient, from its primary to its accent colour.
 */
fun TextView.applyGradient() {
    // The gradient spans the text's width, which is known only after layout, so it is repainted on
    // every layout change.
    addOnLayoutChangeListener { _, _, _, _, _, _, _, _, _ -> paintGradient() }
}

private fun TextView.paintGradient() {
    // Runs horizontally from x 0 to the current width. Replacing the paint's shader overrides the
    // plain text colour.
    paint.shader = LinearGradient(
        0f, 0f, width.toFloat(), 0f,
        context.getCompatColor(R.color.colorGradientStart), context.getCompatColor(R.color.colorGradientEnd),
        Shader.TileMode.CLAMP
    )
}

fun Toolbar.applyGradientToTitle() {
    // Toolbar creates its title TextView itself, so each layout pass paints every TextView child
    // it has at that moment.
    addOnLayoutChangeListener { _, _, _, _, _, _, _, _, _ ->
        (0 until childCount).map { getChildAt(it) }.filterIsInstance<TextView>().forEach { it.paintGradient() }
    }
}

/**
 * The collapsing title is drawn, not a view, so it takes the gradient's start colour.
 */
fun CollapsingToolbarLayout.applyGradientToTitle() {
    context.getCompatColor(R.color.colorGradientStart).let {
        setExpandedTitleColor(it)
        setCollapsedTitleTextColor(it)
    }
}

/**
 * The array is recycled in finally, so it is released even when block throws. block must not keep
 * the array.
 */
fun View.withStyledAttrArray(attrs: AttributeSet?, styleable: IntArray, defStyleAttr: Int, block: (TypedArray) -> Unit) {
    val array = context.obtainStyledAttributes(attrs, styleable, defStyleAttr, 0)
    try {
        block(array)
    } finally {
        array.recycle()
    }
}

fun TypedArray.getTranslatedString(index: Int): String? = getString(index)
