package com.jetbrains.test.ide.tms.view

import com.intellij.pom.Navigatable
import com.jetbrains.test.ide.tms.data.local.PsiSourcedTmsElement

/**
 * Navigates to the PSI element a local TMS element was read from (its line in the suite or run file).
 */
interface PsiSourceNavigatable : Navigatable {
  val psiSourcedTmsElement: PsiSourcedTmsElement

  override fun canNavigate(): Boolean = psiSourcedTmsElement.pointer.element != null

  override fun canNavigateToSource(): Boolean = canNavigate()

  override fun navigate(requestFocus: Boolean) {
    navigateToPsiSource(requestFocus)
  }

  /**
   * Does nothing when the source element is gone.
   */
  fun navigateToPsiSource(requestFocus: Boolean = true) {
    (psiSourcedTmsElement.pointer.element as? Navigatable)?.navigate(requestFocus)
  }
}
