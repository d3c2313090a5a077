/*
 * Reads the app's custom branding from the "LoginPersistence" shared preferences and builds
 * theme-colored Android drawables from it. Every color comes from getThemeColor or the gradient
 * getters, which parse a stored color string and fall back to a color resource when the string is
 * missing or cannot be parsed, so absent branding never makes a factory fail. The factories
 * combine those colors with ShapeBuilder shapes, LayerDrawable overlays and StateListDrawable
 * state tables, or tint named targets inside VectorIconDrawable icons. Nothing is kept between
 * calls: each call rereads preferences and returns a new drawable, so changed colors appear in the
 * next drawable built.
 */
package app.util

import android.content.Context
import android.content.DialogInterface
import android.graphics.Color
import android.graphics.PorterDuff
import android.graphics.drawable.Drawable
import android.graphics.drawable.LayerDrawable
import android.graphics.drawable.StateListDrawable
import androidx.appcompat.app.AlertDialog
import androidx.core.graphics.drawable.DrawableCompat
import br.com.cni.talkative.R
import cd.LayerBuilder
import cd.ShapeBuilder
import y0.VectorIconDrawable

class ThemeDrawables {
    companion object Factory {
        /**
         * Returns the stored primary branding color, or the color of defaultColorResId when
         * nothing is stored or the value cannot be parsed. For example, a stored "#1E88E5" comes
         * back as that color, while null or "bluish" yields the resource color. The default is
         * resolved from resources on every call, even when the stored string parses.
         */
        fun getThemeColor(
            context: Context,
            defaultColorResId: Int
        ): Int {
            val sharedPrefs = context.getSharedPreferences("LoginPersistence", Context.MODE_PRIVATE)
            val colorString = sharedPrefs.getString("CURRENT_CUSTOM_APP_PRIMARY_COLOR", null)
            val primaryColor = parseColorOrDefault(
                colorString,
                context.resources.getColor(defaultColorResId)
            )
            return primaryColor
        }

        // Falls back to the default when the string is missing or not a valid color
        private fun parseColorOrDefault(
            colorString: String?,
            defaultColor: Int
        ): Int {
            var color = defaultColor
            try {
                // Color.parseColor accepts #RRGGBB, #AARRGGBB and a small set of color names, and
                // throws on anything else, including null. The empty catch turns any such throw
                // into the default already held in color.
                color = Color.parseColor(colorString)
            } catch (ex: Exception) {}
            return color
        }

        /**
         * Returns the raw stored splash value without parsing or checking it, or null when none is
         * saved.
         */
        fun getSplashImage(context: Context): String? {
            val sharedPrefs = context.getSharedPreferences("LoginPersistence", Context.MODE_PRIVATE)
            val splash = sharedPrefs.getString("CURRENT_CUSTOM_APP_SPLASH", null)
            return splash
        }

        fun getCustomOrganizationId(context: Context): Long? {
            val sharedPrefs = context.getSharedPreferences("LoginPersistence", Context.MODE_PRIVATE)
            // -1 is the "not set" sentinel, so an id actually stored as -1 also reads back as
            // null.
            val id = sharedPrefs.getLong("CURRENT_CUSTOM_APP_ORGANIZATION", -1L)
            return if (-1L == id) null else id
        }

        /**
         * The primary color, with greenTalkative as the fallback. The shape and icon factories
         * below use it as their main fill, stroke or tint, and each call rereads preferences.
         */
        fun getPrimaryColor(context: Context): Int {
            return getThemeColor(context, R.color.greenTalkative)
        }

        fun getGradientStartColor(context: Context): Int {
            val sharedPrefs = context.getSharedPreferences("LoginPersistence", Context.MODE_PRIVATE)
            val gradientString = sharedPrefs.getString("CURRENT_CUSTOM_APP_SECONDARY_COLOR", null)
            // The secondary preference holds a comma-separated list, and its first entry is the
            // gradient start. A missing preference becomes a one-element list holding null, so
            // indexing still works and parsing falls back to colorGradientStart. Entries are not
            // trimmed, so in "#111111, #222222" the second entry keeps its leading space, fails to
            // parse and takes the default.
            val gradientColors = gradientString?.split(",") ?: listOf(null)
            val primaryColor = parseColorOrDefault(
                gradientColors[0],
                context.resources.getColor(R.color.colorGradientStart)
            )
            return primaryColor
        }

        // Only a gradient of three or more colors has a middle color
        fun getMiddleColor(context: Context): Int? {
            val sharedPrefs = context.getSharedPreferences("LoginPersistence", Context.MODE_PRIVATE)
            val gradientString = sharedPrefs.getString("CURRENT_CUSTOM_APP_SECONDARY_COLOR", null)
            val gradientColors = gradientString?.split(",") ?: listOf(null)
            // For "#111111,#222222,#333333" this returns #222222. With two entries it returns null
            // and only start and end are passed on as real colors. With four entries the second is
            // used, and the third is read by no getter here. A middle entry that fails to parse
            // falls back to greenTalkative, not to a gradient resource.
            return if (3 <= gradientColors.size) parseColorOrDefault(
                gradientColors[1],
                context.resources.getColor(R.color.greenTalkative)
            ) else null
        }

        fun getGradientEndColor(context: Context): Int {
            val sharedPrefs = context.getSharedPreferences("LoginPersistence", Context.MODE_PRIVATE)
            val gradientString = sharedPrefs.getString("CURRENT_CUSTOM_APP_SECONDARY_COLOR", null)
            val gradientColors = gradientString?.split(",") ?: listOf(null)
            val primaryColor = parseColorOrDefault(
                gradientColors[gradientColors.size - 1],
                context.resources.getColor(R.color.colorGradientEnd)
            )
            return primaryColor
        }

        fun getBackIcon(context: Context): Drawable {
            // The back icon is tinted with the stored theme color, falling back to colorAccent
            // rather than to the primary green.
            val drawable = context.resources.getDrawable(R.drawable.ic_back)
            DrawableCompat.setTint(
                drawable,
                getThemeColor(
                    context,
                    R.color.colorAccent
                )
            )
            return drawable
        }

        fun gradientBackground(context: Context): Drawable {
            // Builds an oval with a linear gradient at 315 degrees from the three gradient
            // getters. The middle argument may be null when fewer than three colors are stored.
            val builder = ShapeBuilder().oval()
            return builder.gradient()
                .gradientAngle(315f)
                .linear()
                .gradientColors(
                    getGradientStartColor(context),
                    getGradientEndColor(context),
                    getMiddleColor(context)
                )
                .build()
        }

        /**
         * A plain oval filled with the primary color.
         */
        fun solidDrawable(context: Context): Drawable {
            val builder = ShapeBuilder().oval()
            return builder.solidColor(getPrimaryColor(context)).build()
        }

        /**
         * The same gradient as gradientBackground, but on a rectangle at an angle of 0 degrees.
         */
        fun horizontalGradientDrawable(context: Context): Drawable {
            val builder = ShapeBuilder().rectangle()
            return builder.gradient()
                .gradientAngle(0f)
                .linear()
                .gradientColors(
                    getGradientStartColor(context),
                    getGradientEndColor(context),
                    getMiddleColor(context)
                )
                .build()
        }

        fun selectorDrawable(context: Context): Drawable {
            val activeBuilder = ShapeBuilder().rectangle()
            val activeBackground: Drawable = activeBuilder
                .solidColor(getPrimaryColor(context))
                .build()

            val inactiveBuilder = ShapeBuilder().rectangle()
            val inactiveBackground: Drawable = inactiveBuilder
                .solidColor(getPrimaryColor(context))
                .build()

            // StateListDrawable uses the first entry whose states all match the view. The empty
            // array matches every state, so it must be added last or it would hide the pressed
            // entry.
            val stateListDrawable = StateListDrawable()
            stateListDrawable.addState(intArrayOf(android.R.attr.state_pressed), activeBackground)
            stateListDrawable.addState(intArrayOf(), inactiveBackground)

            return stateListDrawable
        }

        fun accentButtonDrawable(context: Context): Drawable {
            val activeBuilder = ShapeBuilder().rectangle()
            val activeBackground: Drawable = activeBuilder
                .solidColor(getThemeColor(context, R.color.colorAccent))
                .cornerRadius(DimensionUtils.dpToPx(30))
                .build()
            // Three looks are built from one base shape: the plain accent pill, the pill under a
            // translucent white layer, and the pill under a translucent black layer. LayerDrawable
            // draws later layers on top, so each overlay shades the base. The same
            // activeBackground instance serves as the enabled entry and as the bottom layer of
            // both overlays.
            val highlightLayers: Array<Drawable> = arrayOf(
                activeBackground,
                ShapeBuilder().rectangle().solidColor(Color.parseColor("#B3FFFFFF"))
                    .cornerRadius(DimensionUtils.dpToPx(30)).build()
            )
            val highlightBackground: Drawable = LayerDrawable(highlightLayers)
            val shadowLayers: Array<Drawable> = arrayOf(
                activeBackground,
                ShapeBuilder().rectangle().solidColor(Color.parseColor("#34000000"))
                    .cornerRadius(DimensionUtils.dpToPx(30)).build()
            )
            val shadowBackground: Drawable = LayerDrawable(shadowLayers)

            val stateListDrawable = StateListDrawable()
            // The first match wins, so enabled plus pressed must come before enabled alone, or
            // pressing would show the plain pill. A disabled view lacks state_enabled and falls
            // through to the empty set, which shows the white-washed look.
            stateListDrawable.addState(intArrayOf(android.R.attr.state_enabled, android.R.attr.state_pressed), shadowBackground)
            stateListDrawable.addState(intArrayOf(android.R.attr.state_enabled), activeBackground)
            stateListDrawable.addState(intArrayOf(), highlightBackground)

            return stateListDrawable
        }

        /**
         * Kept as a second name for selectorDrawable and returns exactly what it builds.
         */
        fun defaultSelectorDrawable(context: Context): Drawable {
            return selectorDrawable(context)
        }

        /**
         * Uses the same enabled, pressed and fallback scheme as filledButtonDrawable, with 4dp
         * corners instead of 30dp.
         */
        fun buttonStateDrawable(context: Context): Drawable {
            val activeBuilder = ShapeBuilder().rectangle()
            val activeBackground: Drawable = activeBuilder
                .solidColor(getPrimaryColor(context))
                .cornerRadius(DimensionUtils.dpToPx(4))
                .build()
            val highlightLayers: Array<Drawable> = arrayOf(
                activeBackground,
                ShapeBuilder().rectangle().solidColor(Color.parseColor("#B3FFFFFF"))
                    .cornerRadius(DimensionUtils.dpToPx(4)).build()
            )
            val highlightBackground: Drawable = LayerDrawable(highlightLayers)
            val shadowLayers: Array<Drawable> = arrayOf(
                activeBackground,
                ShapeBuilder().rectangle().solidColor(Color.parseColor("#34000000"))
                    .cornerRadius(DimensionUtils.dpToPx(4)).build()
            )
            val shadowBackground: Drawable = LayerDrawable(shadowLayers)

            val stateListDrawable = StateListDrawable()
            stateListDrawable.addState(intArrayOf(android.R.attr.state_enabled, android.R.attr.state_pressed), shadowBackground)
            stateListDrawable.addState(intArrayOf(android.R.attr.state_enabled), activeBackground)
            stateListDrawable.addState(intArrayOf(), highlightBackground)

            return stateListDrawable
        }

        /**
         * A primary-color rectangle with 2dp corners. mediumRoundedDrawable below differs only in
         * its 8dp radius.
         */
        fun smallRoundedDrawable(context: Context): Drawable {
            val builder = ShapeBuilder().rectangle()
            return builder
                .solidColor(getPrimaryColor(context))
                .cornerRadius(DimensionUtils.dpToPx(2))
                .build()
        }

        fun mediumRoundedDrawable(context: Context): Drawable {
            val builder = ShapeBuilder().rectangle()
            return builder
                .solidColor(getPrimaryColor(context))
                .cornerRadius(DimensionUtils.dpToPx(8))
                .build()
        }

        /**
         * A primary-filled pill with a 2dp white border. The overlay shapes repeat the radius and
         * the white stroke, so the border stays white in the pressed and fallback looks too.
         */
        fun outlinedWhiteDrawable(context: Context): Drawable {
            val builder = ShapeBuilder().rectangle()
            val activeBackground: Drawable = builder
                .solidColor(getPrimaryColor(context))
                .cornerRadius(DimensionUtils.dpToPx(30))
                .strokeWidth(DimensionUtils.dpToPx(2))
                .strokeColor(Color.parseColor("#FFFFFF"))
                .build()
            val highlightLayers: Array<Drawable> = arrayOf(
                activeBackground,
                ShapeBuilder().rectangle().solidColor(Color.parseColor("#B3FFFFFF"))
                    .cornerRadius(DimensionUtils.dpToPx(30))
                    .strokeWidth(DimensionUtils.dpToPx(2))
                    .strokeColor(Color.parseColor("#FFFFFF")).build()
            )
            val highlightBackground: Drawable = LayerDrawable(highlightLayers)
            val shadowLayers: Array<Drawable> = arrayOf(
                activeBackground,
                ShapeBuilder().rectangle().solidColor(Color.parseColor("#34000000"))
                    .cornerRadius(DimensionUtils.dpToPx(30))
                    .strokeWidth(DimensionUtils.dpToPx(2))
                    .strokeColor(Color.parseColor("#FFFFFF")).build()
            )
            val shadowBackground: Drawable = LayerDrawable(shadowLayers)

            val stateListDrawable = StateListDrawable()
            stateListDrawable.addState(intArrayOf(android.R.attr.state_enabled, android.R.attr.state_pressed), shadowBackground)
            stateListDrawable.addState(intArrayOf(android.R.attr.state_enabled), activeBackground)
            stateListDrawable.addState(intArrayOf(), highlightBackground)

            return stateListDrawable
        }

        /**
         * A 30dp-radius pill in the primary color, shaded by the same translucent overlays as
         * accentButtonDrawable. defaultButtonDrawable returns it as is.
         */
        fun filledButtonDrawable(context: Context): Drawable {
            val activeBuilder = ShapeBuilder().rectangle()
            val activeBackground: Drawable = activeBuilder
                .solidColor(getPrimaryColor(context))
                .cornerRadius(DimensionUtils.dpToPx(30))
                .build()
            val highlightLayers: Array<Drawable> = arrayOf(
                activeBackground,
                ShapeBuilder().rectangle().solidColor(Color.parseColor("#B3FFFFFF"))
                    .cornerRadius(DimensionUtils.dpToPx(30)).build()
            )
            val highlightBackground: Drawable = LayerDrawable(highlightLayers)
            val shadowLayers: Array<Drawable> = arrayOf(
                activeBackground,
                ShapeBuilder().rectangle().solidColor(Color.parseColor("#34000000"))
                    .cornerRadius(DimensionUtils.dpToPx(30)).build()
            )
            val shadowBackground: Drawable = LayerDrawable(shadowLayers)

            val stateListDrawable = StateListDrawable()
            stateListDrawable.addState(intArrayOf(android.R.attr.state_enabled, android.R.attr.state_pressed), shadowBackground)
            stateListDrawable.addState(intArrayOf(android.R.attr.state_enabled), activeBackground)
            stateListDrawable.addState(intArrayOf(), highlightBackground)

            return stateListDrawable
        }

        fun defaultButtonDrawable(context: Context): Drawable {
            return filledButtonDrawable(context)
        }

        /**
         * outlinedDrawable and outlinedButtonDrawable return the same drawable.
         */
        fun outlinedDrawable(context: Context): Drawable {
            return outlinedButtonDrawable(context)
        }

        /**
         * A white pill with a 2dp primary-color border. getPrimaryColor is called once per shape,
         * three times in all, and rereads preferences each time, so a color changed between calls
         * would give the layers different borders.
         */
        fun outlinedButtonDrawable(context: Context): Drawable {
            val activeBuilder = ShapeBuilder().rectangle()
            val activeBackground: Drawable = activeBuilder
                .solidColor(Color.parseColor("#FFFFFF"))
                .cornerRadius(DimensionUtils.dpToPx(30))
                .strokeWidth(DimensionUtils.dpToPx(2))
                .strokeColor(getPrimaryColor(context))
                .build()
            val highlightLayers: Array<Drawable> = arrayOf(
                activeBackground,
                ShapeBuilder().rectangle().solidColor(Color.parseColor("#B3FFFFFF"))
                    .cornerRadius(DimensionUtils.dpToPx(30))
                    .strokeWidth(DimensionUtils.dpToPx(2))
                    .strokeColor(getPrimaryColor(context)).build()
            )
            val highlightBackground: Drawable = LayerDrawable(highlightLayers)
            val shadowLayers: Array<Drawable> = arrayOf(
                activeBackground,
                ShapeBuilder().rectangle().solidColor(Color.parseColor("#34000000"))
                    .cornerRadius(DimensionUtils.dpToPx(30))
                    .strokeWidth(DimensionUtils.dpToPx(2))
                    .strokeColor(getPrimaryColor(context)).build()
            )
            val shadowBackground: Drawable = LayerDrawable(shadowLayers)

            val stateListDrawable = StateListDrawable()
            stateListDrawable.addState(intArrayOf(android.R.attr.state_enabled, android.R.attr.state_pressed), shadowBackground)
            stateListDrawable.addState(intArrayOf(android.R.attr.state_enabled), activeBackground)
            stateListDrawable.addState(intArrayOf(), highlightBackground)

            return stateListDrawable
        }

        /**
         * Gives the same 315-degree gradient as gradientBackground, but on a rectangle.
         */
        fun diagonalGradientDrawable(context: Context): Drawable {
            val builder = ShapeBuilder().rectangle()
            return builder.gradient()
                .gradientAngle(315f)
                .linear()
                .gradientColors(
                    getGradientStartColor(context),
                    getGradientEndColor(context),
                    getMiddleColor(context)
                )
                .build()
        }

        fun insetGradientDrawable(context: Context): Drawable {
            // The 4dp corner radius is set on the builder before gradient() is called, giving a
            // rounded rectangle with the diagonal gradient.
            val builder = ShapeBuilder().rectangle().cornerRadius(DimensionUtils.dpToPx(4))
            return builder.gradient()
                .gradientAngle(315f)
                .linear()
                .gradientColors(
                    getGradientStartColor(context),
                    getGradientEndColor(context),
                    getMiddleColor(context)
                )
                .build()
        }

        /**
         * Two layers: a 24dp white circle with a 1dp light-grey stroke, then a 12dp primary-color
         * circle. LayerBuilder gives each layer its own inset and size, and the dot also gets 6dp
         * of padding.
         */
        fun circleBadgeDrawable(context: Context): Drawable {
            val whiteBuilder = ShapeBuilder().oval()
            val whiteCircle: Drawable = whiteBuilder
                .width(DimensionUtils.dpToPx(24))
                .height(DimensionUtils.dpToPx(24))
                .solidColor(Color.parseColor("#FFFFFF"))
                .strokeWidth(DimensionUtils.dpToPx(1))
                .strokeColor(Color.parseColor("#d6d9e0"))
                .build()
            val primaryBuilder = ShapeBuilder().oval()
            val primaryCircle: Drawable = primaryBuilder
                .width(DimensionUtils.dpToPx(12))
                .height(DimensionUtils.dpToPx(12))
                .solidColor(getPrimaryColor(context)).build()
            val builder = LayerBuilder()
            return builder
                .addLayer(whiteCircle).inset(DimensionUtils.dpToPx(24)).size(DimensionUtils.dpToPx(24))
                .addLayer(primaryCircle).inset(DimensionUtils.dpToPx(12)).size(DimensionUtils.dpToPx(12)).padding(DimensionUtils.dpToPx(6))
                .build()
        }

        /**
         * A 16dp oval set with a 1dp primary-color stroke and no fill, plus the close icon when it
         * loads. VectorIconDrawable.create can return null, so every use of the icon is guarded,
         * and without the icon only the ring layer is built.
         */
        fun closeButtonDrawable(context: Context): Drawable {
            val builder = ShapeBuilder().oval()
            val primaryCircle: Drawable = builder
                .width(DimensionUtils.dpToPx(16))
                .height(DimensionUtils.dpToPx(16))
                .strokeWidth(DimensionUtils.dpToPx(1))
                .strokeColor(getPrimaryColor(context)).build()
            val primaryImage = VectorIconDrawable.create(
                context.resources,
                R.drawable.ic_close_tint,
                null
            )
            if(primaryImage != null) {
                // Every vector factory here turns caching off before tinting and then looks up a
                // target by name. A target that findTarget returns as null is skipped through the
                // safe call.
                primaryImage?.setAllowCaching(false)
                if(primaryImage != null) {
                    // The target named "image" gets the primary color.
                    val red: VectorIconDrawable.VectorTarget? = primaryImage?.findTarget("image") as VectorIconDrawable.VectorTarget?
                    red?.setTint(getPrimaryColor(context))
                }
            }
            val layerBuilder = LayerBuilder()
                .addLayer(primaryCircle).inset(DimensionUtils.dpToPx(16)).size(DimensionUtils.dpToPx(16))
            if(primaryImage != null) {
                layerBuilder
                    .addLayer(primaryImage).inset(DimensionUtils.dpToPx(12)).size(DimensionUtils.dpToPx(12))
                    .padding(DimensionUtils.dpToPx(2))
                    .build()
            }
            return layerBuilder.build()
        }

        /**
         * Colors the dialog's negative and positive buttons with the accent theme color. A null
         * dialog, or a button that getButton returns as null, is left untouched.
         */
        fun styleDialogButtons(dialog: AlertDialog?) {
            if(null != dialog) {
                val okButton = dialog.getButton(DialogInterface.BUTTON_NEGATIVE)
                if (okButton != null) {
                    okButton.setTextColor(ThemeDrawables.getThemeColor(dialog.context, R.color.colorAccent))
                }
                val cancelButton = dialog.getButton(DialogInterface.BUTTON_POSITIVE)
                if (cancelButton != null) {
                    cancelButton.setTextColor(ThemeDrawables.getThemeColor(dialog.context, R.color.colorAccent))
                }
            }
        }

        fun checkBadgeDrawable(context: Context): Drawable {
            val whiteBuilder = ShapeBuilder().rectangle()
            // The first layer is a 24dp white rectangle with a 1dp light-grey stroke, even though
            // its variable is named whiteCircle.
            val whiteCircle: Drawable = whiteBuilder
                .width(DimensionUtils.dpToPx(24))
                .height(DimensionUtils.dpToPx(24))
                .solidColor(Color.parseColor("#FFFFFF"))
                .strokeWidth(DimensionUtils.dpToPx(1))
                .strokeColor(Color.parseColor("#d6d9e0"))
                .build()
            val primaryImage: Drawable = context.getResources().getDrawable(R.drawable.ic_check_tint)
            // SRC_IN keeps the icon's alpha and replaces its colors, so the check mark takes on
            // the primary color.
            primaryImage.setColorFilter(getPrimaryColor(context), PorterDuff.Mode.SRC_IN)
            val builder = LayerBuilder()
            return builder
                .addLayer(whiteCircle).inset(DimensionUtils.dpToPx(24)).size(DimensionUtils.dpToPx(24))
                .addLayer(primaryImage).inset(DimensionUtils.dpToPx(16)).size(DimensionUtils.dpToPx(16)).padding(DimensionUtils.dpToPx(4))
                .build()
        }

        /**
         * A 72dp oval drawn only by a 72dp primary-color stroke, with the alert icon layered over
         * it when getDrawable returns one.
         */
        fun alertIconDrawable(context: Context): Drawable {
            val whiteBuilder = ShapeBuilder().oval()
            val whiteCircle: Drawable = whiteBuilder
                .width(DimensionUtils.dpToPx(72))
                .strokeWidth(DimensionUtils.dpToPx(72))
                .strokeColor(getPrimaryColor(context))
                .build()
            // The result is typed nullable and checked, so the ring alone is built if no drawable
            // comes back.
            val primaryImage: Drawable? = context.resources.getDrawable(R.drawable.ic_alert)
            val builder = LayerBuilder()
                .addLayer(whiteCircle).inset(DimensionUtils.dpToPx(72)).size(DimensionUtils.dpToPx(72))
            if(primaryImage != null) {
                builder
                    .addLayer(primaryImage).inset(DimensionUtils.dpToPx(24)).size(DimensionUtils.dpToPx(24)).padding(DimensionUtils.dpToPx(24))
                    .build()
            }
            return builder.build()
        }

        /**
         * Places the ic_pic icon over the diagonal gradient rectangle. A LayerDrawable gives both
         * layers its own bounds by default, so the icon is scaled to the background's size.
         */
        fun gradientPicDrawable(context: Context): Drawable {
            val gradientBackground: Drawable = diagonalGradientDrawable(context)
            val gradientIcon: Drawable = context.resources.getDrawable(R.drawable.ic_pic)
            val backgroundLayers: Array<Drawable?> = arrayOf(
                gradientBackground,
                gradientIcon
            )
            return LayerDrawable(backgroundLayers)
        }

        /**
         * Places the ic_pic icon over a 42dp primary-color circle in a plain LayerDrawable.
         */
        fun circlePicDrawable(context: Context): Drawable {
            val primaryBuilder = ShapeBuilder().oval()
            val primaryCircle: Drawable = primaryBuilder
                .width(DimensionUtils.dpToPx(42))
                .height(DimensionUtils.dpToPx(42))
                .solidColor(getPrimaryColor(context)).build()
            val primaryImage: Drawable = context.getResources().getDrawable(R.drawable.ic_pic)
            val backgroundLayers: Array<Drawable?> = arrayOf(
                primaryCircle,
                primaryImage
            )

            return LayerDrawable(backgroundLayers)
        }

        /**
         * Both the "image1" and "image2" targets get the primary color. Returns null when the
         * vector cannot be created, so callers must handle null.
         */
        fun noOrganizationArrowDrawable(context: Context): Drawable? {
            val backgroundDrawable = VectorIconDrawable.create(
                context.resources,
                R.drawable.ic_no_organization_arrow,
                null
            )
            if(backgroundDrawable != null) {
                backgroundDrawable?.setAllowCaching(false)
                if(backgroundDrawable != null) {
                    val red: VectorIconDrawable.VectorTarget? = backgroundDrawable?.findTarget("image1") as VectorIconDrawable.VectorTarget?
                    red?.setTint(getPrimaryColor(context))
                }

                if(backgroundDrawable != null) {
                    val white: VectorIconDrawable.VectorTarget? = backgroundDrawable?.findTarget("image2") as VectorIconDrawable.VectorTarget?
                    white?.setTint(getPrimaryColor(context))
                }
            }
            return backgroundDrawable
        }

        /**
         * Only the "background" target is tinted, with the primary color. Other parts keep the
         * colors defined in ic_item_check.
         */
        fun checkIconDrawable(context: Context): Drawable? {
            val backgroundDrawable = VectorIconDrawable.create(
                context.resources,
                R.drawable.ic_item_check,
                null
            )
            if(backgroundDrawable != null) {
                backgroundDrawable?.setAllowCaching(false)
                if(backgroundDrawable != null) {
                    val red: VectorIconDrawable.VectorTarget? = backgroundDrawable?.findTarget("background") as VectorIconDrawable.VectorTarget?
                    red?.setTint(getPrimaryColor(context))
                }
            }
            return backgroundDrawable
        }

        /**
         * One of four close-hint variants built from the same ic_close_hint vector. This one tints
         * only "background", with the primary color.
         */
        fun closeHintPrimaryDrawable(context: Context): Drawable? {
            val backgroundDrawable = VectorIconDrawable.create(
                context.resources,
                R.drawable.ic_close_hint,
                null
            )
            if(backgroundDrawable != null) {
                backgroundDrawable?.setAllowCaching(false)
                if(backgroundDrawable != null) {
                    val red: VectorIconDrawable.VectorTarget? = backgroundDrawable?.findTarget("background") as VectorIconDrawable.VectorTarget?
                    red?.setTint(getPrimaryColor(context))
                }
            }
            return backgroundDrawable
        }

        /**
         * Same as closeHintPrimaryDrawable, except that "background" takes the accent theme color.
         */
        fun closeHintAccentDrawable(context: Context): Drawable? {
            val backgroundDrawable = VectorIconDrawable.create(
                context.resources,
                R.drawable.ic_close_hint,
                null
            )
            if(backgroundDrawable != null) {
                backgroundDrawable?.setAllowCaching(false)
                if(backgroundDrawable != null) {
                    val red: VectorIconDrawable.VectorTarget? = backgroundDrawable?.findTarget("background") as VectorIconDrawable.VectorTarget?
                    red?.setTint(getThemeColor(context, R.color.colorAccent))
                }
            }
            return backgroundDrawable
        }

        /**
         * Reverses the accent scheme: a white "background" with both image targets in the accent
         * color.
         */
        fun closeHintWhiteDrawable(context: Context): Drawable? {
            val backgroundDrawable = VectorIconDrawable.create(
                context.resources,
                R.drawable.ic_close_hint,
                null
            )
            if(backgroundDrawable != null) {
                backgroundDrawable?.setAllowCaching(false)
                if(backgroundDrawable != null) {
                    val red: VectorIconDrawable.VectorTarget? = backgroundDrawable?.findTarget("background") as VectorIconDrawable.VectorTarget?
                    red?.setTint(Color.parseColor("#FFFFFF"))
                }

                if(backgroundDrawable != null) {
                    val white: VectorIconDrawable.VectorTarget? = backgroundDrawable?.findTarget("image1") as VectorIconDrawable.VectorTarget?
                    white?.setTint(getThemeColor(context, R.color.colorAccent))
                }

                if(backgroundDrawable != null) {
                    val black: VectorIconDrawable.VectorTarget? = backgroundDrawable?.findTarget("image2") as VectorIconDrawable.VectorTarget?
                    black?.setTint(getThemeColor(context, R.color.colorAccent))
                }
            }
            return backgroundDrawable
        }

        /**
         * The "background" target takes the accent color, and both image targets get #00FFFFFF,
         * whose alpha byte is zero, so only the background stays visible.
         */
        fun closeHintDrawable(context: Context): Drawable? {
            val backgroundDrawable = VectorIconDrawable.create(
                context.resources,
                R.drawable.ic_close_hint,
                null
            )
            if(backgroundDrawable != null) {
                backgroundDrawable?.setAllowCaching(false)

                if(backgroundDrawable != null) {
                    val red: VectorIconDrawable.VectorTarget? = backgroundDrawable?.findTarget("background") as VectorIconDrawable.VectorTarget?
                    red?.setTint(getThemeColor(context, R.color.colorAccent))
                }

                if(backgroundDrawable != null) {
                    val white: VectorIconDrawable.VectorTarget? = backgroundDrawable?.findTarget("image1") as VectorIconDrawable.VectorTarget?
                    white?.setTint(Color.parseColor("#00FFFFFF"))
                }

                if(backgroundDrawable != null) {
                    val black: VectorIconDrawable.VectorTarget? = backgroundDrawable?.findTarget("image2") as VectorIconDrawable.VectorTarget?
                    black?.setTint(Color.parseColor("#00FFFFFF"))
                }
            }
            return backgroundDrawable
        }


        /**
         * The "image" target of the inbox vector gets the primary color. Returns null when the
         * vector cannot be created.
         */
        fun inboxDrawable(context: Context): Drawable? {
            val backgroundDrawable = VectorIconDrawable.create(
                context.resources,
                R.drawable.ic_inbox,
                null
            )
            if(backgroundDrawable != null) {
                backgroundDrawable?.setAllowCaching(false)
                if(backgroundDrawable != null) {
                    val red: VectorIconDrawable.VectorTarget? = backgroundDrawable?.findTarget("image") as VectorIconDrawable.VectorTarget?
                    red?.setTint(getPrimaryColor(context))
                }

            }
            return backgroundDrawable
        }

    }
}
