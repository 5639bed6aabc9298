/*
 * Declares the shared element types for the Django template tree: one template-data type, one file
 * type, and one element type for each kind of expression, name and tag node. Code elsewhere
 * compares node types against these constants by identity, as the PSI factory in this package
 * does. Because the fields live in an interface, a class that implements it can use them without
 * qualification.
 */
package com.jetbrains.django.lang.template.psi;

import com.intellij.psi.templateLanguages.TemplateDataElementType;
import com.intellij.psi.tree.IElementType;
import com.intellij.psi.tree.IFileElementType;
import com.jetbrains.django.lang.template.DjangoTemplateLanguage;
import com.jetbrains.django.lang.template.parsing.DjangoTemplateTokenTypes;

public interface DjangoTemplateElementTypes {
    /**
     * Node type for the template's outer text. Tokens of type TEMPLATE_CHARACTERS carry that text,
     * and DJANGO_INJECTION_IN_HTML is the type passed as the outer element, which marks where
     * Django fragments sit inside it.
     */
    TemplateDataElementType TEMPLATE_DATA = new TemplateDataElementType(
            "DJANGO_TEMPLATE_DATA",
            DjangoTemplateLanguage.INSTANCE,
            DjangoTemplateTokenTypes.TEMPLATE_CHARACTERS,
            DjangoTemplateTokenTypes.DJANGO_INJECTION_IN_HTML);
    /**
     * Root type for a whole template file, tied to the Django template language like every other
     * type here.
     */
    IFileElementType DJANGO_TEMPLATE_FILE = new IFileElementType("DJANGO_TEMPLATE_FILE", DjangoTemplateLanguage.INSTANCE);

    /**
     * Each constant is created once and compared with ==, so a type must never be rebuilt
     * elsewhere with the same debug name. The debug strings do not always match the field names:
     * REGROUP_TAG is "REGROUP", CYCLE_TAG is "CYCLE" and END_BLOCK_TAG is "END_BLOCK_NAME". Search
     * by field name, not by debug text.
     */
    IElementType XML_TAG = new DjangoElementType("DJANGO_TEMPLATE_XML_TAG"),
            VAR = new DjangoElementType("VAR"),
            MEMBER = new DjangoElementType("MEMBER"),
            MEMBER_NAME = new DjangoElementType("MEMBER_NAME"),
            TAG_NAME = new DjangoElementType("TAG_NAME"),
            FILTER_NAME = new DjangoElementType("FILTER_NAME"),
            IN = new DjangoElementType("IN"),
            NOT = new DjangoElementType("NOT"),
            FROM = new DjangoElementType("FROM"),
            LOGICAL = new DjangoElementType("LOGICAL"),
            FILTERS = new DjangoElementType("FILTERS"),
            RELATION = new DjangoElementType("RELATION"),
            FILTER = new DjangoElementType("FILTER"),
            STRING = new DjangoElementType("STRING"),
            NUMBER = new DjangoElementType("NUMBER"),
            NAMED_EXPR = new DjangoElementType("NAMED_EXPR"),
            IF_TAG = new DjangoElementType("IF_TAG"),
            FOR_TAG = new DjangoElementType("FOR_TAG"),
            FILTER_TAG = new DjangoElementType("FILTER_TAG"),
            INCLUDE_EXTENDS_TAG = new DjangoElementType("INCLUDE_EXTENDS_TAG"),
            WITH_TAG = new DjangoElementType("WITH_TAG"),
            REGROUP_TAG = new DjangoElementType("REGROUP"),
            BLOCKTRANS_TAG = new DjangoElementType("BLOCKTRANS_TAG"),
            LOAD_TAG = new DjangoElementType("LOAD_TAG"),
            URL_TAG  = new DjangoElementType("URL_TAG"),
            BLOCK_TAG = new DjangoElementType("BLOCK_TAG"),
            TAG = new DjangoElementType("TAG"),
            CYCLE_TAG = new DjangoElementType("CYCLE"),
            STATIC_PREFIX = new DjangoElementType("STATIC_PREFIX"),
            ASSIGNMENT = new DjangoElementType("ASSIGNMENT"),
            BLOCK_NAME = new DjangoElementType("BLOCK_NAME"),
            END_BLOCK_TAG = new DjangoElementType("END_BLOCK_NAME"),
            URL_NAME = new DjangoElementType("URL_NAME"),
            URL_VIEW = new DjangoElementType("URL_VIEW");
}
