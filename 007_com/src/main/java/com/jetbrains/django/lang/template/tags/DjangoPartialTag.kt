/*
 * PSI element for a partial tag. It exposes the dotted name node built by the parser and sends
 * Django template visitors to their own visit method. It offers a reference only when a name is
 * present.
 */
package com.jetbrains.django.lang.template.tags

import com.intellij.jinja.tags.Jinja2Tag
import com.intellij.lang.ASTNode
import com.intellij.psi.PsiElementVisitor
import com.jetbrains.django.lang.template.psi.DjangoTemplateElementTypes
import com.jetbrains.django.lang.template.psi.impl.DjangoTemplateElementsVisitor
import com.jetbrains.django.lang.template.ref.DjangoPartialReference

class DjangoPartialTag(astNode: ASTNode) : Jinja2Tag(astNode) {

    val nameNode: ASTNode? get() = node.findChildByType(DjangoTemplateElementTypes.PARTIAL_NAME)

    override fun accept(visitor: PsiElementVisitor) {
        if (visitor is DjangoTemplateElementsVisitor) {
            visitor.visitDjangoPartialTag(this)
        } else {
            super.accept(visitor)
        }
    }

    override fun toString(): String = "DjangoPartialTag"

    /**
     * Returns null when the tag was parsed without a name, so a nameless partial tag resolves to
     * nothing.
     */
    override fun getReference(): DjangoPartialReference? {
        if (nameNode != null) {
            return DjangoPartialReference(this)
        }
        return null
    }
}
