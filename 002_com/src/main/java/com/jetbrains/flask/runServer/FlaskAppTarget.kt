/*
 * Pairs an app name and auto-detect flag with a smart pointer to its Python element, so element
 * turns null once that element is gone.
 */
package com.jetbrains.flask.runServer

import com.intellij.psi.SmartPointerManager
import com.jetbrains.python.psi.PyTypedElement

class FlaskAppTarget(val autoDetectable: Boolean, @Suppress("MemberVisibilityCanPrivate") val name: String, element: PyTypedElement) {
  private val elementRef = SmartPointerManager.createPointer<PyTypedElement>(element)

  val element: PyTypedElement? get() = elementRef.element

}
