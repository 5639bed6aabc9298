// Stand-in for the IDE host (the Microservices plug-in): builds the URL path references of a string (none here).
package com.intellij.microservices.url.references

import com.intellij.psi.PsiElement
import com.intellij.psi.PsiReference
import com.intellij.psi.util.PartiallyKnownString

class UrlPathReferenceInjector<S> private constructor(
  val parser: UrlPksParser,
  private val toPks: (S) -> PartiallyKnownString?,
  private val rootContextProviderFactory: ((PsiElement) -> UrlPathContext)?,
) {
  fun withDefaultRootContextProviderFactory(factory: (PsiElement) -> UrlPathContext): UrlPathReferenceInjector<S> =
    UrlPathReferenceInjector(parser, toPks, factory)

  fun buildAbsoluteOrRelativeReferences(host: S, context: PsiElement): Array<PsiReference> = emptyArray()

  companion object {
    @JvmStatic
    fun <S> forPartialStringFrom(parser: UrlPksParser, toPks: (S) -> PartiallyKnownString?): UrlPathReferenceInjector<S> =
      UrlPathReferenceInjector(parser, toPks, null)
  }
}
