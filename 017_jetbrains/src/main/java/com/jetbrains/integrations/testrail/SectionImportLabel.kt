/*
 * Builds the indented progress label for one section.
 */
package com.jetbrains.integrations.testrail

import com.codepine.api.testrail.model.Section

private class SectionImportLabel(private val sectionToImport: Section) : () -> CharSequence? {
  override fun invoke() = StringBuilder().apply {
    // Depth 0 gives two tabs and depth 1 gives three, so nested sections are indented further.
    repeat(sectionToImport.depth + 2) {
      append('\t')
    }
    append("Section: ${sectionToImport.name}")
  }
}
