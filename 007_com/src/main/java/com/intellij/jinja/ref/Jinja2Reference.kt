/*
 * Base for Jinja2 references that cover their whole element and whose canonical text is that
 * element's text. Renaming works only on named elements and throws otherwise. isReferenceTo
 * compares against the result of resolve().
 */
package com.intellij.jinja.ref

import com.intellij.openapi.util.TextRange
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiNamedElement
import com.intellij.psi.PsiReference
import com.intellij.util.IncorrectOperationException

internal abstract class Jinja2Reference(private val myElement: PsiElement) : PsiReference {
  override fun getElement() = myElement

  override fun getRangeInElement(): TextRange = TextRange(0, myElement.textLength)

  override fun getCanonicalText(): String {
    return element.text
  }

  override fun handleElementRename(newElementName: String): PsiElement = if (myElement is PsiNamedElement) {
    myElement.setName(newElementName)
  } else {
    throw IncorrectOperationException()
  }

  override fun bindToElement(element: PsiElement) = element

  override fun isReferenceTo(element: PsiElement): Boolean {
    return this.resolve() == element
  }

  override fun isSoft() = false
}
