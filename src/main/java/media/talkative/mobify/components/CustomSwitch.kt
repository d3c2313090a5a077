/*
 * Tints a SwitchCompat's thumb and track by checked state once, at construction. Unchecked uses
 * the textLightGrey resource color, and checked uses the color ThemeDrawables.getThemeColor
 * returns for colorAccent.
 */
package media.talkative.mobify.components

import android.content.Context
import android.content.res.ColorStateList
import android.util.AttributeSet
import androidx.appcompat.widget.SwitchCompat
import androidx.core.graphics.drawable.DrawableCompat
import app.util.ThemeDrawables
import br.com.cni.talkative.R

class CustomSwitch constructor(context: Context, attributeSet: AttributeSet) :
        SwitchCompat(context, attributeSet) {

    init {
        applyTintColors(attributeSet)
    }

    private fun applyTintColors(attributeSet: AttributeSet) {

        // Each row of states pairs with the color at the same index in colors, so the two arrays
        // must keep the same order. The row with the negated state is the one that matches when
        // unchecked.
        val states = arrayOf(
                intArrayOf(-android.R.attr.state_checked),
                intArrayOf(android.R.attr.state_checked)
        )

        val colors = intArrayOf(
                context.resources.getColor(R.color.textLightGrey),
                ThemeDrawables.getThemeColor(context, R.color.colorAccent)
        )

        DrawableCompat.setTintList(
                DrawableCompat.wrap(thumbDrawable),
                ColorStateList(states, colors)
        )
        DrawableCompat.setTintList(
                DrawableCompat.wrap(trackDrawable),
                ColorStateList(states, colors)
        )

    }
}
