/*
 * A test case that keeps a smart pointer to the PSI element it was parsed from.
 */
package com.jetbrains.test.ide.tms.data.local

import com.intellij.psi.PsiElement
import com.intellij.psi.SmartPsiElementPointer
import com.jetbrains.tests.specification.TestCase
import com.jetbrains.tests.specification.TestSuite

class PsiSourcedTestCase(
  override val pointer: SmartPsiElementPointer<out PsiElement>,
  title: String,
  description: String = "",
  suite: TestSuite? = null,
) : TestCase(title, description, suite), PsiSourcedTmsElement {
  /**
   * Mutable so TestSuiteState can attach the case to its enclosing suite after construction.
   */
  override var suite: TestSuite? = suite
}
