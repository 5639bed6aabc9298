/*
 * An imported test suite linked to its source PSI element, whose id includes its parent's id.
 */
package com.jetbrains.test.ide.tms.data.local

import com.intellij.psi.PsiElement
import com.intellij.psi.SmartPsiElementPointer
import com.jetbrains.integrations.core.ImportedTestSuite
import com.jetbrains.tests.specification.IdentifiableTestSpecificationElement
import com.jetbrains.tests.specification.TsfId
import com.jetbrains.tests.specification.impl.PointerSeparatedTsfId

class PsiSourcedTestSuite(
  override val pointer: SmartPsiElementPointer<out PsiElement>,
  elementID: Int,
  projectId: Int,
  title: String,
  description: String = "",
) : ImportedTestSuite(elementID, projectId, title, description), PsiSourcedTmsElement {

  /**
   * With an identifiable parent, the id joins the parent's id text with this suite's explicit and
   * implicit ids. With no parent, or another kind of parent, the inherited id is used.
   */
  override val id: TsfId get() {
    return parent?.let {
      if (it is IdentifiableTestSpecificationElement) PointerSeparatedTsfId(it.id.toString(), explicitId, implicitId)
      else super.id
    } ?: super.id
  }
}
