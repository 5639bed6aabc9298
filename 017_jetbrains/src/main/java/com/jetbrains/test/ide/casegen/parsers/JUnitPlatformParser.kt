/*
 * Builds a test-case title for methods annotated with Test or TestFactory from PSI annotations and
 * names instead of source text. The class title, when present, and the method title are joined
 * with ". ". Each title is its DisplayName value or its camel-case-split name.
 */
package com.jetbrains.test.ide.casegen.parsers

import com.intellij.psi.PsiElement
import java.util.StringJoiner
import org.jetbrains.uast.UAnnotated

class JUnitPlatformParser : AutotestParser {
    companion object {
        private val validMethodAnnotations = listOf(
            "org.junit.jupiter.api.TestFactory",
            "org.junit.jupiter.api.Test"
        )
        private const val displayNameAnnotation = "org.junit.jupiter.api.DisplayName"

        /**
         * Returns the DisplayName value as raw source text, quotes included for a literal, or null
         * when the annotation is absent.
         */
        private fun UAnnotated.displayName() =
            uAnnotations.firstOrNull {
                it.qualifiedName == displayNameAnnotation
            }?.findAttributeValue("value")?.sourcePsi?.text
    }

    override fun canParse(element: PsiElement): Boolean {
        val itsUMethod = element.findItsUMethod() ?: return false
        return itsUMethod.uAnnotations?.any { it.qualifiedName in validMethodAnnotations } ?: return false
    }

    override fun parse(element: PsiElement): TmsCaseData {
        // A missing class or method raises IllegalStateException naming the element.
        val clazz = element.findItsUClass() ?: error("Can't get class of $element")
        val method = element.findItsUMethod() ?: error("Can't get method of $element")

        // The Java class name is used only when the class has no DisplayName.
        val classTitle = clazz.displayName() ?: clazz.javaPsi.name?.splitCamelCase()

        val methodTitle = method.uAnnotations.firstOrNull {
            it.qualifiedName == displayNameAnnotation
        }?.findAttributeValue("value")?.sourcePsi?.text
            ?: method.name.splitCamelCase()

        // A null class title only drops the prefix, giving "Open File" instead of "Editor. Open
        // File".
        val finalTitle = StringJoiner(". ").apply {
            classTitle?.let { add(it) }
            add(methodTitle)
        }.toString()

        // Only the title is passed to TmsCaseData.
        return TmsCaseData(finalTitle)
    }
}
