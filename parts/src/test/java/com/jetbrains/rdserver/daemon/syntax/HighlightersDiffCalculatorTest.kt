/*
 * Checks calculateDiff, which walks two THighlighterIterators and returns the old and new
 * highlighters that have no identical counterpart on the other side. A list-backed iterator feeds
 * it small hand-made highlighters, each with one attributes key.
 */
package com.jetbrains.rdserver.daemon.syntax

import com.intellij.openapi.editor.colors.TextAttributesKey
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test

class HighlightersDiffCalculatorTest {
  private class Highlighter(val start: Int, val end: Int, val key: TextAttributesKey)

  /**
   * Walks the list by index; current, start, end and keys are valid only while atEnd is false, and
   * reading past the end throws IndexOutOfBoundsException.
   */
  private class ListIterator(private val highlighters: List<Highlighter>) : THighlighterIterator<Highlighter> {
    private var index = 0
    override fun getCurrent(): Highlighter = highlighters[index]
    /**
     * Each highlighter gives exactly one key, so keys compare one to one.
     */
    override fun getTextAttributesKeys(): Array<TextAttributesKey> = arrayOf(current.key)
    override fun getStart(): Int = current.start
    override fun getEnd(): Int = current.end
    override fun atEnd(): Boolean = index >= highlighters.size
    override fun advance() { index++ }
    override fun dispose() {}
  }

  /** Of two walks over ranges, an identical pair drops out; a changed key, a moved range and ranges on one side only stay. */
  @Test
  fun onlyHighlightersWithoutAnIdenticalCounterpartAreKept() {
    val keyword = TextAttributesKey.createTextAttributesKey("KEYWORD")
    val string = TextAttributesKey.createTextAttributesKey("STRING")
    val same = Highlighter(0, 3, keyword)
    val recoloured = Highlighter(4, 8, keyword)
    val removed = Highlighter(10, 12, string)
    val old = listOf(same, recoloured, removed)
    val sameAgain = Highlighter(0, 3, keyword)
    val recolouredNew = Highlighter(4, 8, string)
    val added = Highlighter(20, 25, keyword)

    // The pair holds the old leftovers first and the new leftovers second.
    val (oldLeft, newLeft) = calculateDiff(ListIterator(old), ListIterator(listOf(sameAgain, recolouredNew, added)))

    // same and sameAgain are distinct objects of a class without value equality, yet both drop
    // out, so matching goes by start, end and key rather than identity.
    assertEquals(listOf(recoloured, removed), oldLeft)
    assertEquals(listOf(recolouredNew, added), newLeft)
  }
}
