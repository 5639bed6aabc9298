// Stand-in for the IDE host: the walk from an element up to a scope, called as a plain function.
@file:JvmName("PsiWalkUpFrom")

package com.intellij.psi.util

import com.intellij.psi.PsiElement

fun walkUp(start: PsiElement, offsetInStart: Int, scope: PsiElement): Iterator<Pair<PsiElement, Int>> = start.walkUp(offsetInStart, scope)
