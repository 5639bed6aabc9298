package com.jetbrains.django.urlPathLanguage

import com.intellij.openapi.editor.DefaultLanguageHighlighterColors
import com.intellij.openapi.editor.colors.TextAttributesKey
import com.intellij.psi.tree.IElementType

/**
 * The colours of a Django route's tokens: the angle brackets of a path converter, the colon between converter and argument
 * name, and the names themselves. Route text outside the brackets stays plain.
 */
internal val djangoUrlPathHighlight: Map<IElementType, TextAttributesKey> = run {
  val brackets = TextAttributesKey.createTextAttributesKey("DJANGO_URL_PATH_BRACKETS", DefaultLanguageHighlighterColors.BRACKETS)
  mapOf(
    DjangoUrlPathTokenTypes.LT to brackets,
    DjangoUrlPathTokenTypes.GT to brackets,
    DjangoUrlPathTokenTypes.COLON to TextAttributesKey.createTextAttributesKey("DJANGO_URL_PATH_COLON", DefaultLanguageHighlighterColors.OPERATION_SIGN),
    DjangoUrlPathTokenTypes.IDENTIFIER to TextAttributesKey.createTextAttributesKey("DJANGO_URL_PATH_IDENTIFIER", DefaultLanguageHighlighterColors.IDENTIFIER),
  )
}
