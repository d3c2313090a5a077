/*
 * A circular image view that swaps a fixed set of icon resources for theme-dependent drawables
 * from ThemeDrawables. At construction it checks both android:src and the srcCompat attribute, and
 * for a recognised id it applies that id again through the overridden setImageResource. Later
 * setImageResource calls from code use the same mapping, while other ids fall through to the
 * normal behaviour.
 */
package media.talkative.mobify.components

import android.content.Context
import android.util.AttributeSet

import br.com.cni.talkative.R

import de.hdodenhof.circleimageview.CircleImageView

import app.util.ThemeDrawables

class CustomCircleImageView constructor(
    context: Context,
    attrs: AttributeSet
) : CircleImageView(context, attrs) {

    init {
        applyAttributes(attrs)
    }

    private fun applyAttributes(attrs: AttributeSet) {
        val MyAttrs = intArrayOf(
            android.R.attr.src)
        // The image named in XML may already be set by the superclass. Recognised ids are set
        // again to pick up the themed version, and an id of 0 matches nothing.
        var a = context.obtainStyledAttributes(attrs, MyAttrs)
        val backgroundId = a.getResourceId(0,0)
        when(backgroundId) {
            R.drawable.ic_circle_alert -> setImageResource(R.drawable.ic_circle_alert)
            R.drawable.ic_close_blue -> setImageResource(R.drawable.ic_close_blue)
            R.drawable.ic_close_hint -> setImageResource(R.drawable.ic_close_hint)
            R.drawable.ic_close_inverted -> setImageResource(R.drawable.ic_close_inverted)
            R.drawable.ic_close_white -> setImageResource(R.drawable.ic_close_white)
            R.drawable.ic_item_check -> setImageResource(R.drawable.ic_item_check)
            R.drawable.item_pic -> setImageResource(R.drawable.item_pic)
            R.drawable.item_checkin_filled -> setImageResource(R.drawable.item_checkin_filled)
        }
        a.recycle()

        // srcCompat is read as its own attribute. When both attributes hold recognised ids, the
        // srcCompat one is applied last and wins.
        a = context.obtainStyledAttributes(attrs, intArrayOf(R.attr.srcCompat))
        when (a.getResourceId(0, 0)) {
            R.drawable.ic_circle_alert -> setImageResource(R.drawable.ic_circle_alert)
            R.drawable.ic_close_blue -> setImageResource(R.drawable.ic_close_blue)
            R.drawable.ic_close_hint -> setImageResource(R.drawable.ic_close_hint)
            R.drawable.ic_close_inverted -> setImageResource(R.drawable.ic_close_inverted)
            R.drawable.ic_close_white -> setImageResource(R.drawable.ic_close_white)
            R.drawable.ic_item_check -> setImageResource(R.drawable.ic_item_check)
            R.drawable.item_pic -> setImageResource(R.drawable.item_pic)
            R.drawable.item_checkin_filled -> setImageResource(R.drawable.item_checkin_filled)
        }
        a.recycle()
    }

    // Known icons are swapped for their themed drawables
    override fun setImageResource(resid: Int) {
        when (resid) {
            // ic_circle_alert alone is applied as the view background rather than the image, so
            // the image content is left as it was and the themed alert drawable is drawn behind
            // it.
            R.drawable.ic_circle_alert -> super.setBackgroundDrawable(ThemeDrawables.alertIconDrawable(context))
            R.drawable.ic_close_blue -> super.setImageDrawable(ThemeDrawables.closeHintDrawable(context))
            R.drawable.ic_close_hint -> super.setImageDrawable(ThemeDrawables.closeHintPrimaryDrawable(context))
            R.drawable.ic_close_inverted -> super.setImageDrawable(ThemeDrawables.closeHintWhiteDrawable(context))
            R.drawable.ic_close_white -> super.setImageDrawable(ThemeDrawables.closeHintAccentDrawable(context))
            R.drawable.ic_item_check -> super.setImageDrawable(ThemeDrawables.checkIconDrawable(context))
            R.drawable.item_pic -> super.setImageDrawable(ThemeDrawables.circlePicDrawable(context))
            R.drawable.item_checkin_filled -> super.setImageDrawable(ThemeDrawables.gradientPicDrawable(context))
            else -> super.setImageResource(resid)
        }
    }
}
