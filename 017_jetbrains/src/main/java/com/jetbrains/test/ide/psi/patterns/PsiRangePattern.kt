/*
 * Wraps another element pattern and adds two steps: taking text from a matched element, and
 * finding named ranges within that text. A match needs the wrapped pattern to accept the element
 * and at least one range to be non-empty. The builder methods return changed copies and leave the
 * receiver as it was.
 */
package com.jetbrains.test.ide.psi.patterns

import com.intellij.patterns.ElementPattern
import com.intellij.patterns.ElementPatternCondition
import com.intellij.psi.PsiElement
import com.intellij.util.ProcessingContext

data class PsiRangePattern<T : PsiElement>(
        private val sourcePattern: ElementPattern<T>,
        private val elementText: (T) -> String = { elem -> elem.text },
        private val rangesInElement: (String) -> Collection<NamedTextRange> = { text -> listOf(text.range().named("Default")) }) : ElementPattern<T> {
    override fun getCondition(): ElementPatternCondition<T> {
        return sourcePattern.condition
    }

    private fun getTextAndRanges(element: T): Collection<Pair<String, NamedTextRange>> {
        val text = elementText(element)
        return rangesInElement(text).map { text to it }
    }

    private fun getAnyNonEmptyRange(element: T): Boolean {
        // Returns true if any range is non-empty. A zero-length range such as 3..3 does not count,
        // and an empty collection gives false.
        return getTextAndRanges(element).any { (_, range) -> !range.isEmpty }
    }

    override fun accepts(o: Any?): Boolean {
        // The cast happens only after the source pattern has accepted the object, because &&
        // short-circuits.
        return sourcePattern.accepts(o) && getAnyNonEmptyRange(o as T)
    }

    override fun accepts(o: Any?, context: ProcessingContext?): Boolean {
        return sourcePattern.accepts(o, context) && getAnyNonEmptyRange(o as T)
    }

    fun getTextAndValueRanges(element: T): Collection<Pair<String, NamedTextRange>> =
        if (sourcePattern.accepts(element))
            getTextAndRanges(element)
        else
            listOf<Pair<String, NamedTextRange>>()

    fun getTextBy(elementText: ((T) -> String)): PsiRangePattern<T> {
        return copy(elementText = elementText)
    }

    fun getSingleValueRangeBy(rangeInElement: ((String) -> NamedTextRange)): PsiRangePattern<T> {
        // Wraps the single range in a one-element list, so it fits the multi-range field.
        return copy(rangesInElement = { text -> listOf(rangeInElement(text)) })

    }

    fun getMultiValueRangesBy(rangesInElement: ((String) -> Collection<NamedTextRange>)): PsiRangePattern<T> {
        return copy(rangesInElement = rangesInElement)
    }
}
