package com.jetbrains.test.ide.psi.patterns

import com.intellij.openapi.util.TextRange
import com.intellij.patterns.ElementPattern
import com.intellij.psi.PsiElement
import com.intellij.psi.util.descendants

/**
 * DSL starting point
 */
fun <T : PsiElement> ElementPattern<T>.asRangePattern() = if (this is PsiRangePattern<*>) this as PsiRangePattern<T>
else PsiRangePattern(this)

/**
 * An existing PsiRangePattern is reconfigured through its own member rather than wrapped again.
 * The cast restores `T`, which the star-projected type check loses.
 */
@JvmName("getTextBy")
fun <T : PsiElement> ElementPattern<T>.getTextBy(elementText: (T) -> String): PsiRangePattern<T> =
    if (this is PsiRangePattern<*>) this.getTextBy(elementText) as PsiRangePattern<T>
    else PsiRangePattern(this, elementText)


/**
 * The single range is wrapped in a one-element list so it goes through the same multi-range
 * constructor path, with no text function given.
 */
@JvmName("getSingleValueRangeBy")
fun <T : PsiElement> ElementPattern<T>.getSingleValueRangeBy(
    rangeInElement: (elementText: String) -> NamedTextRange
): PsiRangePattern<T> = if (this is PsiRangePattern<*>) this.getSingleValueRangeBy(rangeInElement) as PsiRangePattern<T>
else PsiRangePattern(this, rangesInElement = { elementText -> listOf(rangeInElement(elementText)) })

/**
 * Same split as above: reuse an existing PsiRangePattern, otherwise wrap with no text function.
 */
@JvmName("getMultiValueRangesBy")
fun <T : PsiElement> ElementPattern<T>.getMultiValueRangesBy(
    rangesInElement: (elementText: String) -> Collection<NamedTextRange>
): PsiRangePattern<T> = if (this is PsiRangePattern<*>) this.getMultiValueRangesBy(rangesInElement) as PsiRangePattern<T>
else PsiRangePattern(this, rangesInElement = rangesInElement)


/**
 * Converts a string to a text range starting from [start] and having a [length]. By default, [length] is calculated
 * to capture text range from [start] till the end of the string.
 */
fun String.range(start: Int = 0, length: Int = this.length - start) = TextRange.from(start, length)

/**
 * Matches [ElementPattern] with a given [element] and extracts named text ranges.
 */
inline fun <TPatternElement : PsiElement> PsiRangePattern<TPatternElement>.matches(
    element: TPatternElement
): Collection<ElementWithTextAndRange<TPatternElement>> =
    getTextAndValueRanges(element).map { ElementWithTextAndRange(element, it.first, it.second) }

/**
 * Traverses descendants of a given [root] `PsiElement` and produces a sequence of matched results (if any).
 */
inline fun <reified TPatternElement : PsiElement> PsiRangePattern<TPatternElement>.matchesInDescendants(
    root: PsiElement
) =
    root.descendants().filterIsInstance<TPatternElement>().flatMap { this.matches(it) }

/**
 * The sequence is lazy, so traversal stops at the first element that yields a match. The result is
 * null when nothing matches.
 */
inline fun <reified TPatternElement : PsiElement> PsiRangePattern<TPatternElement>.firstMatchInDescendants(
    root: PsiElement
) = matchesInDescendants(root).firstOrNull()
