/*
 * Stand-in for the input-mask library (no registry serves it): one node of a compiled mask. Mask.compile chains
 * the nodes, app.matcher's and ValueNode; each takes the typed characters one at a time and hands on to its child.
 */
package l8

abstract class PatternNode(val child: PatternNode?) {

    /**
     * The node that matching goes on with after this one.
     */
    val next: PatternNode? get() = child

    /**
     * What this node makes of a typed character, or null when it takes none: the character is then dropped.
     */
    abstract fun advance(character: Char): PatternMatch?

    /**
     * What this node writes once the typed text has run out, or null when only a typed character fills it.
     */
    open fun rest(): PatternMatch? = null
}
