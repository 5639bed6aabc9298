/*
 * A no-argument action that, when run, writes the single line "// empty" through the generator to
 * out.
 */
package com.jetbrains.integrations.testrail.imports.codegen

import java.io.PrintWriter

private class EmptyInitializerAction(
  private val generator: TestSuiteCodeGenerator,
  private val out: PrintWriter
) : () -> Unit {

  override fun invoke() {
    generator.println(out, "// empty")
  }
}
