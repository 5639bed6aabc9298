/*
 * Parses the closing partialdef tag by reading an optional dotted name, then closes the tag as an
 * end-partialdef node.
 */
package com.jetbrains.django.lang.template.tags

import com.intellij.jinja.template.parsing.parser.DjangoTemplateParsing
import com.intellij.lang.PsiBuilder
import com.jetbrains.django.lang.template.psi.DjangoTemplateElementTypes

internal class DjangoEndPartialdefTagParser<T : DjangoTemplateParsing> : DjangoPartialdefTagParser<T>() {
    override fun parse(
        builder: PsiBuilder,
        tagStartMarker: PsiBuilder.Marker,
        templateParser: T,
    ) {
        // A missing name adds no error, so a bare closing tag is accepted.
        parseName(builder)
        tagStartMarker.done(DjangoTemplateElementTypes.END_PARTIALDEF_TAG)
    }
}
