@file:JvmName("PsiRangePatternKt")

package com.jetbrains.test.ide.psi.patterns

/**
 * An empty range gives "" without reading the text.
 */
val <T> ElementWithTextAndRange<T>.valueOrEmpty: String
    get() = if (valueRange.isEmpty) "" else valueRange.substring(nodeText)

/**
 * An empty range gives null rather than "".
 */
val <T> ElementWithTextAndRange<T>.valueOrNull: String?
    get() = if (valueRange.isEmpty) null else valueRange.substring(nodeText)
