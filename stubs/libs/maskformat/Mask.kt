/*
 * Stand-in for the input-mask library (no registry serves it): a mask that fits typed text to a format and
 * extracts the value typed into it. A format is written as the text is to look:
 * - [...] holds the characters that the user types, each one part of the value: 0 a digit, A a letter, _ either;
 * - {...} holds fixed characters that are written for the user and are part of the value too;
 * - any other character is written for the user and left out of the value.
 * "([00]) [00000]-[0000]" makes "11987654321" into "(11) 98765-4321", with the value "11987654321".
 */
package maskformat

import app.matcher.CaptureCharNode
import app.matcher.CharNode
import app.matcher.EndOfLineNode
import l8.PatternMatch
import l8.PatternNode
import maskinput.MaskInput

class Mask private constructor(private val root: PatternNode) {

    class Text(val formatted: String, val cursor: Int)

    /**
     * complete: every character that the user types in the format is there.
     */
    class Result(val text: Text, val value: String, val complete: Boolean)

    private var lastValue = ""

    /**
     * The value that the last mask call extracted.
     */
    fun value(): String = lastValue

    /**
     * Typed characters that the format does not take are dropped and fixed characters are written where they
     * belong; with autocomplete, so are the fixed characters after the last typed one. The cursor stays after the
     * same typed characters.
     */
    fun mask(input: MaskInput, autocomplete: Boolean): Result {
        val formatted = StringBuilder()
        val value = StringBuilder()
        var node: PatternNode? = root
        var cursor = -1
        fun take(match: PatternMatch) {
            match.insert?.let { formatted.append(it) }
            match.value?.let { value.append(it) }
            node = match.next
        }
        for ((index, character) in input.text.withIndex()) {
            if (index == input.cursorPosition) cursor = formatted.length
            while (true) {
                val match = node?.advance(character) ?: break
                take(match)
                if (match.consumed) break
            }
        }
        if (autocomplete) {
            while (true) take(node?.rest() ?: break)
        }
        if (cursor < 0) cursor = formatted.length
        lastValue = value.toString()
        val complete = generateSequence(node) { it.child }.none { it is ValueNode }
        return Result(Text(formatted.toString(), cursor), lastValue, complete)
    }

    /**
     * A character that the user types: 0 a digit, A a letter, _ a letter or a digit.
     */
    private class ValueNode(child: PatternNode, private val kind: Char) : PatternNode(child) {
        override fun advance(character: Char): PatternMatch? {
            val fits = when (kind) {
                '0' -> character.isDigit()
                'A' -> character.isLetter()
                else -> character.isLetterOrDigit()
            }
            return if (fits) PatternMatch(child, character, true, character) else null
        }
    }

    companion object {
        fun compile(format: String): Mask {
            val cells = mutableListOf<Pair<Char?, Char>>() // the bracket that each character stands in, if any
            var section: Char? = null
            for (character in format) when {
                section == null && (character == '[' || character == '{') -> section = character
                section == '[' && character == ']' || section == '{' && character == '}' -> section = null
                else -> cells.add(section to character)
            }
            val root = cells.foldRight<Pair<Char?, Char>, PatternNode>(EndOfLineNode()) { (section, character), child ->
                when (section) {
                    '[' -> ValueNode(child, character)
                    '{' -> CaptureCharNode(child, character)
                    else -> CharNode(child, character)
                }
            }
            return Mask(root)
        }
    }
}
