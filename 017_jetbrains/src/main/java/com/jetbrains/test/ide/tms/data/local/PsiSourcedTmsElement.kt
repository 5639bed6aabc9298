/*
 * Marks a TMS element as built from source, through a smart pointer to its PSI element.
 */
package com.jetbrains.test.ide.tms.data.local

import com.intellij.psi.PsiElement
import com.intellij.psi.SmartPsiElementPointer

interface PsiSourcedTmsElement {
  val pointer: SmartPsiElementPointer<out PsiElement>
}
