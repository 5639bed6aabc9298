/*
 * Detects whether a whole text block is one kind of list, and otherwise hands it along a chain of
 * splitters. Subclasses supply the per-line test, a minimum line count and whether common
 * indentation is removed first.
 */
package com.jetbrains.integrations.core.imports.codegen.markdown

import com.jetbrains.collections.toUnmodifiableList
import org.intellij.lang.annotations.Language

abstract class AbstractListSplitter(private val next: ListSplitter? = null) : ListSplitter {

  protected abstract val minimumLines: Int
  protected abstract val trimIndentBeforeParsing: Boolean

  init {
    val klass = this::class.java
    if (next != null && klass == next::class.java) {
      throw IllegalArgumentException("Useless chaining: ${klass.name}")
    }
  }

  protected abstract fun allLinesMatch(lines: List<String>): Boolean

  override fun split(@Language("Markdown") s: String): List<MarkdownSyntaxNode> {
    val trimmed = s.trimEnd()
    val processed = if (trimIndentBeforeParsing) trimmed.trimIndent() else trimmed
    val lines = processed.lines()
    val matchesRequirements = lines.size >= minimumLines && allLinesMatch(lines)
    // Each matching line becomes its own ListNode. Otherwise next receives the text as it was
    // before trimIndent, and without next, blank text yields nothing and other text yields one
    // ParagraphNode.
    return if (matchesRequirements) lines.map { ListNode(it) }.toList().toUnmodifiableList()
    else next?.split(trimmed) ?: if (trimmed.isBlank()) emptyList() else listOf(ParagraphNode(trimmed))
  }

  override fun toString(): String {
    val thisName = javaClass.simpleName
    return if (next == null) thisName else "$thisName[$next]"
  }
}
