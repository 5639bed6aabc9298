/*
 * Parses a partial tag by reading the dotted name shared with the partialdef parser, then closes
 * it as a partial node. An error is reported when no name follows.
 */
package com.jetbrains.django.lang.template.tags

import com.intellij.jinja.Jinja2Bundle
import com.intellij.jinja.template.parsing.parser.DjangoTemplateParsing
import com.intellij.lang.PsiBuilder
import com.jetbrains.django.lang.template.psi.DjangoTemplateElementTypes

internal class DjangoPartialTagParser<T : DjangoTemplateParsing> : DjangoPartialdefTagParser<T>() {
    override fun parse(
        builder: PsiBuilder,
        tagStartMarker: PsiBuilder.Marker,
        templateParser: T,
    ) {
        // Unlike the partialdef parser, no trailing inline word is looked for here.
        if (!parseName(builder)) {
            builder.error(Jinja2Bundle.message("django.parse.error.block.identifier.expected"))
        }
        tagStartMarker.done(DjangoTemplateElementTypes.PARTIAL_TAG)
    }
}
