/*
 * Compares one input character with its own and returns a PatternMatch for the child, flagged true
 * only on equality, and also passes a character as the last argument.
 */
package app.matcher

import l8.PatternMatch
import l8.PatternNode

class CaptureCharNode(child: PatternNode?, val ownCharacter: Char) :
    PatternNode(child) {
    override fun advance(character: Char): PatternMatch? {
        return if (ownCharacter == character) {
            PatternMatch(child, character, true, character)
        } else {
            // On a mismatch, the node's own character goes into both character slots, not the
            // input.
            PatternMatch(child, ownCharacter, false, ownCharacter)
        }
    }

    override fun rest(): PatternMatch {
        return PatternMatch(child, ownCharacter, false, ownCharacter)
    }

    override fun toString(): String {
        return "{$ownCharacter}" + " -> " + (next?.toString() ?: "null")
    }
}
