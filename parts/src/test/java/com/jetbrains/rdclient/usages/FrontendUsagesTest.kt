/*
 * Checks the client's usage classes against a show-usages session model built in the test.
 * FrontendUsageFilters is made in @BeforeEach over a freshly started project, the solution's
 * find-usages host, the session and a lifetime that @AfterEach terminates. Filter results put into
 * the session's usage list reach the registered import and generated-code rules. Mergeable usages
 * combine only within one line of one file, and a usage without a position gets an empty prefix
 * fragment.
 */
package com.jetbrains.rdclient.usages

import com.intellij.idea.Main
import com.intellij.openapi.project.Project
import com.intellij.usages.Usage
import com.intellij.usages.impl.rules.ImportUsageFilteringRule
import com.intellij.usages.impl.rules.UsageInGeneratedCodeFilteringRule
import com.intellij.usages.rules.GeneratedSourceUsageFilter
import com.intellij.usages.rules.ImportFilteringRule
import com.jetbrains.rd.framework.RdId
import com.jetbrains.rd.ide.model.RdMergeableUsage
import com.jetbrains.rd.ide.model.RdProjectId
import com.jetbrains.rd.ide.model.RdShowUsagesSession
import com.jetbrains.rd.ide.model.RdSolutionOpenStrategy_Unknown
import com.jetbrains.rd.ide.model.RdUsage
import com.jetbrains.rd.ide.model.RdUsageFilterResult
import com.jetbrains.rd.ide.model.RdUsageFilteredIndicesBatch
import com.jetbrains.rd.ide.model.RdUsageList
import com.jetbrains.rd.ide.model.RdUsagePosition
import com.jetbrains.rd.ide.model.RdUsageTargetList
import com.jetbrains.rd.ide.model.RichStringModel
import com.jetbrains.rd.ide.model.RichTextModel
import com.jetbrains.rd.ide.model.Solution
import com.jetbrains.rd.ide.model.findUsagesHost
import com.jetbrains.rd.util.lifetime.LifetimeDefinition
import org.junit.jupiter.api.AfterEach
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.BeforeEach
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import java.awt.Font
import java.io.OutputStream
import java.io.PrintStream
import java.nio.file.Path
import javax.swing.SwingUtilities

/** Find usages on a thin client: the backend's usages as the client's usage view holds, shows and filters them. */
class FrontendUsagesTest {
  private val lifetime = LifetimeDefinition()
  private val solution = Solution(RdProjectId("project"), RdSolutionOpenStrategy_Unknown(RdId(0), ByteArray(0)), emptyList())
  private val usageSession = RdShowUsagesSession(null, null, "Project Files", 100, "Usages of foo", RdUsageList("", Unit), RdUsageTargetList(), false)
  private lateinit var project: Project
  private lateinit var filters: FrontendUsageFilters

  @BeforeEach
  fun connect(@TempDir folder: Path) {
    project = Main.start(folder, PrintStream(OutputStream.nullOutputStream()))
    filters = FrontendUsageFilters(project, solution.findUsagesHost, usageSession, lifetime)
  }

  @AfterEach
  fun disconnect() = lifetime.terminate()

  private fun mergeable(index: Int, line: Int, start: Int, end: Int, file: String = "/p/a.py", text: String = "    x = foo(foo)") =
    FrontendMergeableUsage(RdMergeableUsage(RdUsagePosition(line, start, start, end, 100 * line + start, 100 * line + end, file),
                                            index, text, true, false, 100 * line + start, 100 * line + end, null, null, emptyList()), filters)

  /**
   * Pairs each presentation fragment's text with its font type so boldness can be compared.
   */
  private fun chunks(usage: Usage) = usage.presentation.text.map { it.text to it.attributes.fontType }

