/*
 * Swaps selected background resources on a LinearLayoutCompat for colors and drawables from
 * ThemeDrawables. At construction, applyAttributes reads android:background and, for a listed id,
 * calls setBackgroundResource. The override also handles ids set from code later. Color ids become
 * a plain background color from ThemeDrawables.getThemeColor, drawable ids become a generated
 * drawable, and any other id loads normally.
 */
package media.talkative.mobify.components

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.LinearLayoutCompat
import app.util.ThemeDrawables
import br.com.cni.talkative.R

class CustomLinearLayout constructor(context: Context, attributeSet: AttributeSet) :
    LinearLayoutCompat(context, attributeSet) {

    init {
        applyAttributes(attributeSet)
    }

    private fun applyAttributes(attributeSet: AttributeSet) {

        context.obtainStyledAttributes(
                attributeSet,
                intArrayOf(android.R.attr.background)
        ).apply {
            // This list and the override must stay in step. An id listed here but missing from the
            // override is just loaded again through the superclass. One handled there but missing
            // here is themed only when set from code.
            when (this.getResourceId(0, 0)) {
                R.color.greenTalkative,
                R.color.greenTalkativeDark,
                R.color.colorAccent,
                R.color.colorNotification,
                R.color.colorPrimaryDark,
                R.drawable.shape_talkative_angle,
                R.drawable.shape_talkative,
                R.drawable.bkg_ranking_place,
                R.drawable.square_talkative ->
                    setBackgroundResource(getResourceId(0, 0))
                else ->
                    Unit
            }

            recycle()
        }
    }

    override fun setBackgroundResource(resId: Int) {
        // For example, setBackgroundResource(R.color.colorAccent) sets the color getThemeColor
        // returns for colorAccent rather than the packaged resource value.
        when (resId) {
            R.color.greenTalkative ->
                super.setBackgroundColor(ThemeDrawables.getThemeColor(context, R.color.greenTalkative))
            R.color.greenTalkativeDark ->
                super.setBackgroundColor(ThemeDrawables.getThemeColor(context, R.color.greenTalkativeDark))
            R.color.colorAccent ->
                super.setBackgroundColor(ThemeDrawables.getThemeColor(context, R.color.colorAccent))
            R.color.colorNotification ->
                super.setBackgroundColor(ThemeDrawables.getThemeColor(context, R.color.colorNotification))
            R.color.colorPrimaryDark ->
                super.setBackgroundColor(ThemeDrawables.getThemeColor(context, R.color.colorPrimaryDark))
            R.drawable.shape_talkative ->
                setBackgroundDrawable(ThemeDrawables.horizontalGradientDrawable(context))
            R.drawable.shape_talkative_angle ->
                setBackgroundDrawable(ThemeDrawables.diagonalGradientDrawable(context))
            R.drawable.bkg_ranking_place ->
                super.setBackgroundDrawable(ThemeDrawables.mediumRoundedDrawable(context))
            R.drawable.square_talkative ->
                super.setBackgroundDrawable(ThemeDrawables.insetGradientDrawable(context))
            else ->
                super.setBackgroundResource(resId)
        }
    }
}
