/*
 * Stand-in for the vector-icon library (no registry serves it): a vector drawable whose named paths can be
 * tinted one by one. It parses the vector with androidx's VectorDrawableCompat itself (which on API 24 and
 * later would hand the whole drawable to the platform) and reaches that class's named targets.
 */
package y0

import android.content.res.Resources
import android.util.Xml
import androidx.appcompat.graphics.drawable.DrawableWrapper
import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat
import org.xmlpull.v1.XmlPullParser

class VectorIconDrawable private constructor(private val vector: VectorDrawableCompat) : DrawableWrapper(vector) {

    /** A path of the vector, by its android:name. */
    inner class VectorTarget(private val target: Any) {

        /** Fills the path with the colour. */
        fun setTint(color: Int) {
            target.javaClass.getDeclaredMethod("setFillColor", Int::class.javaPrimitiveType).run {
                isAccessible = true
                invoke(target, color)
            }
            invalidateSelf()
        }
    }

    /** False redraws the vector each time instead of reusing a cached bitmap. */
    fun setAllowCaching(allow: Boolean) {
        VectorDrawableCompat::class.java.getDeclaredMethod("setAllowCaching", Boolean::class.javaPrimitiveType).run {
            isAccessible = true
            invoke(vector, allow)
        }
    }

    /** The path with that name, or null when the vector has none. */
    fun findTarget(name: String): Any? {
        val target = VectorDrawableCompat::class.java.getDeclaredMethod("getTargetByName", String::class.java).run {
            isAccessible = true
            invoke(vector, name)
        }
        return target?.let { VectorTarget(it) }
    }

    companion object {
        /** Null when the resource is not a vector drawable. */
        fun create(resources: Resources, resId: Int, theme: Resources.Theme?): VectorIconDrawable? = try {
            val parser = resources.getXml(resId)
            var type = parser.next()
            while (type != XmlPullParser.START_TAG && type != XmlPullParser.END_DOCUMENT) type = parser.next()
            VectorIconDrawable(VectorDrawableCompat.createFromXmlInner(resources, parser, Xml.asAttributeSet(parser), theme))
        } catch (e: Exception) {
            null
        }
    }
}