  /** The backend's import and generated-code rules hide usages the client shows, through the client's registered rules. */
  @Test
  fun theRegisteredRulesHideTheUsagesTheBackendsRulesFilterOut() {
    // single() fails unless exactly one client rule of this kind is registered.
    val importRule = ImportFilteringRule.EP_NAME.extensionList.filterIsInstance<FrontendImportFilteringRule>().single()
    val generatedFilter = GeneratedSourceUsageFilter.EP_NAME.extensionList.filterIsInstance<FrontendGeneratedSourceUsageFilter>().single()
    val first = mergeable(1, 4, 8, 11)
    val second = mergeable(2, 5, 8, 11)
    // Written inside invokeAndWait so the change happens on the EDT and is complete before polling
    // starts.
    SwingUtilities.invokeAndWait {
      // The import rule hides usage index 2, and the generated-code rule flags index 1.
      for ((ruleId, hidden) in listOf(ImportUsageFilteringRule.RULE_ID to 2, UsageInGeneratedCodeFilteringRule.RULE_ID to 1)) {
        val result = RdUsageFilterResult()
        usageSession.usages.filterResults[ruleId] = result
        result.filteredIndices.add(RdUsageFilteredIndicesBatch(listOf(hidden), 2))
      }
    }
    // the client's filters take the backend's results on the EDT
    for (i in 0 until 200) {
      // Polls up to 200 times at 50 ms, about ten seconds; if the results never arrive, the
      // assertions below fail.
      if (filters.isFilteredOut(ImportUsageFilteringRule.RULE_ID, 2) && filters.isFilteredOut(UsageInGeneratedCodeFilteringRule.RULE_ID, 1)) break
      Thread.sleep(50)
    }
    // Index 1 is shown by the import rule but counted as generated, and index 2 is the other way
    // round.
    assertTrue(importRule.isVisible(first))
    assertFalse(importRule.isVisible(second))
    assertTrue(generatedFilter.isGeneratedSource(first, project))
    assertFalse(generatedFilter.isGeneratedSource(second, project))
    // a usage found on this side is not the backend's to hide
    assertTrue(importRule.isVisible(object : Usage { override fun getPresentation() = null }))
    // no backend connects here, so neither rule has a say in this project's usage views
    assertFalse(importRule.isAvailable(project))
    assertFalse(generatedFilter.isAvailable(project))
  }

  /** A row merges the usages on its line: its position is the first occurrence's, and every occurrence on the line is bold. */
  @Test
  fun aRowMergesTheUsagesOnItsLineAndShowsEachOccurrenceInBold() {
    val row = mergeable(2, 4, 12, 15)
    assertTrue(row.merge(mergeable(1, 4, 8, 11)))
    assertFalse(row.merge(mergeable(3, 5, 8, 11)))
    assertFalse(row.merge(mergeable(4, 4, 8, 11, file = "/p/b.py")))
    assertEquals(408, row.mergedOffset)
    assertEquals(listOf("(5: 9) " to Font.PLAIN, "x = " to Font.PLAIN, "foo" to Font.BOLD, "(" to Font.PLAIN, "foo" to Font.BOLD, ")" to Font.PLAIN),
                 chunks(row))

    // After reset the row is its own occurrence again: offset 412, prefix (5: 13) and only the
    // second foo bold.
    row.reset()
    assertEquals(412, row.mergedOffset)
    assertEquals(listOf("(5: 13) " to Font.PLAIN, "x = foo(" to Font.PLAIN, "foo" to Font.BOLD, ")" to Font.PLAIN), chunks(row))
  }

  /** A usage with no position is shown by its display name. */
  @Test
  fun aUsageWithNoPositionIsShownByItsDisplayName() {
    val usage = FrontendUsage(RdUsage(RichTextModel(listOf(RichStringModel("foo"), RichStringModel(" in settings.py"))), 1, "foo",
                                      true, false, 0, 0, null, null, emptyList()), filters)
    // The position prefix is an empty fragment here, and plainText is the display name, not the
    // joined rich text.
    assertEquals(listOf("", "foo", " in settings.py"), usage.presentation.text.map { it.text })
    assertEquals("foo", usage.presentation.plainText)
  }
}
