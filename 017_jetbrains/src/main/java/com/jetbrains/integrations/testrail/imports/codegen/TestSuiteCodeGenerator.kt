package com.jetbrains.integrations.testrail.imports.codegen

import com.jetbrains.integrations.core.imports.codegen.LiteralToIdentifierConverter
import com.jetbrains.integrations.core.imports.codegen.NEW_LINE
import com.jetbrains.integrations.core.imports.codegen.escapeForRawStrings
import com.jetbrains.integrations.core.imports.codegen.markdown.BulletedListSplitter
import com.jetbrains.integrations.core.imports.codegen.markdown.LeadingCapsSplitter
import com.jetbrains.integrations.core.imports.codegen.markdown.MarkdownSplitter
import com.jetbrains.integrations.core.imports.codegen.markdown.MarkdownSyntaxNode
import com.jetbrains.integrations.core.imports.codegen.markdown.NumberedListSplitter
import com.jetbrains.integrations.core.imports.codegen.markdown.ParagraphSplitter
import com.jetbrains.integrations.core.imports.codegen.markdown.SameLeadingWordSplitter
import com.jetbrains.integrations.core.imports.codegen.split
import com.jetbrains.integrations.core.imports.codegen.toPathName
import com.jetbrains.integrations.testrail.imports.settings.ExtendedTestRailIntegrationSettings
import com.jetbrains.integrations.testrail.model.TestRailProjectWrapper
import com.jetbrains.integrations.testrail.model.TestRailSectionWrapper
import com.jetbrains.integrations.testrail.model.TestRailSuiteWrapper
import com.jetbrains.tests.specification.TestSuite
import com.jetbrains.tests.specification.steps.manual.InstructionStepsReceiver
import com.jetbrains.tests.specification.steps.manual.InstructionTestCaseStep
import com.jetbrains.tests.specification.steps.manual.act
import com.jetbrains.tests.specification.steps.manual.arrange
import com.jetbrains.tests.specification.steps.manual.assert
import com.jetbrains.util.ErrorHandler
import java.io.IOException
import java.io.PrintWriter
import java.nio.file.Files
import java.nio.file.Path
import kotlin.reflect.KFunction

/**
 * Writes the Kotlin test-specification sources of an imported TestRail project into the settings' source folder: one
 * file per section, in the package of its project, suite and parent sections, holding a [TestSuite] object whose test
 * cases carry the TestRail ids, metadata, tags and steps.
 */
class TestSuiteCodeGenerator(
  private val extendedSettings: ExtendedTestRailIntegrationSettings,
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
) : TestSuiteGenerator(extendedSettings, converter, markdownSplitter) {

  /** The nesting level of the line being written. */
  var indentLevel: Int = 0
    private set

  /**
   * Writes a file for each section of each suite of the project. A section that can't be written is reported to the
   * error handler and the others are still written.
   */
  fun generate(project: TestRailProjectWrapper, errorHandler: ErrorHandler) {
    for (suite in project.suites) {
      for (section in suite.sortedSections) {
        try {
          generateSection(project, suite, section)
        }
        catch (e: IOException) {
          errorHandler.onError(e, "${project.name}: ${section.raw.name}: can't write the test suite: ${e.message}")
        }
      }
    }
  }

  private fun generateSection(project: TestRailProjectWrapper, suite: TestRailSuiteWrapper, section: TestRailSectionWrapper) {
    val packageName = section.packageNameEscaped(project, suite).toString()
    val className = converter.toIdentifier(section.raw.name?.takeUnless { it.isEmpty() } ?: "S${section.raw.id}").toString()
    val directory = split(packageName).fold(extendedSettings.sourceDir) { dir: Path, element -> dir.resolve(element) }
    Files.createDirectories(directory)
    val file = directory.resolve(className.removeSurrounding("`").toPathName() + ".kt")
    indentLevel = 0
    PrintWriter(Files.newBufferedWriter(file)).use { out ->
      println(out, "package $packageName")
      out.println()
      for (import in IMPORTS) println(out, "import $import")
      out.println()
      block(out, "object $className : ${TestSuite::class.simpleName}(${rawString(section.raw.name)}, ${rawString(section.raw.description)})") {
        block(out, "init") {
          InitializerBlockAction(this, project, suite, section, out)()
          generateMeta(out, buildMap {
            put(META_TESTRAIL_PROJECT_ID.name, project.raw.id.toString())
            put(META_TESTRAIL_SUITE_ID.name, suite.raw.id.toString())
            put(META_TESTRAIL_SECTION_ID.name, section.raw.id.toString())
            if (section.runId != 0) put(META_TESTRAIL_RUN_ID.name, section.runId.toString())
          })
          for ((testId, testCase) in section.sortedCases) {
            out.println()
            block(out, "test(${rawString(testCase.title)})", TestBodyAction(this, out, testCase, testId))
          }
        }
      }
    }
  }

  private fun generateMeta(out: PrintWriter, metadata: Map<String, String?>) {
    metadata.entries.joinToString(varargsSeparator(), transform = MetaEntryFormatter).also { println(out, "meta($it)") }
    out.println()
  }

  /** Null text writes no steps; otherwise each top-level node of the split text is one arrange step. */
  fun generateArrange(out: PrintWriter, text: String?) = generateSteps(out, InstructionStepsReceiver::arrange, text)

  fun generateAct(out: PrintWriter, text: String?) = generateSteps(out, InstructionStepsReceiver::act, text)

  fun generateAssert(out: PrintWriter, text: String?) = generateSteps(out, InstructionStepsReceiver::assert, text)

  private fun generateSteps(out: PrintWriter, stepType: KFunction<InstructionTestCaseStep>, text: String?) {
    if (text == null) return
    for (node in markdownSplitter.split(text)) generateStep(out, stepType, node)
  }

  /** One step of the given kind; the node's children become nested steps of the same kind. */
  fun generateStep(out: PrintWriter, stepType: KFunction<InstructionTestCaseStep>, step: MarkdownSyntaxNode) {
    val call = "${stepType.name}(${rawString(step.text.trimEnd())})"
    if (step.children.isEmpty()) {
      println(out, call)
    }
    else {
      block(out, call, StepListAction(step.children, this, out, stepType))
    }
  }

  /** The header, then the body one level deeper, then the closing brace. */
  private fun block(out: PrintWriter, header: String, body: () -> Unit) {
    println(out, "$header {")
    indentLevel++
    body()
    indentLevel--
    println(out, "}")
  }

  /** The line at the current indentation. */
  fun println(out: PrintWriter, line: String) {
    out.print(indent(StringBuilder(), indentLevel))
    out.println(line)
  }

  /** Appends the indentation of that level. */
  fun indent(builder: StringBuilder, level: Int): StringBuilder {
    repeat(level * extendedSettings.indentAmount) { builder.append(extendedSettings.indentWith) }
    return builder
  }

  /** Vararg separator: a comma, a newline, then indentation two levels deeper than the current level. */
  private fun varargsSeparator(): String = indent(StringBuilder("," + NEW_LINE), indentLevel + 2).toString()

  private fun rawString(text: String?): String = "\"\"\"${(text ?: "").escapeForRawStrings()}\"\"\""

  private companion object {
    val IMPORTS = listOf(
      "com.jetbrains.tests.specification.TestSuite",
      "com.jetbrains.tests.specification.test",
      "com.jetbrains.tests.specification.steps.manual.act",
      "com.jetbrains.tests.specification.steps.manual.arrange",
      "com.jetbrains.tests.specification.steps.manual.assert",
    )
  }
}
