/*
 * Emits the id(...) call for a generated test suite: it joins the generator's package name for the
 * project, suite and section with the section name, then prints the id as an escaped raw-string
 * argument, followed by a blank line.
 */
package com.jetbrains.integrations.testrail.imports.codegen

import com.jetbrains.integrations.core.imports.codegen.escapeForRawStrings
import com.jetbrains.integrations.testrail.model.TestRailProjectWrapper
import com.jetbrains.integrations.testrail.model.TestRailSectionWrapper
import com.jetbrains.integrations.testrail.model.TestRailSuiteWrapper
import com.jetbrains.tests.specification.IdReceiver
import java.io.PrintWriter
import kotlin.reflect.KFunction2

internal class InitializerBlockAction(
  private val generator: TestSuiteCodeGenerator,
  private val project: TestRailProjectWrapper,
  private val suite: TestRailSuiteWrapper,
  private val section: TestRailSectionWrapper,
  private val out: PrintWriter
) : () -> Unit {

  override fun invoke() {
    // An empty package name gives no prefix, so the id never starts with a dot; for example,
    // package a.b and section Login give a.b.Login.
    val packageName = generator.computePackageName(project, suite, section).let {
      if (it.isNotEmpty()) "$it." else ""
    }
    val testSuiteId = "$packageName${section.raw.name}"
    // The call name comes from the IdReceiver::id reference rather than a literal.
    val idCall: KFunction2<IdReceiver, String, Unit> = IdReceiver::id
    generator.println(out, "${idCall.name}(\"\"\"${testSuiteId.escapeForRawStrings()}\"\"\")")
    out.println()
  }
}
