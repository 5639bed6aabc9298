// Stand-in for the IDE host: Kotlin helpers over a PSI tree.
package com.intellij.psi.util

import com.intellij.psi.PsiElement

val PsiElement.elementType get() = node?.elementType

/** The element and every element below it, parents before children. */
fun PsiElement.descendants(): Sequence<PsiElement> = sequence {
  yield(this@descendants)
  var child = firstChild
  while (child != null) {
    yieldAll(child.descendants())
    child = child.nextSibling
  }
}

fun PsiElement.descendants(childrenFirst: Boolean): Sequence<PsiElement> =
  if (!childrenFirst) descendants()
  else sequence {
    var child = firstChild
    while (child != null) {
      yieldAll(child.descendants(true))
      child = child.nextSibling
    }
    yield(this@descendants)
  }

inline fun <reified T : PsiElement> PsiElement.descendantsOfType(childrenFirst: Boolean = false): Sequence<T> =
  descendants(childrenFirst).filterIsInstance<T>()
