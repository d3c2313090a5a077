/*
 * Crops a bitmap to its centered square and draws it as an anti-aliased circle on a new bitmap, as
 * a Picasso transformation cached under the key "circle". The input is recycled when a separate
 * square copy was made, and the square copy is recycled after drawing.
 */
package app.util

import android.graphics.Bitmap
import android.graphics.BitmapShader
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Shader
import com.squareup.picasso.Transformation

class CircleTransformation : Transformation {
    override fun transform(source: Bitmap): Bitmap {
        val size = source.width.coerceAtMost(source.height)
        // For a 300x200 source, size is 200, x is 50 and y is 0, trimming equal margins.
        val x = (source.width - size) / 2
        val y = (source.height - size) / 2
        val squaredBitmap =
            Bitmap.createBitmap(
                source,
                x,
                y,
                size,
                size
            )
        if (squaredBitmap != source) {
            source.recycle()
        }
        val bitmap =
            Bitmap.createBitmap(
                size,
                size,
                squaredBitmap.config
            )
        val canvas = Canvas(bitmap)
        val paint = Paint()
        val shader =
            BitmapShader(
                squaredBitmap,
                Shader.TileMode.CLAMP,
                Shader.TileMode.CLAMP
            )
        paint.shader = shader
        paint.isAntiAlias = true
        val r = size / 2f
        canvas.drawCircle(r, r, r, paint)
        squaredBitmap.recycle()
        return bitmap
    }

    override fun key(): String {
        return "circle"
    }
}
