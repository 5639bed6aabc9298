/*
 * PSI element for a partialdef tag that exposes the name node marked by the parser. Django
 * template visitors go to their partialdef visit method, and other visitors get the default
 * handling.
 */
package com.jetbrains.django.lang.template.tags

import com.intellij.jinja.tags.Jinja2Tag
import com.intellij.lang.ASTNode
import com.intellij.psi.PsiElementVisitor
import com.jetbrains.django.lang.template.psi.DjangoTemplateElementTypes
import com.jetbrains.django.lang.template.psi.impl.DjangoTemplateElementsVisitor

class DjangoPartialdefTag(astNode: ASTNode) : Jinja2Tag(astNode) {

    /**
     * Null when the tag was parsed without a name.
     */
    val nameNode: ASTNode? get() = node.findChildByType(DjangoTemplateElementTypes.PARTIAL_NAME)

    override fun accept(visitor: PsiElementVisitor) {
        if (visitor is DjangoTemplateElementsVisitor) {
            visitor.visitDjangoPartialdefTag(this)
        } else {
            super.accept(visitor)
        }
    }

    override fun toString(): String = "DjangoPartialdefTag"
}
