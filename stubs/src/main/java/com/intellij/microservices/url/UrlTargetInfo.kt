// Stand-in for the IDE host (the Microservices plug-in): a URL target (schemes, authorities, path, methods) and its declaration.
package com.intellij.microservices.url

import com.intellij.psi.PsiElement
import javax.swing.Icon

interface UrlTargetInfo {
  val schemes: List<String>
  val authorities: List<Authority>
  val path: UrlPath
  val methods: Set<String> get() = emptySet()
  val icon: Icon
  val documentationPsiElement: PsiElement? get() = null

  fun resolveToPsiElement(): PsiElement?
}

/** The host part of a URL. */
interface Authority
