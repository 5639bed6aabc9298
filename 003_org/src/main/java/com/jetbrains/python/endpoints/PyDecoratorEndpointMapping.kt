package com.jetbrains.python.endpoints

import com.intellij.psi.SmartPsiElementPointer
import com.jetbrains.python.psi.PyDecorator

/** One endpoint of a decorator-based framework: the URL, one of its HTTP methods and the route decorator. */
data class PyDecoratorEndpointMapping(
  val url: String,
  val method: String,
  val pointer: SmartPsiElementPointer<PyDecorator>
)
