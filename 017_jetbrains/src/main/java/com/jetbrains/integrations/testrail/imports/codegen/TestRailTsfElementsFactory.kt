/*
 * Converts TestRail projects, plans, runs, suites, sections, cases and tests into imported test
 * elements. Each element gets a prefixed id, a package name, a URL and metadata keys, and most are
 * also registered in the shared cache under their TestRail id. Suites are built top-down: a
 * project becomes a root suite, each TestRail suite is nested under it, and each section becomes a
 * suite linked by its parent id. createTestResult reads test cases back from that cache, so
 * results link to a case only if the suite tree was generated first. Case text fields are split by
 * the markdown splitter into nodes that become nested arrange, act and assert steps.
 */
package com.jetbrains.integrations.testrail.imports.codegen

import com.codepine.api.testrail.model.Case
import com.codepine.api.testrail.model.Plan
import com.codepine.api.testrail.model.Run
import com.codepine.api.testrail.model.Status
import com.codepine.api.testrail.model.Test
import com.codepine.api.testrail.model.User
import com.jetbrains.integrations.core.ImportedTestExecutionResult
import com.jetbrains.integrations.core.ImportedTestPlan
import com.jetbrains.integrations.core.ImportedTestRun
import com.jetbrains.integrations.core.ImportedTestSuite
import com.jetbrains.integrations.core.imports.codegen.LiteralToIdentifierConverter
import com.jetbrains.integrations.core.imports.codegen.markdown.BulletedListSplitter
import com.jetbrains.integrations.core.imports.codegen.markdown.LeadingCapsSplitter
import com.jetbrains.integrations.core.imports.codegen.markdown.MarkdownSplitter
import com.jetbrains.integrations.core.imports.codegen.markdown.MarkdownSyntaxNode
import com.jetbrains.integrations.core.imports.codegen.markdown.NumberedListSplitter
import com.jetbrains.integrations.core.imports.codegen.markdown.ParagraphSplitter
import com.jetbrains.integrations.core.imports.codegen.markdown.SameLeadingWordSplitter
import com.jetbrains.integrations.core.imports.codegen.withNormalNewlines
import com.jetbrains.integrations.testrail.imports.TsfElementsCache
import com.jetbrains.integrations.testrail.imports.settings.TestRailIntegrationSettings
import com.jetbrains.integrations.testrail.model.TestRailProjectWrapper
import com.jetbrains.integrations.testrail.model.TestRailSectionWrapper
import com.jetbrains.integrations.testrail.model.TestRailSuiteWrapper
import com.jetbrains.integrations.testrail.model.customExpected
import com.jetbrains.integrations.testrail.model.customGoals
import com.jetbrains.integrations.testrail.model.customMission
import com.jetbrains.integrations.testrail.model.customPreconds
import com.jetbrains.integrations.testrail.model.customSteps
import com.jetbrains.integrations.testrail.model.customStepsSeparated
import com.jetbrains.tests.specification.TestCase
import com.jetbrains.tests.specification.TestRunProgressSummary
import com.jetbrains.tests.specification.TestSuite
import com.jetbrains.tests.specification.test
import com.jetbrains.tests.specification.dynamic.AvailableTestExecutionStatusesProvider
import com.jetbrains.tests.specification.dynamic.TestExecutionAgent
import com.jetbrains.tests.specification.dynamic.TestExecutionStatus
import com.jetbrains.tests.specification.steps.manual.InstructionStepsReceiver
import com.jetbrains.tests.specification.steps.manual.act
import com.jetbrains.tests.specification.steps.manual.arrange
import com.jetbrains.tests.specification.steps.manual.assert

import java.io.Closeable

import org.intellij.lang.annotations.Language

/**
 * By default the splitters are nested with ParagraphSplitter outermost and LeadingCapsSplitter
 * innermost. The converter defaults to the Kotlin-specific one, and both are handed to the base
 * class.
 */
