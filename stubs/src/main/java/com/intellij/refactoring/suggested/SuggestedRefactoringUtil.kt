// Stand-in for the IDE host: pointers to PSI elements (a plain reference here, as trees are not re-parsed in place).
package com.intellij.refactoring.suggested

import com.intellij.psi.PsiElement
import com.intellij.psi.SmartPsiElementPointer

fun <E : PsiElement> E.createSmartPointer(): SmartPsiElementPointer<E> {
  val element = this
  return SmartPsiElementPointer { element }
}
