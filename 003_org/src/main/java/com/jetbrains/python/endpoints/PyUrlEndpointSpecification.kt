package com.jetbrains.python.endpoints

import com.intellij.microservices.url.FrameworkUrlPathSpecification
import com.intellij.microservices.url.references.UrlPathContext
import com.intellij.psi.PsiElement
import javax.swing.Icon

/**
 * A Python web framework whose URL paths are written in its own path syntax.
 */
interface PyUrlEndpointSpecification {
  val frameworkName: String
  val frameworkIcon: Icon
  val pathSpecification: FrameworkUrlPathSpecification

  /** Where a URL path declared at an element sits: the framework's path context of that declaration. */
  val defaultRootContextProviderFactory: (PsiElement) -> UrlPathContext
    get() = pathSpecification::getUrlPathContext
}
