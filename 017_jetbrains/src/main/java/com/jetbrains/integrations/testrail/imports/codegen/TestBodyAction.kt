/*
 * Writes the body of one generated test case through the generator's println to out. It emits a
 * meta(...) call with the TestRail ids and metadata from the settings, then a tag(...) call when
 * tags exist. After that come arrange, act and assert sections built from the case's custom
 * fields.
 */
package com.jetbrains.integrations.testrail.imports.codegen

import com.codepine.api.testrail.model.Case
import com.jetbrains.integrations.core.imports.codegen.NEW_LINE
import com.jetbrains.integrations.core.imports.codegen.withNormalNewlines
import com.jetbrains.integrations.testrail.model.customExpected
import com.jetbrains.integrations.testrail.model.customGoals
import com.jetbrains.integrations.testrail.model.customMission
import com.jetbrains.integrations.testrail.model.customPreconds
import com.jetbrains.integrations.testrail.model.customSteps
import com.jetbrains.integrations.testrail.model.customStepsSeparated
import com.jetbrains.tests.specification.MetadataReceiver
import java.io.PrintWriter
import kotlin.reflect.KFunction2

internal class TestBodyAction(
  private val generator: TestSuiteCodeGenerator,
  private val out: PrintWriter,
  private val testCase: Case,
  private val testId: Int,
) : () -> Unit {

  override fun invoke() {
    // This is the separator for vararg lists: a comma, a newline, then indentation two levels past
    // the generator's current indentLevel, so each argument lands on its own indented line.
    val varargsSeparator = generator.indent(StringBuilder("," + NEW_LINE), generator.indentLevel + 2)
    generator.run {
      val metadata = buildMap {
        put(TestSuiteGenerator.META_TESTRAIL_CASE_ID.name, testCase.id.toString())
        // A zero testId adds no test-id entry, while the case id is always put first.
        if (testId != 0) {
          put(TestSuiteGenerator.META_TESTRAIL_TEST_ID.name, testId.toString())
        }
        // Metadata from the settings goes in after the ids, with newlines normalized. buildMap
        // keeps insertion order, and a key equal to an id key replaces that value in place.
        val extraMetadata = with(settings) { testCase.metadata }
        for ((key, value) in extraMetadata) {
          put(key, value.withNormalNewlines)
        }
      }
      metadata.entries.asSequence()
        .map(MetaEntryFormatter)
        .joinToString(varargsSeparator)
        .also {
          val metaCall: KFunction2<MetadataReceiver, Array<out Pair<String, String?>>, Unit> = MetadataReceiver::meta
          println(out, "${metaCall.name}($it)")
        }
      out.println()
      // An empty tag list turns into null, so neither a tag call nor its blank line is written.
      val tags = with(settings) { testCase.tags }.takeUnless { it.isEmpty() }
        ?.joinToString(separator = varargsSeparator, transform = TagQuoter)
      if (tags != null) {
        println(out, "tag($tags)")
        out.println()
      }
      // Preconditions become the arrange section and steps the act section. Expected results,
      // mission and goals each become an assert section, in that order.
      generateArrange(out, testCase.customPreconds.withNormalNewlines)
      generateAct(out, testCase.customSteps.withNormalNewlines)
      generateAssert(out, testCase.customExpected.withNormalNewlines)
      generateAssert(out, testCase.customMission.withNormalNewlines)
      generateAssert(out, testCase.customGoals.withNormalNewlines)
      // Each separated step then adds its own act and assert pair, in list order, after the
      // combined fields.
      for (customStep in testCase.customStepsSeparated) {
        generateAct(out, customStep.content.withNormalNewlines)
        generateAssert(out, customStep.expected.withNormalNewlines)
      }
    }
  }
}
