/*
 * An imported test run that also carries a smart pointer to the PSI element it came from.
 */
package com.jetbrains.test.ide.tms.data.local

import com.intellij.psi.PsiElement
import com.intellij.psi.SmartPsiElementPointer
import com.jetbrains.integrations.core.ImportedTestRun

class PsiSourcedTestRun(
  override val pointer: SmartPsiElementPointer<out PsiElement>,
  elementID: Int,
  projectId: Int,
  title: String,
) : ImportedTestRun(elementID, projectId, title), PsiSourcedTmsElement {
}
