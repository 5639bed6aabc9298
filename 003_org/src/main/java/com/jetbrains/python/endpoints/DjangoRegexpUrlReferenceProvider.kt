/*
 * Supplies references inside a Django regex URL pattern file. The injector is built once per
 * provider from the specification's parser and root context factory. Each request combines the
 * injector's absolute or relative URL path references with path-variable references parsed from
 * the same text.
 */
package com.jetbrains.python.endpoints

import com.intellij.microservices.url.parameters.PathVariableDeclarationUtils
import com.intellij.microservices.url.references.UrlPathReferenceInjector
import com.intellij.psi.ElementManipulators
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiReference
import com.intellij.psi.PsiReferenceProvider
import com.intellij.psi.util.PartiallyKnownString
import com.intellij.util.ProcessingContext
import com.jetbrains.python.codeInsight.regexp.DjangoRegexpFile

/**
 * This [PsiReferenceProvider] provides URL path references and path variable references
 * for regular expressions used as Django URL patterns.
 */
class DjangoRegexpUrlReferenceProvider(private val urlSpec: PyUrlEndpointSpecification) : PsiReferenceProvider() {
  /**
   * Treats the whole file text as known, with the manipulator's value range locating it in the
   * element.
   */
  val injector: UrlPathReferenceInjector<DjangoRegexpFile> =
    UrlPathReferenceInjector
      .forPartialStringFrom<DjangoRegexpFile>(urlSpec.pathSpecification.parser) { file ->
      PartiallyKnownString(file.text, file, ElementManipulators.getValueTextRange(file))
    }.withDefaultRootContextProviderFactory(urlSpec.defaultRootContextProviderFactory)

  /**
   * Only DjangoRegexpFile elements may reach this; URL path references come first in the array.
   */
  override fun getReferencesByElement(element: PsiElement, context: ProcessingContext): Array<PsiReference> =
    injector.buildAbsoluteOrRelativeReferences(element as DjangoRegexpFile, element) + PathVariableDeclarationUtils.createPathVariableReferencesForPks(
      element,
      PartiallyKnownString(element.text, element, ElementManipulators.getValueTextRange(element)),
      urlSpec.pathSpecification.parser,
      PyPathVariablesUsagesProvider()
    )
}
