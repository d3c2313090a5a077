/*
 * Replaces selected tint colors and image resources on an AppCompatImageView with values built by
 * ThemeDrawables for the current context. During construction, applyAttributes reads the XML tint,
 * android:src and app:srcCompat in turn. A matching tint becomes a color filter, and a matching
 * image id goes through the setImageResource override, which swaps the id for a ThemeDrawables
 * drawable. The same override serves code that sets an image after inflation, so listed ids are
 * treated the same either way.
 */
package media.talkative.mobify.components

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatImageView
import app.util.ThemeDrawables
import br.com.cni.talkative.R

class CustomImageView constructor(context: Context, attributeSet: AttributeSet) :
        AppCompatImageView(context, attributeSet) {

    /**
     * Runs after the AppCompatImageView constructor has applied the XML attributes, so anything
     * set here replaces what the superclass loaded.
     */
    init {
        applyAttributes(attributeSet)
    }

    /**
     * Each attribute is read from its own one-entry TypedArray, so index 0 is always the requested
     * attribute. getResourceId(0, 0) gives 0 when the attribute is absent or is not a resource
     * reference, and 0 falls to the else branch, which keeps the inflated state.
     */
    private fun applyAttributes(attributeSet: AttributeSet) {

        context.obtainStyledAttributes(
                attributeSet,
                intArrayOf(android.R.attr.tint)).apply {

            // Only a tint that names one of these five color resources becomes a color filter; a
            // literal color or any other resource keeps the tint the superclass applied.
            when (this.getResourceId(0, 0)) {
                R.color.greenTalkative ->
                    setColorFilter(ThemeDrawables.getThemeColor(context, R.color.greenTalkative))
                R.color.greenTalkativeDark ->
                    setColorFilter(ThemeDrawables.getThemeColor(context, R.color.greenTalkativeDark))
                R.color.colorAccent ->
                    setColorFilter(ThemeDrawables.getThemeColor(context, R.color.colorAccent))
                R.color.colorNotification ->
                    setColorFilter(ThemeDrawables.getThemeColor(context, R.color.colorNotification))
                R.color.colorPrimaryDark ->
                    setColorFilter(ThemeDrawables.getThemeColor(context, R.color.colorPrimaryDark))
                else ->
                    Unit
            }

            recycle()
        }

        context.obtainStyledAttributes(
                attributeSet,
                intArrayOf(android.R.attr.src)
        ).apply {

            // Every id listed here must also be handled in the setImageResource override, or it is
            // simply reloaded through super.setImageResource.
            when (this.getResourceId(0, 0)) {
                R.drawable.ic_close_blue,
                R.drawable.ic_close_hint,
                R.drawable.ic_close_white,
                R.drawable.ic_circle_alert,
                R.drawable.ic_close_inverted,
                R.drawable.ic_no_organization_arrow,
                R.drawable.ic_check_checked,
                R.drawable.ic_radio_checked,
                R.drawable.ic_inbox -> {
                    setImageResource(this.getResourceId(0, 0))
                }
                else ->
                    Unit
            }

            recycle()
        }

        context.obtainStyledAttributes(
            attributeSet,
            intArrayOf(R.attr.srcCompat)
        ).apply {

            // Runs after the android:src block, so when both attributes name listed ids the
            // srcCompat one is applied last and wins.
            when (this.getResourceId(0, 0)) {
                R.drawable.ic_close_blue,
                R.drawable.ic_close_hint,
                R.drawable.ic_close_white,
                R.drawable.ic_circle_alert,
                R.drawable.ic_check_checked,
                R.drawable.ic_close_inverted,
                R.drawable.ic_no_organization_arrow,
                R.drawable.ic_radio_checked,
                R.drawable.ic_inbox -> {
                    setImageResource(this.getResourceId(0, 0))
                }
                else ->
                    Unit
            }

            recycle()
        }
    }

    /**
     * Handles both the XML path and runtime calls. Listed ids get a drawable built by
     * ThemeDrawables for the current context. Every other id loads normally.
     */
    override fun setImageResource(resId: Int) {
        // ic_circle_alert is the only case that sets the background instead of the image, so the
        // image stays whatever was loaded before.
        when (resId) {
            R.drawable.ic_check_checked ->
                super.setImageDrawable(ThemeDrawables.checkBadgeDrawable(context))
            R.drawable.ic_close_blue ->
                super.setImageDrawable(ThemeDrawables.closeHintDrawable(context))
            R.drawable.ic_close_hint ->
                super.setImageDrawable(ThemeDrawables.closeHintPrimaryDrawable(context))
            R.drawable.ic_close_white ->
                super.setImageDrawable(ThemeDrawables.closeHintAccentDrawable(context))
            R.drawable.ic_circle_alert ->
                setBackgroundDrawable(ThemeDrawables.alertIconDrawable(context))
            R.drawable.ic_inbox ->
                super.setImageDrawable(ThemeDrawables.inboxDrawable(context))
            R.drawable.ic_close_inverted ->
                super.setImageDrawable(ThemeDrawables.closeHintWhiteDrawable(context))
            R.drawable.ic_no_organization_arrow ->
                super.setImageDrawable(ThemeDrawables.noOrganizationArrowDrawable(context))
            R.drawable.ic_radio_checked ->
                super.setImageDrawable(ThemeDrawables.circleBadgeDrawable(context))
            else ->
                super.setImageResource(resId)
        }
    }
}
