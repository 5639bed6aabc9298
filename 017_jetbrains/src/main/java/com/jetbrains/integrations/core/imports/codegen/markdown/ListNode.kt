/*
 * One list item's line of text; items with equal text are equal, and toString returns the text.
 */
package com.jetbrains.integrations.core.imports.codegen.markdown

import org.intellij.lang.annotations.Language

class ListNode(@Language("Markdown") text: String) : MarkdownSyntaxNode(text) {

  override fun hashCode(): Int = text.hashCode()

  override fun equals(other: Any?): Boolean {
    return other is ListNode && other.text == text
  }

  override fun toString(): String {
    return text
  }
}
