// Stand-in for the IDE host (the Microservices plug-in): how a framework writes its URL paths.
package com.intellij.microservices.url

import com.intellij.microservices.url.references.UrlPathContext
import com.intellij.microservices.url.references.UrlPksParser
import com.intellij.psi.PsiElement

abstract class FrameworkUrlPathSpecification {
  abstract fun getUrlPathContext(declaration: PsiElement): UrlPathContext

  abstract val parser: UrlPksParser

  fun parsePath(url: String): UrlPath = parser.parseUrlPath(url)
}
