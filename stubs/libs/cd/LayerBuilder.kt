/*
 * Stand-in for the drawable-builder library (no registry serves it): stacks drawables in a LayerDrawable, each
 * layer with its width (inset), height (size) and the space left around it on every side (padding).
 */
package cd

import android.graphics.drawable.Drawable
import android.graphics.drawable.LayerDrawable
import android.os.Build

class LayerBuilder {
    private class Layer(val drawable: Drawable) {
        var width = -1
        var height = -1
        var padding = 0
    }

    private val layers = ArrayList<Layer>()

    /** Adds a layer on top of the others; inset, size and padding then apply to it. */
    fun addLayer(drawable: Drawable) = apply { layers.add(Layer(drawable)) }

    fun inset(px: Int) = apply { layers.last().width = px }

    fun size(px: Int) = apply { layers.last().height = px }

    fun padding(px: Int) = apply { layers.last().padding = px }

    fun build(): Drawable {
        val drawable = LayerDrawable(layers.map { it.drawable }.toTypedArray())
        layers.forEachIndexed { index, layer ->
            drawable.setLayerInset(index, layer.padding, layer.padding, layer.padding, layer.padding)
            // Before API 23 a layer keeps its own intrinsic size
            if (Build.VERSION.SDK_INT >= 23) drawable.setLayerSize(index, layer.width, layer.height)
        }
        return drawable
    }
}
