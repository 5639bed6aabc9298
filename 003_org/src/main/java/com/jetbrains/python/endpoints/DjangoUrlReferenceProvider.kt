/*
 * Supplies references inside a Django URL path file, in the same way as the regex-pattern provider
 * but typed for DjangoUrlPathFile. A shared injector turns the file's text into absolute or
 * relative URL path references. Path-variable references from the specification's parser are
 * appended after them.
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
import com.jetbrains.django.urlPathLanguage.DjangoUrlPathFile

/**
 * This [PsiReferenceProvider] provides URL path references and references from path elements to
 * the corresponding parameter declaration (if any).
 */
class DjangoUrlReferenceProvider(private val urlSpec: PyUrlEndpointSpecification) : PsiReferenceProvider() {
  /**
   * Built at construction, so the specification's parser and default root context factory stay
   * fixed for this provider's life.
   */
  val injector: UrlPathReferenceInjector<DjangoUrlPathFile> =
    UrlPathReferenceInjector
      .forPartialStringFrom<DjangoUrlPathFile>(urlSpec.pathSpecification.parser) { file ->
      PartiallyKnownString(file.text, file, ElementManipulators.getValueTextRange(file))
    }.withDefaultRootContextProviderFactory(urlSpec.defaultRootContextProviderFactory)

  /**
   * The element must be a DjangoUrlPathFile; a fresh usages provider is made on every call.
   */
  override fun getReferencesByElement(element: PsiElement, context: ProcessingContext): Array<PsiReference> =
    injector.buildAbsoluteOrRelativeReferences(element as DjangoUrlPathFile, element) + PathVariableDeclarationUtils.createPathVariableReferencesForPks(
      element,
      PartiallyKnownString(element.text, element, ElementManipulators.getValueTextRange(element)),
      urlSpec.pathSpecification.parser,
      PyPathVariablesUsagesProvider()
    )
}
