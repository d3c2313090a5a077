/*
 * Stand-in for the input-mask library (no registry serves it): the text to mask and where its cursor stands.
 */
package maskinput

class MaskInput(val text: String, val cursorPosition: Int)
