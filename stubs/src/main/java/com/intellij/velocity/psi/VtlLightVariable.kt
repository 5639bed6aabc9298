// Stand-in for the Velocity plug-in of the IDE: a template variable that stands in no file's text.
package com.intellij.velocity.psi

import com.intellij.psi.PsiElement

open class VtlLightVariable(private val myName: String, open val parent: PsiElement, val typeName: String) : VtlVariable {
  override fun getName(): String = myName
}
