// Stand-in for the IDE host: an occurrence of a searched word: the scope searched, the leaf element and the offset in it.
package com.intellij.model.search

import com.intellij.psi.PsiElement

data class LeafOccurrence(val scope: PsiElement, val start: PsiElement, val offsetInStart: Int)
