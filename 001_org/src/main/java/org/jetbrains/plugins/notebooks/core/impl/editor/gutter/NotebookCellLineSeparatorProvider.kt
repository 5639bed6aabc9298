/*
 * Adapts the application-wide cell line separator service to the line marker provider interface,
 * forwarding each element to it unchanged.
 */
package org.jetbrains.plugins.notebooks.core.impl.editor.gutter

import com.intellij.codeInsight.daemon.LineMarkerInfo
import com.intellij.codeInsight.daemon.LineMarkerProvider
import com.intellij.psi.PsiElement

class NotebookCellLineSeparatorProvider : LineMarkerProvider {
  private val delegate = NotebookCellLineSeparatorService.getInstance()
  override fun getLineMarkerInfo(element: PsiElement): LineMarkerInfo<*>? = delegate.getLineMarkerInfo(element)
}
