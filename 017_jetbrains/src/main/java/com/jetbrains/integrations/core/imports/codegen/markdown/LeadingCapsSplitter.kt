/*
 * Accepts a block of two or more lines as a list when, after common indentation is removed, each
 * line starts with an uppercase letter or digit.
 */
package com.jetbrains.integrations.core.imports.codegen.markdown

import java.util.regex.Pattern

@Suppress("RegExpRedundantEscape")
class LeadingCapsSplitter(next: ListSplitter? = null) : AbstractListSplitter(next) {

  override val minimumLines = 2
  override val trimIndentBeforeParsing = true

  private companion object {
    private val LEADING_CAPS_PATTERN = Pattern
      .compile("^[\\p{Lu}\\d].*$")
  }

  override fun allLinesMatch(lines: List<String>): Boolean = lines.all { LEADING_CAPS_PATTERN.matcher(it).matches() }
}
