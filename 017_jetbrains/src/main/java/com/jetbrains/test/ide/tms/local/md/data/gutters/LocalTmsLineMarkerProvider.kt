/*
 * Puts gutter icons on Markdown files whose names mark them as test suites (.t.md) or test runs
 * (.r.md). getLineMarkerInfo filters by language and file-name suffix, then hands the element to
 * one of two parallel builders. Both builders mark only top-level list items and headers. List
 * items get the test-case icon, anchored on their list marker when there is one, and headers get a
 * folder or test-run icon with the header text in the tooltip. Every other element yields null,
 * which means no marker.
 */
package com.jetbrains.test.ide.tms.local.md.data.gutters

import com.intellij.codeInsight.daemon.LineMarkerInfo
import com.intellij.codeInsight.daemon.LineMarkerProvider
import com.intellij.icons.AllIcons
import com.intellij.openapi.editor.markup.GutterIconRenderer
import com.intellij.psi.PsiElement
import com.intellij.psi.util.PsiTreeUtil
import com.jetbrains.test.ide.TestManagementIcons
import org.intellij.plugins.markdown.lang.MarkdownLanguage
import org.intellij.plugins.markdown.lang.psi.impl.MarkdownHeader
import org.intellij.plugins.markdown.lang.psi.impl.MarkdownListItem

class LocalTmsLineMarkerProvider : LineMarkerProvider {
  override fun getLineMarkerInfo(element: PsiElement): LineMarkerInfo<*>? {
    // The check uses the element's own language, so non-Markdown elements inside these files never
    // get a marker.
    if (element.language != MarkdownLanguage.INSTANCE) return null
    val containingFileName = element.containingFile.name
    return when {
      // For example, "login.t.md" selects suite markers, "login.r.md" selects run markers, and
      // "login.md" gets none.
      containingFileName.endsWith(".t.md") -> getLineMarkerInfoForTestSuite(element)
      containingFileName.endsWith(".r.md") -> getLineMarkerInfoForTestRun(element)
      else -> null
    }
  }

  private fun getLineMarkerInfoForTestSuite(element: PsiElement): LineMarkerInfo<*>? {
    return when (element) {
      is MarkdownListItem -> {
        // Only top-level list items get a marker
        if (PsiTreeUtil.getParentOfType(element, MarkdownListItem::class.java, true) != null) return null
        // When the item has no markerElement, the anchor falls back to the whole item and its
        // range; the trailing lambda supplies the tooltip.
        LineMarkerInfo(
          element.markerElement ?: element,
          element.markerElement?.textRange ?: element.textRange,
          TestManagementIcons.TmsTestCase,
          null,
          null,
          GutterIconRenderer.Alignment.RIGHT
        ) {
          "Test Case"
        }
      }
      is MarkdownHeader -> {
        // Headers of any level are marked, and element.text keeps the markup, so "## Login" gives
        // the tooltip "Test Suite ## Login".
        LineMarkerInfo(
          element,
          element.textRange,
          AllIcons.Nodes.Folder,
          null,
          null,
          GutterIconRenderer.Alignment.RIGHT
        ) {
          "Test Suite ${element.text}"
        }
      }
      else -> null
    }
  }

  /**
   * Follows the same structure as the suite builder; only the icons and tooltip wording differ.
   */
  private fun getLineMarkerInfoForTestRun(element: PsiElement): LineMarkerInfo<*>? {
    return when (element) {
      is MarkdownListItem -> {
        // Only top-level list items get a marker
        if (PsiTreeUtil.getParentOfType(element, MarkdownListItem::class.java, true) != null) return null
        // In run files a top-level item is labelled as an execution result but still uses the
        // test-case icon.
        LineMarkerInfo(
          element.markerElement ?: element,
          element.markerElement?.textRange ?: element.textRange,
          TestManagementIcons.TmsTestCase,
          null,
          null,
          GutterIconRenderer.Alignment.RIGHT
        ) {
          "Test Execution Result"
        }
      }
      is MarkdownHeader -> {
        // A header such as "# Nightly" gives the tooltip "Test Run # Nightly".
        LineMarkerInfo(
          element,
          element.textRange,
          TestManagementIcons.TmsTestRun,
          null,
          null,
          GutterIconRenderer.Alignment.RIGHT
        ) {
          "Test Run ${element.text}"
        }
      }
      else -> null
    }
  }

}
