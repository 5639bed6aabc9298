/*
 * Expands step references to shared test cases in place, mutating and returning the same test
 * case.
 */
@file:JvmName("TestCaseElementViewProviderKt")

package com.jetbrains.test.ide.tms.view.elements

import com.intellij.openapi.project.Project
import com.jetbrains.test.ide.tms.psi.references.TmsElementLink
import com.jetbrains.test.ide.tms.psi.symbols.resolveCandidates
import com.jetbrains.tests.specification.TestCase
import com.jetbrains.tests.specification.steps.DecomposableTestCaseStep

fun TestCase.unfoldSharedStepsReferences(project: Project): TestCase {
  val tc = this
  // The snapshot taken before clearing serves both as input and for rollback.
  val originalSteps = tc.steps.toList()
  tc.steps.clear()

  try {
    originalSteps.forEach { topLevelStep ->
      if (topLevelStep is DecomposableTestCaseStep && topLevelStep.steps.isNotEmpty()) {
        tc.step(topLevelStep)
      }
      else {
        val tmsElementLink = TmsElementLink.parseOrNull(topLevelStep.title.trim())
        if (tmsElementLink != null) {
          val sharedSteps = tmsElementLink.resolveCandidates(project)
            ?.map { it.component2() }
            ?.filterIsInstance<TestCase>()
            ?.singleOrNull()

          // A link is expanded only when exactly one resolved candidate is a test case; otherwise
          // the link step stays.
          if (sharedSteps != null) {
            sharedSteps.steps.forEach {
              tc.step(it)
            }
          }
          else {
            tc.step(topLevelStep)
          }
        }
        else {
          tc.step(topLevelStep)
        }
      }
    }
  }
  catch (ex: Throwable) {
    // Any failure restores the snapshot, so no half-expanded list remains.
    tc.steps.clear()
    originalSteps.forEach {
      tc.step(it)
    }
  }

  return tc
}
