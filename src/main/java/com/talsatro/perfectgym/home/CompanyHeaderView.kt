/*
 * Header view for the selected company that inflates and binds its own layout in init. It
 * republishes throttled clicks on the whole header as Unit values on events. Callers push the
 * title, subtitle and logo URL through the setters; the subtitle goes through render, and the logo
 * falls back to a placeholder.
 */
package com.talsatro.perfectgym.home

import android.content.Context
import android.util.AttributeSet
import androidx.constraintlayout.widget.ConstraintLayout
import com.jakewharton.rxrelay2.PublishRelay
import com.jakewharton.rxrelay2.Relay
import com.talsatro.perfectgym.R
import com.talsatro.perfectgym.databinding.HomeCompanyHeaderBinding
import com.talsatro.perfectgym.util.inflate
import com.talsatro.perfectgym.util.loadImage
import com.talsatro.perfectgym.util.render
import com.talsatro.perfectgym.util.subscribeForever
import com.talsatro.perfectgym.util.throttledClicks

/**
 * The selected company's logo and name; a null subtitle is hidden.
 */
class CompanyHeaderView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : ConstraintLayout(context, attrs) {

    val events: Relay<Unit> = PublishRelay.create()

    private val binding: HomeCompanyHeaderBinding

    init {
        // Inflation attaches the children first, and bind then looks them up.
        inflate(R.layout.home_company_header, true)
        binding = HomeCompanyHeaderBinding.bind(this)
        throttledClicks().subscribeForever(events)
    }

    fun setTitle(title: String?) {
        binding.homeCompanyTitle.text = title
    }

    fun setSubtitle(subtitle: String?) {
        binding.homeCompanySubtitle.render(subtitle)
    }

    fun setLogoUrl(url: String?) {
        binding.homeCompanyLogo.loadImage(url, R.drawable.ic_home_company_placeholder, true)
    }
}
