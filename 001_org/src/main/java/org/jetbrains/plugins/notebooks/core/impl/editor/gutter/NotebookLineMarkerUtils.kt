/*
 * Shrinks an element's text range by its last character, e.g. 10..20 becomes 10..19.
 */
package org.jetbrains.plugins.notebooks.core.impl.editor.gutter

import com.intellij.openapi.util.TextRange
import com.intellij.psi.PsiElement

internal fun createCellMarkerTextRange(element: PsiElement) = TextRange(element.textRange.startOffset, element.textRange.endOffset - 1)
