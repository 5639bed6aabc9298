/*
 * Resolves the name in a Django partial tag to a partialdef of the same name in the same file, and
 * offers every partialdef name in that file for completion. Both lookups walk the containing file
 * with a hierarchy visitor that also implements the Django visitor, so it receives partialdef
 * callbacks.
 */
package com.jetbrains.django.lang.template.ref

import com.intellij.codeInsight.lookup.LookupElement
import com.intellij.codeInsight.lookup.LookupElementBuilder
import com.intellij.jinja.ref.Jinja2Reference
import com.intellij.jinja.template.psi.impl.Jinja2TemplateHierarchyVisitor
import com.intellij.openapi.util.TextRange
import com.intellij.psi.PsiElement
import com.jetbrains.django.lang.template.psi.impl.DjangoTemplateElementsVisitor
import com.jetbrains.django.lang.template.tags.DjangoPartialTag
import com.jetbrains.django.lang.template.tags.DjangoPartialdefTag

class DjangoPartialReference(val element : DjangoPartialTag) : Jinja2Reference(element) {

    fun findPartialDefinition(): DjangoPartialdefTag? {
        var target: DjangoPartialdefTag? = null
        val partialDefinitionFinder: Jinja2TemplateHierarchyVisitor = object : Jinja2TemplateHierarchyVisitor(), DjangoTemplateElementsVisitor {
            override fun visitDjangoPartialdefTag(partialdefTag: DjangoPartialdefTag) {
                super<DjangoTemplateElementsVisitor>.visitDjangoPartialdefTag(partialdefTag)
                // Names are compared by source text; a later match overwrites an earlier one, so
                // with duplicate definitions the last one visited wins.
                if (partialdefTag.nameNode?.text == element.nameNode?.text) {
                    target = partialdefTag
                }
            }
        }
        element.containingFile.accept(partialDefinitionFinder)
        return target
    }

    override fun resolve(): PsiElement? {
        val tag = findPartialDefinition()
        // Targets the definition's name node rather than the whole tag; null when no definition
        // matches or it has no name.
        return tag?.nameNode?.psi
    }

    override fun getRangeInElement(): TextRange {
        // A tag without a name node yields an empty range.
        return element.nameNode?.psi?.textRangeInParent ?: TextRange.EMPTY_RANGE
    }

    override fun getVariants(): Array<LookupElement> {
        // The set drops repeated names and, as a linked set, keeps first-seen order: defining
        // card, row, card gives entries card and row.
        val partialNames = mutableSetOf<String>()

        val partialVisitor: Jinja2TemplateHierarchyVisitor = object : Jinja2TemplateHierarchyVisitor(), DjangoTemplateElementsVisitor {
            override fun visitDjangoPartialdefTag(partialdefTag: DjangoPartialdefTag) {
                super<Jinja2TemplateHierarchyVisitor>.visitDjangoElement(partialdefTag)
                val blockName = partialdefTag.nameNode?.text
                if (blockName != null) {
                    partialNames.add(blockName)
                }
            }
        }
        element.containingFile.accept(partialVisitor)

        return partialNames.map<String, LookupElement> { blockName -> LookupElementBuilder.create(blockName) }.toTypedArray()
    }
}
