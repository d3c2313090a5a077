/*
 * Compares one input character with its own and returns a PatternMatch for its child, flagged true
 * only on equality, with null as the last argument in every case.
 */
package app.matcher

import l8.PatternMatch
import l8.PatternNode

class CharNode(child: PatternNode, val ownCharacter: Char) :
    PatternNode(child) {
    override fun advance(character: Char): PatternMatch? {
        return if (ownCharacter == character) {
            PatternMatch(child, character, true, null)
        } else {
            PatternMatch(child, ownCharacter, false, null)
        }
    }

    override fun rest(): PatternMatch {
        return PatternMatch(child, ownCharacter, false, null)
    }

    override fun toString(): String {
        return "$ownCharacter -> " + (next?.toString() ?: "null")
    }
}
