/*
 * Company row that shows a name and logo and republishes throttled clicks as Unit values on
 * events; stopImageLoading cancels a pending logo load, for example before the row is reused.
 */
package com.talsatro.perfectgym.home

import android.content.Context
import android.util.AttributeSet
import android.widget.LinearLayout
import com.jakewharton.rxrelay2.PublishRelay
import com.jakewharton.rxrelay2.Relay
import com.talsatro.perfectgym.R
import com.talsatro.perfectgym.databinding.CompanyItemBinding
import com.talsatro.perfectgym.util.cancelLoadImage
import com.talsatro.perfectgym.util.loadImage
import com.talsatro.perfectgym.util.subscribeForever
import com.talsatro.perfectgym.util.throttledClicks

/**
 * A company row of the home drawer, the root of company_item.xml.
 */
class CompanyItemView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : LinearLayout(context, attrs) {

    val events: Relay<Unit> = PublishRelay.create()

    /**
     * Lazy because the children are inflated after the constructor runs, so binding in init would
     * find none.
     */
    private val binding by lazy { CompanyItemBinding.bind(this) }

    init {
        throttledClicks().subscribeForever(events)
    }

    fun renderItem(item: Home.CompanyItem) {
        binding.companyItemName.text = item.companyName
        binding.companyItemLogo.loadImage(item.companyPhotoUrl, R.drawable.ic_home_company_placeholder, true)
    }

    fun stopImageLoading() {
        binding.companyItemLogo.cancelLoadImage()
    }
}
