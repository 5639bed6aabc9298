package com.jetbrains.integrations.testrail.imports.codegen

import com.jetbrains.integrations.core.imports.codegen.escapeForRawStrings
import com.jetbrains.integrations.testrail.model.TestRailProjectWrapper
import com.jetbrains.integrations.testrail.model.TestRailSectionWrapper
import com.jetbrains.integrations.testrail.model.TestRailSuiteWrapper
import com.jetbrains.tests.specification.IdReceiver
import java.io.PrintWriter

private class InitializerBlockAction(
  private val generator: TestSuiteCodeGenerator,
  private val project: TestRailProjectWrapper,
  private val suite: TestRailSuiteWrapper,
  private val section: TestRailSectionWrapper,
  private val out: PrintWriter
) : () -> Unit {

  override fun invoke() {
    // An empty package adds no dot: package "a.b" gives id "a.b.Name", no package gives "Name".
    val packageName = generator.computePackageName(project, suite, section).let {
      if (it.isNotEmpty()) "$it." else ""
    }
    val testSuiteId = "$packageName${section.raw.name}"
    // The id goes inside a raw string literal, so it is escaped for raw strings first.
    generator.println(out, "${IdReceiver::id.name}(\"\"\"${testSuiteId.escapeForRawStrings()}\"\"\")")
    out.println()
  }
}
