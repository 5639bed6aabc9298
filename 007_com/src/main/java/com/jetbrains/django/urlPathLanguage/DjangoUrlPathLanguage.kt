package com.jetbrains.django.urlPathLanguage

import com.intellij.lang.Language

/**
 * The route string of Django's `path()`: literal segments and `<converter:name>` argument definitions.
 */
object DjangoUrlPathLanguage : Language("DjangoUrlPath")
