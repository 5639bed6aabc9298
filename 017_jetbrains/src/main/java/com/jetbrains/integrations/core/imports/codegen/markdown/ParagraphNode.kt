/*
 * A paragraph whose children can grow after creation, which ParagraphSplitter uses to attach the
 * lists or paragraphs that follow it.
 */
package com.jetbrains.integrations.core.imports.codegen.markdown

import org.intellij.lang.annotations.Language

class ParagraphNode(@Language("Markdown") text: String, children: List<MarkdownSyntaxNode> = emptyList()) :
  MarkdownSyntaxNode(text, children) {

  fun addChildren(children: List<MarkdownSyntaxNode>) {
    _children.addAll(children)
  }
}
