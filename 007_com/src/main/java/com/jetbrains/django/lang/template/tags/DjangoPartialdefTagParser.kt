/*
 * Parses a partialdef tag as a dotted name followed by an optional inline word, then closes it as
 * a partialdef node. The partial and end tag parsers extend this class and reuse parseName, each
 * closing its own node type.
 */
package com.jetbrains.django.lang.template.tags

import com.intellij.jinja.Jinja2Bundle
import com.intellij.jinja.template.parsing.DjangoTemplateTokenTypes
import com.intellij.jinja.template.parsing.parser.DjangoTemplateParsing
import com.intellij.jinja.template.parsing.parser.Jinja2TagParser
import com.intellij.lang.PsiBuilder
import com.jetbrains.django.lang.template.psi.DjangoTemplateElementTypes
import com.jetbrains.django.ui.DjangoBundle

open class DjangoPartialdefTagParser<T : DjangoTemplateParsing> : Jinja2TagParser<T>() {
    override fun parse(
        builder: PsiBuilder,
        tagStartMarker: PsiBuilder.Marker,
        templateParser: T,
    ) {
        if (!parseName(builder)){
            builder.error(Jinja2Bundle.message("django.parse.error.block.identifier.expected"))
        }
        // Only an identifier after the name is checked: inline is consumed, and any other word is
        // reported and skipped, so it still ends up inside the tag node.
        if (builder.tokenType == DjangoTemplateTokenTypes.ID) {
            if (builder.tokenText == "inline") {
                builder.advanceLexer()
            } else {
                builder.error(DjangoBundle.message("django.parse.error.inline.expected"))
                // skip the unexpected identifier
                builder.advanceLexer()
            }
        }
        tagStartMarker.done(DjangoTemplateElementTypes.PARTIALDEF_TAG)
    }

    /**
     * Returns false and leaves no name node when the first token is not an identifier. Otherwise
     * it wraps a.b.c in one name node and returns true.
     */
    protected fun parseName(builder: PsiBuilder): Boolean {
        val blockName = builder.mark()
        if (builder.tokenType != DjangoTemplateTokenTypes.ID) {
            blockName.drop()
            return false
        }

        builder.advanceLexer()

        while (builder.tokenType == DjangoTemplateTokenTypes.DOT) {
            builder.advanceLexer()
            if (builder.tokenType != DjangoTemplateTokenTypes.ID) {
                builder.error(Jinja2Bundle.message("django.parse.error.identifier.expected.after"))
                // For a trailing dot such as a., the dot stays inside the name node and the error
                // is placed after it.
                break
            }
            builder.advanceLexer()
        }

        blockName.done(DjangoTemplateElementTypes.PARTIAL_NAME)
        return true
    }
}
