/*
 * Visitor hooks for Django template elements: both partial-tag callbacks default to the one
 * required method, visitDjangoElement, so implementers may override just that or specific tags.
 */
package com.jetbrains.django.lang.template.psi.impl

import com.intellij.jinja.psi.Jinja2ElementImpl
import com.jetbrains.django.lang.template.tags.DjangoPartialTag
import com.jetbrains.django.lang.template.tags.DjangoPartialdefTag

interface DjangoTemplateElementsVisitor {
    fun visitDjangoElement(element: Jinja2ElementImpl?)

    //partials
    fun visitDjangoPartialTag(partialTag: DjangoPartialTag) {
        visitDjangoElement(partialTag)
    }
    fun visitDjangoPartialdefTag(partialdefTag: DjangoPartialdefTag) {
        visitDjangoElement(partialdefTag)
    }
}
