/*
 * Contract for turning Markdown text into a list of syntax nodes.
 */
package com.jetbrains.integrations.core.imports.codegen.markdown

import org.intellij.lang.annotations.Language

interface MarkdownSplitter {
  fun split(@Language("Markdown") s: String): List<MarkdownSyntaxNode>
}
