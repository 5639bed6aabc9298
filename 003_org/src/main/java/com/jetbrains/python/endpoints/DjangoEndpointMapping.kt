/*
 * Records one Django route: URL, HTTP method, and smart pointers to its view function and
 * referencing expression.
 */
package com.jetbrains.python.endpoints

import com.intellij.psi.SmartPsiElementPointer
import com.jetbrains.python.psi.PyFunction
import com.jetbrains.python.psi.PyReferenceExpression

data class DjangoEndpointMapping(
  val url: String,
  val httpMethod: String,
  val viewFunction: SmartPsiElementPointer<PyFunction>,
  val viewReference: SmartPsiElementPointer<PyReferenceExpression>
) {
  override fun toString(): String {
    // Shows null text when the reference pointer no longer resolves.
    return "[url = $url, method = $httpMethod, viewRef = ${viewReference.element?.text}]"
  }
}
