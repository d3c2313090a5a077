/*
 * Stand-in for the input-mask library (no registry serves it): a node's answer to a typed character.
 */
package l8

/**
 * @param next the node to go on with
 * @param insert the character written to the formatted text, or null
 * @param consumed whether the typed character is used up; if not, the next node gets it too
 * @param value the character added to the extracted value, or null
 */
class PatternMatch(val next: PatternNode?, val insert: Char?, val consumed: Boolean, val value: Char?)
