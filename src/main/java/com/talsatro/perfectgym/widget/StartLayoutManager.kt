/*
 * Replaces LinearLayoutManager's smooth scroll with a LinearSmoothScroller whose vertical snap is
 * SNAP_TO_START, so the animation stops with the target's top at the list's top. The state
 * argument is unused, and the horizontal snap keeps LinearSmoothScroller's default.
 */
package com.talsatro.perfectgym.widget

import android.content.Context
import android.util.AttributeSet
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.LinearSmoothScroller
import androidx.recyclerview.widget.RecyclerView

/**
 * Smooth scrolls end with the target item at the top, as scrollToPositionWithOffset(position, 0)
 * jumps do.
 */
class StartLayoutManager(context: Context, attrs: AttributeSet?, defStyleAttr: Int, defStyleRes: Int) :
    LinearLayoutManager(context, attrs, defStyleAttr, defStyleRes) {

    override fun smoothScrollToPosition(recyclerView: RecyclerView, state: RecyclerView.State?, position: Int) {
        startSmoothScroll(object : LinearSmoothScroller(recyclerView.context) {
            override fun getVerticalSnapPreference() = SNAP_TO_START
        }.apply { targetPosition = position })
    }
}
