/*
 * Contract for parsers, where canParse decides whether parse may build TmsCaseData.
 */
package com.jetbrains.test.ide.casegen.parsers

import com.intellij.psi.PsiElement

interface AutotestParser {
    fun canParse(element: PsiElement): Boolean
    fun parse(element: PsiElement) : TmsCaseData
}
