/*
 * A button that swaps particular drawable and colour resources for theme-dependent versions from
 * ThemeDrawables. During construction it reads the background, textColor and drawableLeft
 * attributes from XML, and for recognised resource ids it applies them again through the
 * overridden setters. Later calls from code to setBackgroundResource or setTextColor go through
 * the same substitution. Unrecognised values stay as the framework set them.
 */
package media.talkative.mobify.components

import android.content.Context
import android.util.AttributeSet

import androidx.appcompat.widget.AppCompatButton

import br.com.cni.talkative.R

import app.util.ThemeDrawables

class CustomButton constructor(
    context: Context,
    attrs: AttributeSet
) : AppCompatButton(context, attrs) {

    init {
        applyAttributes(attrs)
    }

    private fun applyAttributes(attrs: AttributeSet) {
        val MyAttrs = intArrayOf(
            android.R.attr.background)
        // Each lookup asks for a single attribute, so index 0 is that attribute. A result of 0
        // means unset or not a reference, and it matches no branch.
        var a = context.obtainStyledAttributes(attrs, MyAttrs)
        val backgroundId = a.getResourceId(0,0)
        when(backgroundId) {
            // The superclass constructor has already applied the plain XML background by this
            // point. Setting the id again dispatches to the override below, which installs the
            // themed drawable.
            R.drawable.btn_green -> setBackgroundResource(R.drawable.btn_green)
            R.drawable.btn_rounded_green -> setBackgroundResource(R.drawable.btn_rounded_green)
            R.drawable.btn_default -> setBackgroundResource(R.drawable.btn_default)
            R.drawable.btn_rounded_dafault -> setBackgroundResource(R.drawable.btn_rounded_dafault)
            R.drawable.btn_rounded_dafault_noborder -> setBackgroundResource(R.drawable.btn_rounded_dafault_noborder)
            R.drawable.btn_rounded_white -> setBackgroundResource(R.drawable.btn_rounded_white)
            R.drawable.btn_rounded_accent -> setBackgroundResource(R.drawable.btn_rounded_accent)
            R.drawable.btn_rounded -> setBackgroundResource(R.drawable.btn_rounded)
            R.drawable.btn_radius_green -> setBackgroundResource(R.drawable.btn_radius_green)
        }
        // The TypedArray is recycled before the next obtainStyledAttributes call so that the
        // pooled array is released.
        a.recycle()

        a = context.obtainStyledAttributes(attrs, intArrayOf(android.R.attr.textColor))
        when (a.getResourceId(0, 0)) {
            // The resolved theme colour still passes through the setTextColor override, which only
            // maps it again if it equals one of the raw resource colours.
            R.color.colorPrimaryDark -> setTextColor(ThemeDrawables.getThemeColor(context, R.color.colorPrimaryDark))
            R.color.greenTalkative -> setTextColor(ThemeDrawables.getThemeColor(context, R.color.greenTalkative))
            R.color.greenTalkativeDark -> setTextColor(ThemeDrawables.getThemeColor(context, R.color.greenTalkativeDark))
            R.color.colorAccent -> setTextColor(ThemeDrawables.getThemeColor(context, R.color.colorAccent))
            R.color.colorNotification -> setTextColor(ThemeDrawables.getThemeColor(context, R.color.colorNotification))
        }
        a.recycle()

        a = context.obtainStyledAttributes(attrs, intArrayOf(android.R.attr.drawableLeft))
        // Only an ic_cancel_green left icon is themed. It is replaced by the close-button drawable
        // at its intrinsic bounds, and the other three compound slots are set to null.
        if(a.getResourceId(0,0) == R.drawable.ic_cancel_green)
            setCompoundDrawablesWithIntrinsicBounds(ThemeDrawables.closeButtonDrawable(context),null,null,null)
        a.recycle()
    }

    // Known button backgrounds are swapped for their themed drawables
    override fun setBackgroundResource(resid: Int) {
        // The mapping does not follow the names: btn_rounded_white becomes outlinedDrawable, while
        // btn_rounded_dafault becomes outlinedWhiteDrawable.
        when (resid) {
            R.drawable.btn_green -> super.setBackgroundDrawable(ThemeDrawables.defaultSelectorDrawable(context))
            R.drawable.btn_rounded_green -> super.setBackgroundDrawable(ThemeDrawables.defaultButtonDrawable(context))
            R.drawable.btn_default -> super.setBackgroundDrawable(ThemeDrawables.selectorDrawable(context))
            R.drawable.btn_rounded -> super.setBackgroundDrawable(ThemeDrawables.outlinedButtonDrawable(context))
            R.drawable.btn_radius_green -> super.setBackgroundDrawable(ThemeDrawables.buttonStateDrawable(context))
            R.drawable.btn_rounded_dafault -> super.setBackgroundDrawable(ThemeDrawables.outlinedWhiteDrawable(context))
            R.drawable.btn_rounded_dafault_noborder -> super.setBackgroundDrawable(ThemeDrawables.filledButtonDrawable(context))
            R.drawable.btn_rounded_accent -> super.setBackgroundDrawable(ThemeDrawables.accentButtonDrawable(context))
            R.drawable.btn_rounded_white -> super.setBackgroundDrawable(ThemeDrawables.outlinedDrawable(context))
            else -> super.setBackgroundResource(resid)
        }
    }

    // Known resource colors are swapped for their themed values
    override fun setTextColor(color: Int) {
        // The argument is a colour value, not an id, so it is compared with each resource's
        // resolved colour. A caller that passes getColor(R.color.colorAccent) gets the themed
        // accent instead.
        if (color == context.resources.getColor(R.color.greenTalkative)) {
            super.setTextColor(ThemeDrawables.getThemeColor(context, R.color.greenTalkative))
        } else if (color == context.resources.getColor(R.color.greenTalkativeDark)) {
            super.setTextColor(ThemeDrawables.getThemeColor(context, R.color.greenTalkativeDark))
        } else if (color == context.resources.getColor(R.color.colorAccent)) {
            super.setTextColor(ThemeDrawables.getThemeColor(context, R.color.colorAccent))
        } else if (color == context.resources.getColor(R.color.colorNotification)) {
            super.setTextColor(ThemeDrawables.getThemeColor(context, R.color.colorNotification))
        } else if (color == context.resources.getColor(R.color.colorPrimaryDark)) {
            super.setTextColor(ThemeDrawables.getThemeColor(context, R.color.colorPrimaryDark))
        }else
            super.setTextColor(color)
    }
}
