package com.galneria.live.comun

import android.content.Context
import android.util.AttributeSet
import androidx.core.widget.NestedScrollView

/** The scroll view around the slides of a home section (layout item_slides_adapter). */
class NestedScroll @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    NestedScrollView(context, attrs)
