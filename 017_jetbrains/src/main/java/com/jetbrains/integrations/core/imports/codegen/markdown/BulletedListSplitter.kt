/*
 * Accepts a block as a bulleted list when every line starts with a single * or - marker followed
 * by text.
 */
package com.jetbrains.integrations.core.imports.codegen.markdown

import java.util.regex.Pattern

@Suppress("RegExpRedundantEscape")
class BulletedListSplitter(next: ListSplitter? = null) : AbstractListSplitter(next) {

  override val minimumLines = 1
  override val trimIndentBeforeParsing = false

  private companion object {
    /**
     * "- item" and "-x" match; "**bold**" and "--" do not.
     */
    private val BULLETED_LIST_PATTERN = Pattern
      .compile("^\\h*[*-](?:[^*\\-\\h].*|\\h.+)$")
  }

  override fun allLinesMatch(lines: List<String>): Boolean = lines.all { BULLETED_LIST_PATTERN.matcher(it).matches() }
}
