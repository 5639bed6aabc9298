// Stand-in for the IDE host: the offsets of a PSI element in its file.
@file:JvmName("PsiElementOffsets")

package com.intellij.refactoring.suggested

import com.intellij.psi.PsiElement

val PsiElement.startOffset: Int
  get() = textRange.startOffset

val PsiElement.endOffset: Int
  get() = textRange.endOffset
