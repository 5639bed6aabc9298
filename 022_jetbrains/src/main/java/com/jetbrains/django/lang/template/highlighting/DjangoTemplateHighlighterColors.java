/*
 * Declares the text attribute keys that colour Django template tokens: comments, tag delimiters,
 * tag names, identifiers, keywords, string literals and numbers. Each key is created from its name
 * string, so a colour scheme looks the setting up under exactly that name.
 */
package com.jetbrains.django.lang.template.highlighting;

import com.intellij.openapi.editor.colors.TextAttributesKey;

/**
 * The colour keys of Django template tokens.
 */
public interface DjangoTemplateHighlighterColors {
  TextAttributesKey DJANGO_COMMENT = TextAttributesKey.createTextAttributesKey("DJANGO_COMMENT");
  TextAttributesKey DJANGO_TAG_START_END = TextAttributesKey.createTextAttributesKey("DJANGO_TAG_START_END");
  TextAttributesKey DJANGO_TAG_NAME = TextAttributesKey.createTextAttributesKey("DJANGO_TAG_NAME");
  TextAttributesKey DJANGO_ID = TextAttributesKey.createTextAttributesKey("DJANGO_ID");
  TextAttributesKey DJANGO_KEYWORD = TextAttributesKey.createTextAttributesKey("DJANGO_KEYWORD");
  TextAttributesKey DJANGO_STRING_LITERAL = TextAttributesKey.createTextAttributesKey("DJANGO_STRING_LITERAL");
  TextAttributesKey DJANGO_NUMBER = TextAttributesKey.createTextAttributesKey("DJANGO_NUMBER");
}