class TestRailTsfElementsFactory(
  settings: TestRailIntegrationSettings,
  private val statusProvider: AvailableTestExecutionStatusesProvider,
  private val cache: TsfElementsCache,
  converter: LiteralToIdentifierConverter = LiteralToIdentifierConverter.kotlinSpecific(),
  markdownSplitter: MarkdownSplitter = ParagraphSplitter(
    BulletedListSplitter(
      NumberedListSplitter(
        SameLeadingWordSplitter(
          LeadingCapsSplitter()
        )
      )
    )
  ),
) : TestSuiteGenerator(settings, converter, markdownSplitter), Closeable {

  /**
   * Has nothing to release; implementing Closeable only lets callers manage the factory with use.
   */
  override fun close() {}

  /**
   * Maps each plan one to one, turning a null name or description into an empty string, and caches
   * each plan under its TestRail plan id.
   */
  fun generateTestPlansFromProject(testRailProject: TestRailProjectWrapper): List<ImportedTestPlan> =
    testRailProject.plans.map { testRailPlan: Plan ->
      ImportedTestPlan(testRailPlan.id, testRailPlan.projectId, testRailPlan.name ?: "", testRailPlan.description ?: "").also {
        it.id("R${testRailPlan.id}")
        it.packageName(testRailProject, testRailPlan)
        it.url(testRailPlan.url)
        it.meta(META_TESTRAIL_PROJECT_ID to testRailProject.raw.id.toString())
        it.meta(META_TESTRAIL_PLAN_ID to testRailPlan.id.toString())
        cache.cache(testRailPlan.id, it)
      }
    }

  fun generateTestRunsFromProject(testRailProject: TestRailProjectWrapper): List<ImportedTestRun> =
    testRailProject.runs.map { testRailRun: Run ->
      generateTestRun(testRailProject, testRailRun)
    }

  /**
   * The progress summary takes the run's counts in the order untested, passed, failed, retest,
   * blocked. Runs get the same "R" id prefix as plans.
   */
  fun generateTestRun(testRailProject: TestRailProjectWrapper, testRailRun: Run): ImportedTestRun =
    ImportedTestRun(
      testRailRun.id,
      testRailProject.projectId,
      testRailRun.name ?: "",
      testRailRun.description ?: "",
      TestRunProgressSummary(
        testRailRun.untestedCount,
        testRailRun.passedCount,
        testRailRun.failedCount,
        testRailRun.retestCount,
        testRailRun.blockedCount
      )
    ).also {
      it.id("R${testRailRun.id}")
      it.packageName(testRailProject, testRailRun)
      it.url(testRailRun.url)
      it.meta(META_TESTRAIL_PROJECT_ID to testRailProject.raw.id.toString())
      it.meta(META_TESTRAIL_RUN_ID to testRailRun.id.toString())
      cache.cache(testRailRun.id, it)
    }

  fun createTestResult(
    projectId: Int,
    test: Test,
    status: Status?,
    assignedTo: User?
  ): ImportedTestExecutionResult {
    // This is null when no case with this id has been cached yet, and the result is then built
    // without a test case.
    val testCase: TestCase? = cache.case(test.caseId)

    // The name is re-read on each access and falls back to "N/A" when the test is unassigned.
    val agent = object : TestExecutionAgent {
      override val name: String
        get() = assignedTo?.name ?: "N/A"
    }

    // With a null status, the safe call gives null and toString turns it into the text "null",
    // which fromString receives as-is.
    val executionStatus: TestExecutionStatus = statusProvider.fromString(status?.name.toString())

    return ImportedTestExecutionResult(test.id, projectId, test.title, executionStatus, agent, testCase).also {
      it.id("T${test.id}")
      it.meta(META_TESTRAIL_PROJECT_ID to projectId.toString())
      it.meta(META_TESTRAIL_RUN_ID to test.runId.toString())
    }
  }

  /**
   * Hands each project's suite tree to the callback as soon as it is built, instead of collecting
   * them into a list.
   */
  fun generateTestCaseSuitesFromProjects(projects: List<TestRailProjectWrapper>, processGeneratedSuite: (TestSuite) -> Unit) {
    projects.forEach { project ->
      processGeneratedSuite(generateTestCaseSuitesFromProject(project))
    }
  }

  fun generateTestCaseSuitesFromProject(project: TestRailProjectWrapper): ImportedTestSuite =
    ImportedTestSuite(project.raw.id, project.raw.id, project.raw.name ?: "", project.raw.announcement ?: "").also {
      it.id("P${project.raw.id}")
      it.packageName(project.getPackageName())
      it.url(project.raw.url)
      it.meta(META_TESTRAIL_PROJECT_ID to project.raw.id.toString())

      // Every TestRail suite becomes a child of the project suite. The project itself is cached
      // only after all its children are attached.
      project.suites.forEach { suite ->
        it.include(generateTestSuiteHierarchy(project, suite))
      }
      cache.cache(project.raw.id, it)
    }

  internal fun generateTestSuiteHierarchy(
    project: TestRailProjectWrapper,
    suite: TestRailSuiteWrapper
  ): ImportedTestSuite {

    return ImportedTestSuite(suite.raw.id, suite.raw.projectId, suite.raw.name ?: "", suite.raw.description ?: "").also {
      it.id("S${suite.raw.id}")
      it.packageName(project, suite)
      it.url(suite.raw.url)
      it.meta(META_TESTRAIL_PROJECT_ID to project.raw.id.toString())
      it.meta(META_TESTRAIL_SUITE_ID to suite.raw.id.toString())

      // In the first pass every section becomes a suite keyed by section id, so that the second
      // pass can find any parent regardless of the order the sections come in.
      val sections = suite.sortedSections
      val suites = sections.associate { section ->
        section.raw.id to generateTestSuite(project, suite, section)
      }

      // Sections with a parent id are attached to that parent's suite, and sections without one go
      // directly under this TestRail suite. For example, section 10 with no parent and section 11
      // with parent 10 give S-suite → 10 → 11. A parent id that is not among this suite's sections
      // throws IllegalStateException.
      sections.forEach { section ->
        section.raw.parentId?.let { parentSectionId ->
          val parent = suites[parentSectionId]
            ?: error("Association error. Could no find suite for corresponding se   ction id: ${section.raw.id}")
          // This lookup finds an entry whenever the section's id was mapped in the first pass.
          val current = suites[section.raw.id]
            ?: error("Association error. Could no find suite for corresponding section id: ${section.raw.id}")
          parent.include(current)
        } ?: run {
          // This local suite is the section's suite and hides the suite parameter inside this
          // block.
          val suite = suites[section.raw.id]
            ?: error("Association error. Could no find suite for corresponding section id: ${section.raw.id}")
          it.include(suite)
        }
      }
      cache.cache(suite.raw.id, it)
    }
  }

  private fun generateTestSuite(
    project: TestRailProjectWrapper,
    suite: TestRailSuiteWrapper,
    section: TestRailSectionWrapper
  ): ImportedTestSuite {
    val sectionName = section.raw.name ?: ""

    val packageName = computePackageName(project, suite, section)

    // A package "a.b" with section "Login" gives "a.b.Login". An empty package gives just "Login".
    val testSuitePackageName = "${if (packageName.isEmpty()) "" else "$packageName."}$sectionName"

    return ImportedTestSuite(section.raw.id, project.projectId, sectionName).also {
      it.id("S${section.raw.id}")
      it.packageName(testSuitePackageName)
      it.meta(META_TESTRAIL_PROJECT_ID to project.raw.id.toString())
      it.meta(META_TESTRAIL_SUITE_ID to suite.raw.id.toString())
      it.meta(META_TESTRAIL_SECTION_ID to section.raw.id.toString())
      // A run id of 0 counts as no run, so no run metadata is added.
      if (section.runId != 0) it.meta(META_TESTRAIL_RUN_ID to section.runId.toString())

      // Each entry pairs a test id with its raw case. A test id of 0 means the case has no test,
      // so no test-id metadata is written.
      section.sortedCases.forEach { (testId: Int, testRailRawCase: Case) ->
        val tc = it.test(testRailRawCase.title ?: "") {
        // Metadata
        id("C${testRailRawCase.id}")
        meta(META_TESTRAIL_CASE_ID to testRailRawCase.id.toString())
        if (testId != 0) meta(META_TESTRAIL_TEST_ID to testId.toString())

        // Tags
        tag(*with(settings) { testRailRawCase.tags }.toTypedArray())

        // Settings metadata
        val settingsMetaData = with(settings) { testRailRawCase.metadata }
        // Settings-derived metadata is written before the case's custom fields. Custom fields with
        // a null key are skipped, and null values become "N/A".
        settingsMetaData.forEach { (key, value) ->
          meta(key to value.withNormalNewlines)
        }
        // Custom metadata comes second
        testRailRawCase.customFields?.forEach { (key, value) ->
          if (key != null) meta(key to (value?.toString() ?: "N/A"))
        }

        // Steps
        arrangeAll(testRailRawCase.customPreconds.withNormalNewlines)
        // Preconditions become arrange steps and the combined steps text becomes act steps. After
        // that, each separated step adds its act steps and then its assert steps, so every step's
        // content stays next to its expected result.
        actAll(testRailRawCase.customSteps.withNormalNewlines)
        testRailRawCase.customStepsSeparated.forEach { step ->
          actAll(step.content.withNormalNewlines)
          assertAll(step.expected.withNormalNewlines)
        }

        // Expectations
        assertAll(testRailRawCase.customExpected.withNormalNewlines)
        // Mission and goals are also turned into assert steps, placed after the expected result.
        assertAll(testRailRawCase.customMission.withNormalNewlines)
        assertAll(testRailRawCase.customGoals.withNormalNewlines)
        }

        // The case is cached under the test id, not the case id; the section suite is cached only
        // after all its cases have been added.
        cache.cache(testId, tc)
      }
      cache.cache(section.raw.id, it)
    }
  }

  /**
   * Null text adds no steps. Otherwise the splitter turns the text into top-level nodes, and each
   * node becomes one arrange step.
   */
  private fun TestCase.arrangeAll(@Language("Markdown") arrange: String?) = arrange?.let { a ->
    markdownSplitter.split(a).forEach { arrange(it) }
  }

  private fun TestCase.actAll(@Language("Markdown") act: String?) = act?.let { a ->
    markdownSplitter.split(a).forEach { act(it) }
  }

  private fun TestCase.assertAll(@Language("Markdown") s: String?) = s?.let { a ->
    markdownSplitter.split(a).forEach { assert(it) }
  }

  /**
   * The node's text, with trailing whitespace trimmed, becomes the step. Its children are then
   * added recursively inside that step's block, so a bullet with two sub-bullets becomes one step
   * with two nested steps.
   */
  private fun InstructionStepsReceiver.arrange(step: MarkdownSyntaxNode) {
    arrange(step.text.trimEnd()) {
      step.children.forEach { arrange(it) }
    }
  }

  /**
   * Same recursion as arrange, building nested act steps.
   */
  private fun InstructionStepsReceiver.act(step: MarkdownSyntaxNode) {
    act(step.text.trimEnd()) {
      step.children.forEach { act(it) }
    }
  }

  /**
   * Same recursion as arrange, building nested assert steps.
   */
  private fun InstructionStepsReceiver.assert(step: MarkdownSyntaxNode) {
    assert(step.text.trimEnd()) {
      step.children.forEach { assert(it) }
    }
  }
}
