/*
 * Pairs a node with its text and a named range within that text.
 */
package com.jetbrains.test.ide.psi.patterns

data class ElementWithTextAndRange<T>(
    val node: T,
    val nodeText: String,
    val valueRange: NamedTextRange)
