package com.jetbrains

import com.intellij.openapi.ui.TextFieldWithBrowseButton
import com.intellij.psi.PsiElement
import com.jetbrains.extenstions.ContextAnchor

/**
 * A field for the qualified name of a Python symbol, looked up through [contextAnchor]; [filter] tells which symbols
 * the field accepts (all when null).
 */
class PySymbolFieldWithBrowseButton(val contextAnchor: ContextAnchor, val filter: ((PsiElement) -> Boolean)? = null) : TextFieldWithBrowseButton()
