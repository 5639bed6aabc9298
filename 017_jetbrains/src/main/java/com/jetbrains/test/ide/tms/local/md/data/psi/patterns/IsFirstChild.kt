package com.jetbrains.test.ide.tms.local.md.data.psi.patterns

import com.intellij.patterns.PatternCondition
import com.intellij.psi.PsiElement
import com.intellij.util.ProcessingContext

/**
 * Marks that element is first child of its parent
 */
object IsFirstChild : PatternCondition<PsiElement>("First child is me"){
    /**
     * An element without a parent, such as a file root, is never accepted.
     */
    override fun accepts(t: PsiElement, context: ProcessingContext?): Boolean {
        return t.parent?.firstChild == t
    }

}
