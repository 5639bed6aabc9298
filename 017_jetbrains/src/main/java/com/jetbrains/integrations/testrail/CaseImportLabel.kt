/*
 * Builds the indented progress label for one case.
 */
package com.jetbrains.integrations.testrail

import com.codepine.api.testrail.model.Case

private class CaseImportLabel(
  private val sectionDepth: Int,
  private val case: Case
) : () -> CharSequence? {
  override fun invoke() = StringBuilder().apply {
    // At section depth 0 this writes three tabs, one more than a section label gets at that depth,
    // so cases appear under their section.
    repeat(sectionDepth + 3) {
      append('\t')
    }
    append("Case: ${case.title}")
  }
}
