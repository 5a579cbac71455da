package com.garvilor.support.view

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.garvilor.support.R

/**
 * The screens' own bar: a left icon (back), a title and a right icon, shown only where the
 * layout sets showRightIcon.
 */
class CustomActionBar(context: Context, attrs: AttributeSet?) : LinearLayout(context, attrs) {

    val leftIconView: View
    val titleTextView: TextView
    val rightIconView: View

    init {
        // Inflated into this bar, so leftIcon, title and rightIcon must exist in
        // custom_action_bar.
        inflate(context, R.layout.custom_action_bar, this)
        leftIconView = findViewById(R.id.leftIcon)
        titleTextView = findViewById(R.id.title)
        rightIconView = findViewById(R.id.rightIcon)
        val attributes = context.obtainStyledAttributes(attrs, R.styleable.CustomActionBar)
        if (!attributes.getBoolean(R.styleable.CustomActionBar_showRightIcon, false)) {
            // INVISIBLE, not GONE, so the icon keeps its space and the title does not shift.
            rightIconView.visibility = View.INVISIBLE
        }
        // The styled attributes must be recycled once read.
        attributes.recycle()
    }

    fun setOnLeftIconClickListener(listener: OnClickListener) {
        leftIconView.setOnClickListener(listener)
    }
}
