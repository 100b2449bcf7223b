/*
 * Frame layout that forwards each setSelected call to a replaceable callback, after the platform
 * has stored the new state.
 */
package com.valnolio.inthegametv.utils

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout

class SelectableFrameLayout : FrameLayout, SelectableView {

    override var onSelectionChanged: (Boolean) -> Unit = { }

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    constructor(context: Context, attrs: AttributeSet?, defStyle: Int) : super(
        context,
        attrs,
        defStyle
    )

    override fun setSelected(selected: Boolean) {
        super.setSelected(selected)
        // Fires even when the state is unchanged; the default callback ignores it.
        onSelectionChanged(selected)
    }
}
