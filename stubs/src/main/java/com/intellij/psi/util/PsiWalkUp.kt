// Stand-in for the IDE host: walks from an element up to a scope, giving each element with the offset in it.
@file:JvmName("PsiWalkUp")

package com.intellij.psi.util

import com.intellij.psi.PsiElement

/** The element and its ancestors up to the scope (inclusive), each with the offset translated into it. */
fun PsiElement.walkUp(offsetInElement: Int, scope: PsiElement): Iterator<Pair<PsiElement, Int>> = iterator {
  var element: PsiElement? = this@walkUp
  var offset = offsetInElement
  while (element != null) {
    yield(element to offset)
    if (element == scope) break
    offset += element.startOffsetInParent
    element = element.parent
  }
}
