// Stand-in for the IDE host (the Microservices plug-in): references from the path variables of a URL to their usages (none here).
package com.intellij.microservices.url.parameters

import com.intellij.microservices.url.references.UrlPksParser
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiReference
import com.intellij.psi.util.PartiallyKnownString

object PathVariableDeclarationUtils {
  @JvmStatic
  fun createPathVariableReferencesForPks(host: PsiElement, pks: PartiallyKnownString, parser: UrlPksParser,
                                         usagesProvider: PathVariableUsagesProvider): Array<PsiReference> = emptyArray()
}
