/*
 * Base visitor for Django template PSI in which each specific visit method falls back to a more
 * general one. Include/extends, block, load and tag-name nodes go to visitDjangoElement, which
 * goes on to visitElement. Tag elements, string literals and variable references go straight to
 * visitElement. Overriding visitDjangoElement therefore catches the four tag-related kinds unless
 * their own method is overridden.
 */
package com.jetbrains.django.lang.template;

import com.intellij.psi.PsiElementVisitor;
import com.jetbrains.django.lang.template.psi.impl.DjangoElementImpl;
import com.jetbrains.django.lang.template.psi.impl.DjangoStringLiteralImpl;
import com.jetbrains.django.lang.template.psi.impl.DjangoTagElementImpl;
import com.jetbrains.django.lang.template.psi.impl.DjangoTagNameImpl;
import com.jetbrains.django.lang.template.psi.impl.DjangoVariableReferenceImpl;
import com.jetbrains.django.lang.template.tags.DjangoBlockTag;
import com.jetbrains.django.lang.template.tags.DjangoIncludeExtendsTag;
import com.jetbrains.django.lang.template.tags.DjangoLoadTag;

public abstract class DjangoTemplateVisitor extends PsiElementVisitor {
    public void visitDjangoElement(DjangoElementImpl djangoElement) {
        visitElement(djangoElement);
    }

    public void visitIncludeExtendsTag(DjangoIncludeExtendsTag tag) {
        visitDjangoElement(tag);
    }

    public void visitBlockTag(DjangoBlockTag tag) {
        visitDjangoElement(tag);
    }

    public void visitLoadTag(DjangoLoadTag tag) {
        visitDjangoElement(tag);
    }

    public void visitDjangoTagName(DjangoTagNameImpl djangoTag) {
        visitDjangoElement(djangoTag);
    }

    /**
     * Unlike the tag subtypes above, a whole tag element skips visitDjangoElement.
     */
    public void visitDjangoTagElement(DjangoTagElementImpl djangoTagElement) {
        visitElement(djangoTagElement);
    }

    public void visitStringLiteral(DjangoStringLiteralImpl stringLiteral) {
        visitElement(stringLiteral);
    }

    public void visitVariableReference(DjangoVariableReferenceImpl variableReference) {
        visitElement(variableReference);
    }

}
