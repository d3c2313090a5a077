/*
 * Applies ThemeDrawables backgrounds to a RelativeLayout in place of four drawable resources. The
 * constructor reads android:background and routes a listed id through the setBackgroundResource
 * override, which builds the matching drawable. The override handles later calls from code the
 * same way, and any other id falls through to the normal resource load.
 */
package media.talkative.mobify.components

import android.content.Context
import android.util.AttributeSet
import android.widget.RelativeLayout
import app.util.ThemeDrawables
import br.com.cni.talkative.R

class CustomRelativeLayout constructor(context: Context, attributeSet: AttributeSet) :
        RelativeLayout(context, attributeSet) {

    init {
        applyBackgroundAttribute(attributeSet)
    }

    private fun applyBackgroundAttribute(attributeSet: AttributeSet) {
        context.obtainStyledAttributes(
                attributeSet,
                intArrayOf(android.R.attr.background)
        ).apply {
            // A background given as a literal color or an unlisted resource matches nothing here,
            // so the background inflated by the superclass is kept.
            when (this.getResourceId(0, 0)) {
                R.drawable.circle_talkative,
                R.drawable.circle_green,
                R.drawable.shape_talkative_angle,
                R.drawable.shape_talkative -> {
                    setBackgroundResource(this.getResourceId(0, 0))
                }
                else -> Unit
            }

            recycle()
        }
    }

    override fun setBackgroundResource(resId: Int) {
        when (resId) {
            R.drawable.circle_talkative ->
                setBackgroundDrawable(ThemeDrawables.gradientBackground(context))
            R.drawable.circle_green ->
                setBackgroundDrawable(ThemeDrawables.solidDrawable(context))
            R.drawable.shape_talkative_angle ->
                setBackgroundDrawable(ThemeDrawables.diagonalGradientDrawable(context))
            R.drawable.shape_talkative ->
                setBackgroundDrawable(ThemeDrawables.horizontalGradientDrawable(context))
            else ->
                super.setBackgroundResource(resId)
        }
    }
}
