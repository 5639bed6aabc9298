/*
 * Accepts a block as a numbered list when every line begins with digits and a period, after
 * optional indentation.
 */
package com.jetbrains.integrations.core.imports.codegen.markdown

import java.util.regex.Pattern

@Suppress("RegExpRedundantEscape")
class NumberedListSplitter(next: ListSplitter? = null) : AbstractListSplitter(next) {

  override val minimumLines = 1
  override val trimIndentBeforeParsing = false

  private companion object {
    private val NUMBERED_LIST_PATTERN = Pattern
      .compile("^\\h*\\d+\\.\\h*.*$")
  }

  override fun allLinesMatch(lines: List<String>): Boolean = lines.all { NUMBERED_LIST_PATTERN.matcher(it).matches() }
}
