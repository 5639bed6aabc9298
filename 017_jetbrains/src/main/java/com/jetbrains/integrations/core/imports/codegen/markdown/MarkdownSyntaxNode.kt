/*
 * Base node holding its text and child nodes; only subclasses can change the children, and other
 * code reads them through children, converted by toUnmodifiableList on each access.
 */
package com.jetbrains.integrations.core.imports.codegen.markdown

import com.jetbrains.collections.toUnmodifiableList
import org.intellij.lang.annotations.Language

/**
 * Minimal Markdown AST representation.
 */
sealed class MarkdownSyntaxNode(@Language("Markdown") val text: String, children: List<MarkdownSyntaxNode> = emptyList()) {
  protected val _children: MutableList<MarkdownSyntaxNode> = ArrayList<MarkdownSyntaxNode>(children)

  val children: List<MarkdownSyntaxNode> get() = _children.toUnmodifiableList()
}
