/*
 * Cut the range's substring out of the node text, returning an empty string or null when the range
 * is empty.
 */
@file:JvmName("PsiRangePatternKt")

package com.jetbrains.test.ide.psi.patterns

fun <T> ElementWithTextAndRange<T>.getValueOrEmpty(): String =
    if (valueRange.isEmpty) "" else valueRange.substring(nodeText)

fun <T> ElementWithTextAndRange<T>.getValueOrNull(): String? =
    if (valueRange.isEmpty) null else valueRange.substring(nodeText)
