package app.util

import android.content.Context
import android.graphics.Color
import br.com.cni.talkative.R
import media.talkative.mobify.components.CustomTextView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/**
 * The theme colours come from the custom app's prefs, each falling back to its own resource when none is
 * saved or the saved one does not parse; the components take them from there.
 */
@RunWith(RobolectricTestRunner::class)
class ThemeDrawablesTest {
    private val context: Context = RuntimeEnvironment.getApplication()
    private val prefs = context.getSharedPreferences("LoginPersistence", Context.MODE_PRIVATE)

    private fun greenText() = CustomTextView(context, Robolectric.buildAttributeSet()
        .addAttribute(android.R.attr.textColor, "@color/greenTalkative").build()).currentTextColor

    @Test
    fun colorsFollowTheCustomAppPrefs() {
        assertEquals(context.getColor(R.color.greenTalkative), ThemeDrawables.getPrimaryColor(context))
        assertEquals(context.getColor(R.color.colorAccent), ThemeDrawables.getThemeColor(context, R.color.colorAccent))
        assertEquals(context.getColor(R.color.colorGradientEnd), ThemeDrawables.getGradientEndColor(context))
        assertNull(ThemeDrawables.getMiddleColor(context))
        assertNull(ThemeDrawables.getCustomOrganizationId(context))
        assertEquals(context.getColor(R.color.greenTalkative), greenText())

        prefs.edit().putString("CURRENT_CUSTOM_APP_PRIMARY_COLOR", "#123456")
            .putString("CURRENT_CUSTOM_APP_SECONDARY_COLOR", "#FF0000,#00FF00,#0000FF")
            .putLong("CURRENT_CUSTOM_APP_ORGANIZATION", 7).commit()
        assertEquals(Color.parseColor("#123456"), ThemeDrawables.getThemeColor(context, R.color.colorAccent))
        assertEquals(Color.RED, ThemeDrawables.getGradientStartColor(context))
        assertEquals(Color.GREEN, ThemeDrawables.getMiddleColor(context))
        assertEquals(Color.BLUE, ThemeDrawables.getGradientEndColor(context))
        assertEquals(7L, ThemeDrawables.getCustomOrganizationId(context))
        assertEquals(Color.parseColor("#123456"), greenText())

        prefs.edit().putString("CURRENT_CUSTOM_APP_PRIMARY_COLOR", "green-ish").commit()
        assertEquals(context.getColor(R.color.greenTalkative), ThemeDrawables.getPrimaryColor(context))
    }
}
