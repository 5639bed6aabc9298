/*
 * Supplies the Django flavour of the Jinja2 template customization: template path strings get
 * Django's file reference set, and tag parsing is driven by a fixed registry that maps each Django
 * tag name to a parser. The registry is built once when the singleton object initializes, and the
 * same instance is handed out on every call, so its parsers are shared by all callers. Some names
 * share a parser class, and some simple tags are described by argument patterns instead of a
 * dedicated parser class.
 */
package com.jetbrains.django.lang.template

import com.intellij.jinja.psi.Jinja2StringLiteral
import com.intellij.jinja.tags.Jinja2ForTagParser
import com.intellij.jinja.tags.Jinja2IfTagParser
import com.intellij.jinja.template.Jinja2Customization
import com.intellij.jinja.template.parsing.parser.DjangoTemplateParsing
import com.intellij.jinja.template.parsing.parser.TagParserRegistry
import com.intellij.jinja.template.tags.Jinja2BlockTagParser
import com.intellij.jinja.template.tags.Jinja2FilterTagParser
import com.intellij.template.lang.core.templateLanguages.TemplateFileReferenceSet
import com.jetbrains.django.lang.template.ref.DjangoTemplateFileReferenceSet
import com.jetbrains.django.lang.template.tags.DjangoBlockTransTagParser
import com.jetbrains.django.lang.template.tags.DjangoCycleTagParser
import com.jetbrains.django.lang.template.tags.DjangoEndPartialdefTagParser
import com.jetbrains.django.lang.template.tags.DjangoIncludeTagParser
import com.jetbrains.django.lang.template.tags.DjangoLoadTagParser
import com.jetbrains.django.lang.template.tags.DjangoPartialTagParser
import com.jetbrains.django.lang.template.tags.DjangoPartialdefTagParser
import com.jetbrains.django.lang.template.tags.DjangoRegroupTagParser
import com.jetbrains.django.lang.template.tags.DjangoStaticPrefixTagParser
import com.jetbrains.django.lang.template.tags.DjangoStaticTagParser
import com.jetbrains.django.lang.template.tags.DjangoUrlTagParser
import com.jetbrains.django.lang.template.tags.DjangoWithTagParser
import com.jetbrains.django.lang.template.tags.Jinja2EndBlockTagParser
import com.jetbrains.django.lang.template.tags.Jinja2ExtendsTagParser

/**
 * Kotlin object, so there is one instance and one registry for the whole process.
 */
object DjangoJinja2Customization: Jinja2Customization {
    /**
     * Delegates to the Django factory for quoted string literals, so template path strings are
     * resolved by the Django reference set rather than a generic one.
     */
    override fun getTemplateReferenceSetProvider(literal: Jinja2StringLiteral): TemplateFileReferenceSet {
        return DjangoTemplateFileReferenceSet.fromQuotedStringLiteral(literal)
    }

    /**
     * Returns the mutable property below itself, not a copy, so assigning a new registry to it
     * changes what later calls return.
     */
    override fun getTagParserRegistry(): TagParserRegistry<DjangoTemplateParsing> {
        // Aliases such as elif, blocktranslate, get_media_prefix and ifnotequal are bound to the
        // same parser class as their partner names, so they parse the same way; partialdef,
        // endpartialdef and partial each get their own parser.
        return DJANGO_TAG_PARSER_REGISTRY
    }

    //register tags parsers for Django
    var DJANGO_TAG_PARSER_REGISTRY: TagParserRegistry<DjangoTemplateParsing> = TagParserRegistry<DjangoTemplateParsing>()
        .with("if", Jinja2IfTagParser())
        .with("elif", Jinja2IfTagParser())
        .with("for", Jinja2ForTagParser())
        .with("filter", Jinja2FilterTagParser())
        .with("include", DjangoIncludeTagParser())
        .with("extends", Jinja2ExtendsTagParser())
        .with("with", DjangoWithTagParser())
        .with("blocktrans", DjangoBlockTransTagParser())
        .with("blocktranslate", DjangoBlockTransTagParser())
        .with("load", DjangoLoadTagParser())
        .with("url", DjangoUrlTagParser())
        .with("block", Jinja2BlockTagParser(null))
        .with("endblock", Jinja2EndBlockTagParser(null))
        .with("cycle", DjangoCycleTagParser())

        .with("autoescape", argparser(one(id("on", "off"))))
        .with("templatetag", argparser(one(id("openblock", "closeblock", "openvariable",
                "closevariable", "openbrace", "closebrace", "opencomment", "closecomment"))))
        .with(arrayOf("ifequal", "ifnotequal"), argparser(two(idOrLiteral())))
        .with("firstof", argparser(many(idOrLiteral())))
        .with("now", argparser(one(stringLiteral()), optional(asAndId())))
        .with("ssi", argparser(one(path()), optional(id("parsed"))))
        .with("regroup", DjangoRegroupTagParser())

        .with("get_static_prefix", DjangoStaticPrefixTagParser())
        .with("get_media_prefix", DjangoStaticPrefixTagParser())
        .with("static", DjangoStaticTagParser())
        .with("partialdef", DjangoPartialdefTagParser())
        .with("endpartialdef", DjangoEndPartialdefTagParser())
        .with("partial", DjangoPartialTagParser())

}
