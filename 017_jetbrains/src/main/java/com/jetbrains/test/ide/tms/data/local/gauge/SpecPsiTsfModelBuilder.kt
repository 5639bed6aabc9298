/*
 * Walks a Gauge spec PSI tree with a recursive visitor and feeds spec headings, scenarios, steps
 * and tags into a TsfModelBuilder, then returns the suites that builder assembles. Suites are
 * cached by heading text on the outer instance, so the same heading seen again on that instance
 * reuses one ImportedTestSuite.
 */
package com.jetbrains.test.ide.tms.data.local.gauge

import com.intellij.psi.PsiElement
import com.intellij.psi.util.elementType
import com.intellij.refactoring.suggested.createSmartPointer
import com.jetbrains.integrations.core.ImportedTestSuite
import com.jetbrains.test.ide.tms.data.local.parseCommaSeparatedValues
import com.jetbrains.test.ide.tms.data.local.PsiSourcedTestCase
import com.jetbrains.test.ide.tms.data.local.TsfModelBuilder
import com.jetbrains.tests.specification.steps.manual.TestCaseAction
import com.thoughtworks.gauge.language.SpecFile
import com.thoughtworks.gauge.language.psi.SpecDetail
import com.thoughtworks.gauge.language.psi.SpecRecursiveVisitor
import com.thoughtworks.gauge.language.psi.SpecScenario
import com.thoughtworks.gauge.language.psi.SpecStep
import com.thoughtworks.gauge.language.psi.SpecTags
import com.thoughtworks.gauge.language.token.SpecTokenTypes

internal class SpecPsiTsfModelBuilder {
  /**
   * Keyed by the trimmed spec heading and kept for the life of this builder instance, across every
   * file it builds.
   */
  private val suitesCache = mutableMapOf<String, ImportedTestSuite>()

  fun buildFromPsi(file: SpecFile): List<ImportedTestSuite> {
    // A new visitor per file starts each file with an empty TsfModelBuilder.
    val visitor = StateBasedVisitor()
    file.accept(visitor)
    return visitor.suites
  }

  private inner class StateBasedVisitor : SpecRecursiveVisitor() {
    private val builder = TsfModelBuilder()
    val suites get() = builder.getSuites()

    override fun visitScenario(o: SpecScenario) {
      val header: PsiElement = o.firstChild
      // Only scenarios that begin with a heading token become test cases, and each keeps a smart
      // pointer back to its PSI.
      if (header.elementType == SpecTokenTypes.SCENARIO_HEADING) {
        val psiPointer = o.createSmartPointer()
        val name = trimMarkup(header.text)
        val psiTc = PsiSourcedTestCase(psiPointer, name)

        builder.add(psiTc)
      }
      super.visitScenario(o)
    }

    override fun visitSpecDetail(o: SpecDetail) {
      val header: PsiElement = o.firstChild
      if (header.elementType == SpecTokenTypes.SPEC_HEADING) {
        val name = trimMarkup(header.text)
        // The suite's ids come from the header's and the project's hash codes when the suite is
        // first created for this name.
        val suite = suitesCache.getOrPut(name) {
          ImportedTestSuite(header.hashCode(), header.project.hashCode(), name)
        }
        builder.add(suite, 0)
      }
      super.visitSpecDetail(o)
    }

    override fun visitStep(o: SpecStep) {
      val header: PsiElement = o.firstChild
      if (header.elementType == SpecTokenTypes.SCENARIO_HEADING) {
        builder.add(TestCaseAction(trimMarkup(header.text.toString())))
      }
      super.visitStep(o)
    }

    override fun visitTags(o: SpecTags) {
      // Text after the "Tags:" prefix is split on commas, and each value is passed to addTags.
      o.text.parseCommaSeparatedValues("Tags:") { builder.addTags(it) }
      super.visitTags(o)
    }

    /**
     * Strips leading asterisks and hashes and then whitespace, so "## Login flow " becomes "Login
     * flow".
     */
    private fun trimMarkup(text: String) = text.trimStart('*', '#').trim()
  }
}
