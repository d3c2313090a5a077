/*
 * Replaces selected text colors and backgrounds on an AppCompatTextView with ThemeDrawables
 * values. At construction, applyStyleAttributes reads android:textColor and then
 * android:background. A listed color resource sets the text color from getThemeColor, and a listed
 * background id goes through the setBackgroundResource override. The setTextColor override works
 * on color values rather than ids, so a color passed from code that equals one of the five
 * resource colors is swapped for its theme counterpart.
 */
package media.talkative.mobify.components

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView
import app.util.ThemeDrawables
import br.com.cni.talkative.R

class CustomTextView constructor(context: Context, attributeSet: AttributeSet) :
        AppCompatTextView(context, attributeSet) {

    init {
        applyStyleAttributes(attributeSet)
    }

    private fun applyStyleAttributes(attributeSet: AttributeSet) {

        context.obtainStyledAttributes(
            attributeSet,
            intArrayOf(android.R.attr.textColor)
        ).apply {

            // Only a textColor that references one of these ids is handled here; a literal color
            // or any other resource keeps the color set by the superclass.
            when (this.getResourceId(0, 0)) {
                R.color.greenTalkative ->
                    setTextColor(ThemeDrawables.getThemeColor(context, R.color.greenTalkative))
                R.color.greenTalkativeDark ->
                    setTextColor(ThemeDrawables.getThemeColor(context, R.color.greenTalkativeDark))
                R.color.colorNotification ->
                    setTextColor(ThemeDrawables.getThemeColor(context, R.color.colorNotification))
                R.color.colorPrimaryDark ->
                    setTextColor(ThemeDrawables.getThemeColor(context, R.color.colorPrimaryDark))
                R.color.colorAccent ->
                    setTextColor(ThemeDrawables.getThemeColor(context, R.color.colorAccent))
                else ->
                    Unit
            }

            recycle()
        }

        // A new TypedArray is obtained because the first one was recycled above.
        context.obtainStyledAttributes(
                attributeSet,
                intArrayOf(android.R.attr.background)
        ).apply {
            when (this.getResourceId(0, 0)) {
                R.drawable.background_hint_thunderclap,
                R.drawable.circle_talkative ->
                    setBackgroundResource(getResourceId(0, 0))
                else ->
                    Unit
            }

            recycle()
        }
    }

    override fun setTextColor(color: Int) {
        // Each branch resolves a resource color and compares it with the argument, checked from
        // top to bottom. If two of these resources share a value, the first matching branch
        // decides which theme color is used. For example, passing the value of colorAccent gives
        // the getThemeColor result for colorAccent.
        when (color) {
            context.resources.getColor(R.color.greenTalkative) ->
                super.setTextColor(ThemeDrawables.getThemeColor(context, R.color.greenTalkative))
            context.resources.getColor(R.color.greenTalkativeDark) ->
                super.setTextColor(ThemeDrawables.getThemeColor(context, R.color.greenTalkativeDark))
            context.resources.getColor(R.color.colorAccent) ->
                super.setTextColor(ThemeDrawables.getThemeColor(context, R.color.colorAccent))
            context.resources.getColor(R.color.colorNotification) ->
                super.setTextColor(ThemeDrawables.getThemeColor(context, R.color.colorNotification))
            context.resources.getColor(R.color.colorPrimaryDark) ->
                super.setTextColor(ThemeDrawables.getThemeColor(context, R.color.colorPrimaryDark))
            else ->
                super.setTextColor(color)
        }
    }

    /**
     * Only these two drawable ids are replaced; any other id, color ids included, loads normally
     * through the superclass.
     */
    override fun setBackgroundResource(resId: Int) {
        when (resId) {
            R.drawable.background_hint_thunderclap ->
                setBackgroundDrawable(ThemeDrawables.smallRoundedDrawable(context))
            R.drawable.circle_talkative ->
                setBackgroundDrawable(ThemeDrawables.gradientBackground(context))
            else ->
                super.setBackgroundResource(resId)
        }
    }
}
