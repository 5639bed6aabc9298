package com.jetbrains.django.urlPathLanguage.psi

import com.intellij.extapi.psi.ASTWrapperPsiElement
import com.intellij.lang.ASTNode
import com.jetbrains.django.urlPathLanguage.DjangoUrlPathTokenTypes

/**
 * `<int:year>` or `<year>`: the argument's name is the identifier after the colon, or the only one when there is no
 * converter; null when it is missing.
 */
class DjangoUrlPathArgDefinition(node: ASTNode) : ASTWrapperPsiElement(node) {
  fun getName(): String? {
    val children = node.getChildren(null)
    val colon = children.indexOfLast { it.elementType == DjangoUrlPathTokenTypes.COLON }
    return children.drop(colon + 1).firstOrNull { it.elementType == DjangoUrlPathTokenTypes.IDENTIFIER }?.text
  }
}
