/*
 * Exposes one Django route as a URL target. Schemes, authorities, path and icon are fixed at
 * construction. HTTP methods, documentation and navigation are read through smart pointers, so
 * they follow the current PSI and give empty or null once a pointer stops resolving. Equality and
 * hashing use only the URL parts and methods.
 */
package com.jetbrains.python.endpoints

import com.intellij.microservices.url.Authority
import com.intellij.microservices.url.UrlPath
import com.intellij.microservices.url.UrlTargetInfo
import com.intellij.psi.PsiElement
import com.intellij.psi.SmartPsiElementPointer
import com.jetbrains.django.endpoints.DjangoEndpointSpecification
import com.jetbrains.python.psi.PyFunction
import com.jetbrains.python.psi.PyReferenceExpression
import java.util.Locale
import javax.swing.Icon

class DjangoUrlTargetInfo(
  override val schemes: List<String>,
  override val authorities: List<Authority>,
  override val path: UrlPath,
  override val icon: Icon,
  private val viewFunction: SmartPsiElementPointer<PyFunction>,
  private val viewReference: SmartPsiElementPointer<PyReferenceExpression>,
) : UrlTargetInfo {
  /**
   * Recomputed on each read: a view named get becomes GET and, if it is in the supported set,
   * yields {GET}; other names fall back to methods extracted from a function-based view.
   */
  override val methods: Set<String>
    get() {
      val pyFunction = viewFunction.element ?: return emptySet()
      val functionName = pyFunction.name?.uppercase(Locale.ROOT) ?: return emptySet()

      return if (functionName in DjangoEndpointSpecification.supportedHttpMethodsInClassMembers) {
        setOf(functionName)
      }
      else {
        DjangoEndpointSpecification.extractHttpMethodsFromFunctionBasedView(pyFunction)
      }
    }

  override val documentationPsiElement: PsiElement?
    get() = viewFunction.element

  override fun resolveToPsiElement(): PsiElement? {
    // Navigates to the referencing expression, not the function, and only while that expression is
    // valid.
    return if (viewReference.element?.isValid == true) viewReference.element else null
  }

  override fun equals(other: Any?): Boolean {
    if (this === other) return true
    if (javaClass != other?.javaClass) return false

    other as DjangoUrlTargetInfo

    if (schemes != other.schemes) return false
    if (authorities != other.authorities) return false
    if (path != other.path) return false
    if (methods != other.methods) return false

    return true
  }

  override fun hashCode(): Int {
    var result = schemes.hashCode()
    result = 31 * result + authorities.hashCode()
    result = 31 * result + path.hashCode()
    result = 31 * result + methods.hashCode()
    return result
  }
}
