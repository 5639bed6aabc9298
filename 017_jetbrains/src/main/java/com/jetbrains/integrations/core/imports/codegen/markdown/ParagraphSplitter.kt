/*
 * Cuts Markdown into blank-line-separated chunks, classifies each through the optional
 * ListSplitter chain, and nests chunks under a preceding paragraph where they fit.
 */
package com.jetbrains.integrations.core.imports.codegen.markdown

import com.jetbrains.collections.toUnmodifiableList
import org.intellij.lang.annotations.Language

class ParagraphSplitter(private val next: ListSplitter? = null) : MarkdownSplitter {
  override fun split(@Language("Markdown") s: String): List<MarkdownSyntaxNode> {
    // Splits at runs of lines holding only horizontal whitespace plus a line break, then drops
    // blank chunks.
    val rawParagraphs = s.split("(?m)(^\\h*$\\v)+".toRegex())
      .filterNot { it.isBlank() }
      .map { it.trimEnd() }
      .toList()
    val topLevelSyntaxNodes = ArrayList<MarkdownSyntaxNode>()
    for (ps in rawParagraphs) {
      val syntaxNodes = next?.split(ps) ?: if (ps.isBlank()) emptyList() else listOf(ParagraphNode(ps))
      val lastElement = topLevelSyntaxNodes.lastOrNull()
      when {
        // A list after a childless paragraph becomes its children, so "Options:", a blank line,
        // then "- a" and "- b" give one paragraph holding two ListNodes.
        lastElement is ParagraphNode && lastElement.children.isEmpty() && syntaxNodes.all { it is ListNode } -> {
            lastElement.addChildren(syntaxNodes)
        }
        lastElement is ParagraphNode && syntaxNodes.size == 1 && syntaxNodes.first() is ParagraphNode -> {
          // Descend into the innermost single-child paragraph chain
          var last: ParagraphNode = lastElement
          while (last.children.size == 1 && last.children.first() is ParagraphNode) {
            last = last.children.first() as ParagraphNode
          }
          // A lone paragraph nests only under an innermost childless paragraph ending in ':', so
          // "Note:" followed by "See below" gives one node with one child.
          if (last.children.isEmpty() && last.text.endsWith(':')) {
            last.addChildren(listOf(syntaxNodes.first()))
          } else {
            topLevelSyntaxNodes.addAll(syntaxNodes)
          }
        }
        else -> {
          topLevelSyntaxNodes.addAll(syntaxNodes)
        }
      }
    }
    return topLevelSyntaxNodes.toUnmodifiableList()
  }
}
