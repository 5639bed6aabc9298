/*
 * Accepts two or more lines, after common indentation is removed, as a list when all of them start
 * with the same whitespace-delimited word.
 */
package com.jetbrains.integrations.core.imports.codegen.markdown

@Suppress("RegExpRedundantEscape")
class SameLeadingWordSplitter(next: ListSplitter? = null) : AbstractListSplitter(next) {

  override val minimumLines = 2
  override val trimIndentBeforeParsing = true

  private companion object {
    private val LEADING_WORD_PATTERN = "^\\h*([^\\h]+).*$".toRegex()
  }

  override fun allLinesMatch(lines: List<String>): Boolean {
    return lines
      .fold(HashSet<String>()) { acc, line ->
        acc += LEADING_WORD_PATTERN.matchEntire(line)?.groupValues?.getOrNull(1) ?: line
        acc
      }
      .size == 1
  }
}
