/*
 * Supplies URL references inside a Python string literal. Unlike the Django file providers, it
 * passes the literal's unquoted string value, not its raw text, to both the injector and the
 * path-variable reference builder. The manipulator's value range maps offsets back into the
 * literal.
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
import com.jetbrains.python.psi.PyStringLiteralExpression

class PyDecoratorArgumentUrlReferenceProvider(private val urlSpec: PyUrlEndpointSpecification) : PsiReferenceProvider() {
  /**
   * Created once per provider from the specification's parser and default root context factory.
   */
  val injector: UrlPathReferenceInjector<PyStringLiteralExpression> =
    UrlPathReferenceInjector
      .forPartialStringFrom<PyStringLiteralExpression>(urlSpec.pathSpecification.parser) { literal ->
      PartiallyKnownString(literal.stringValue, literal, ElementManipulators.getValueTextRange(literal))
    }.withDefaultRootContextProviderFactory(urlSpec.defaultRootContextProviderFactory)

  /**
   * Non-literal elements fail the cast; path references precede path-variable ones.
   */
  override fun getReferencesByElement(element: PsiElement, context: ProcessingContext): Array<PsiReference> =
    injector.buildAbsoluteOrRelativeReferences(element as PyStringLiteralExpression, element) + PathVariableDeclarationUtils.createPathVariableReferencesForPks(
      element,
      PartiallyKnownString(element.stringValue, element, ElementManipulators.getValueTextRange(element)),
      urlSpec.pathSpecification.parser,
      PyPathVariablesUsagesProvider()
    )
}
