/*
 * Stand-in for the drawable-builder library (no registry serves it): builds a GradientDrawable, an oval or a
 * rectangle, filled with one colour or a linear gradient, with corners, a stroke and a size.
 */
package cd

import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable

class ShapeBuilder {
    private var shape = GradientDrawable.RECTANGLE
    private var solidColor: Int? = null
    private var gradient = false
    private var angle = 0
    private var gradientType = GradientDrawable.LINEAR_GRADIENT
    private var colors = intArrayOf()
    private var cornerRadius = 0
    private var strokeWidth = 0
    private var strokeColor = 0
    private var width = -1
    private var height = -1

    fun oval() = apply { shape = GradientDrawable.OVAL }

    fun rectangle() = apply { shape = GradientDrawable.RECTANGLE }

    fun solidColor(color: Int) = apply { solidColor = color }

    /** Fills with gradientColors instead of the solid colour. */
    fun gradient() = apply { gradient = true }

    /** In degrees, a multiple of 45: 0 runs left to right, 90 bottom to top, 315 top left to bottom right. */
    fun gradientAngle(degrees: Float) = apply { angle = degrees.toInt() }

    fun linear() = apply { gradientType = GradientDrawable.LINEAR_GRADIENT }

    /** The middle colour, when given, goes between the two ends. */
    fun gradientColors(start: Int, end: Int, middle: Int?) =
        apply { colors = if (middle == null) intArrayOf(start, end) else intArrayOf(start, middle, end) }

    fun cornerRadius(px: Int) = apply { cornerRadius = px }

    fun strokeWidth(px: Int) = apply { strokeWidth = px }

    fun strokeColor(color: Int) = apply { strokeColor = color }

    fun width(px: Int) = apply { width = px }

    fun height(px: Int) = apply { height = px }

    fun build(): Drawable {
        val drawable = GradientDrawable()
        drawable.shape = shape
        if (gradient) {
            // GradientDrawable.Orientation lists the directions clockwise from TOP_BOTTOM (270 degrees)
            drawable.orientation = GradientDrawable.Orientation.values()[((270 - angle) / 45 % 8 + 8) % 8]
            drawable.gradientType = gradientType
            drawable.colors = colors
        } else if (solidColor != null) {
            drawable.setColor(solidColor!!)
        }
        drawable.cornerRadius = cornerRadius.toFloat()
        if (strokeWidth > 0) drawable.setStroke(strokeWidth, strokeColor)
        drawable.setSize(width, height)
        return drawable
    }
}
