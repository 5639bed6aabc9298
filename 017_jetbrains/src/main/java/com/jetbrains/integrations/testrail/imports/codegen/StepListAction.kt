/*
 * An action that, when run, asks the generator to emit one step of the given stepType for each
 * Markdown child node, in list order, with every step written to the same out.
 */
package com.jetbrains.integrations.testrail.imports.codegen

import com.jetbrains.integrations.core.imports.codegen.markdown.MarkdownSyntaxNode
import com.jetbrains.tests.specification.steps.manual.InstructionTestCaseStep
import java.io.PrintWriter
import kotlin.reflect.KFunction

internal class StepListAction(
  private val children: List<MarkdownSyntaxNode>,
  private val generator: TestSuiteCodeGenerator,
  private val out: PrintWriter,
  private val stepType: KFunction<InstructionTestCaseStep>,
) : () -> Unit {

  override fun invoke() {
    for (step in children) {
      generator.generateStep(out, stepType, step)
    }
  }
}
