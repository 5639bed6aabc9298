// Stand-in for the IDE host (the Microservices plug-in): the default context of a URL path declaration.
package com.intellij.microservices.url.references

import com.intellij.psi.PsiElement

object DefaultFrameworkUrlPathSpecification {
  @JvmStatic
  fun getUrlPathContext(declaration: PsiElement): UrlPathContext = UrlPathContext(declaration)
}
