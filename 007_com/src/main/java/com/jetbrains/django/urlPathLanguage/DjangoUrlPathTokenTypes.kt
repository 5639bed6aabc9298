package com.jetbrains.django.urlPathLanguage

import com.intellij.psi.tree.IElementType
import com.intellij.psi.tree.IFileElementType

object DjangoUrlPathTokenTypes {
  @JvmField val FILE = IFileElementType(DjangoUrlPathLanguage)

  /** Literal route text outside the angle brackets. */
  @JvmField val TEXT = IElementType("TEXT", DjangoUrlPathLanguage)
  @JvmField val LT = IElementType("LT", DjangoUrlPathLanguage)
  @JvmField val GT = IElementType("GT", DjangoUrlPathLanguage)
  @JvmField val COLON = IElementType("COLON", DjangoUrlPathLanguage)
  /** A converter or argument name inside the angle brackets. */
  @JvmField val IDENTIFIER = IElementType("IDENTIFIER", DjangoUrlPathLanguage)

  @JvmField val ARG_DEFINITION = IElementType("ARG_DEFINITION", DjangoUrlPathLanguage)
}
