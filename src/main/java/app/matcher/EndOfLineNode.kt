/*
 * A terminal pattern node with no child, whose advance returns null for every character.
 */
package app.matcher

import l8.PatternMatch
import l8.PatternNode

class EndOfLineNode : PatternNode(null) {
    override fun advance(character: Char): PatternMatch? {
        return null
    }

    override fun toString(): String {
        return "EOL"
    }
}
