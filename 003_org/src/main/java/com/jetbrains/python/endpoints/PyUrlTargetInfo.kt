/*
 * Describes a route decorator as a URL target. It holds only a smart pointer to the decorator, so
 * each member resolves the pointer again and gives an empty set or null once it no longer
 * resolves.
 */
package com.jetbrains.python.endpoints

import com.intellij.microservices.url.Authority
import com.intellij.microservices.url.UrlPath
import com.intellij.microservices.url.UrlTargetInfo
import com.intellij.psi.PsiElement
import com.intellij.psi.SmartPsiElementPointer
import com.jetbrains.python.psi.PyDecorator
import javax.swing.Icon

/** The URL target of a route decorator: its methods are the ones the framework reads from the decorator. */
class PyUrlTargetInfo(
  override val schemes: List<String>,
  override val authorities: List<Authority>,
  override val path: UrlPath,
  override val icon: Icon,
  private val decorator: SmartPsiElementPointer<PyDecorator>,
  private val endpointSpec: PyDecoratorBasedEndpointSpecification,
) : UrlTargetInfo {
  /**
   * Returns the HTTP methods the endpoint spec reads from the decorator, with duplicates collapsed
   * into a set.
   */
  override val methods: Set<String>
    get() = decorator.element?.let { endpointSpec.httpMethodsForDecorator(it).toSet() } ?: emptySet()

  override val documentationPsiElement: PsiElement?
    get() = decorator.element?.target

  /**
   * Returns the decorator only while the pointer resolves and the element is still valid.
   */
  override fun resolveToPsiElement(): PsiElement? = decorator.element?.takeIf { it.isValid }
}
