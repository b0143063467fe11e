/*
 * Toolbar subclass that adds no behavior of its own; its three constructors pass context,
 * attributes and default style to Toolbar, so it can be inflated from XML or built in code.
 */
package jp.co.dalratix.emi.rec_n_share.presenters.practice.musicLibrary

import android.content.Context
import android.util.AttributeSet

import androidx.appcompat.widget.Toolbar

class CustomActionbar : Toolbar {
    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    )
}
