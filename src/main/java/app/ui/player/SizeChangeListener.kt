/*
 * Callback that receives a new width and height.
 */
package app.ui.player

interface SizeChangeListener {
    fun onSizeChanged(width: Int, height: Int)
}
