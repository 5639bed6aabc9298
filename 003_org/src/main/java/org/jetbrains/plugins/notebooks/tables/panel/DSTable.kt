/*
 * Contract that the content manager drives for one notebook data table: it takes expressions and
 * viewer data, can be sized and given data providers, and exposes its Swing component and the
 * Disposable that owns it.
 */
package org.jetbrains.plugins.notebooks.tables.panel

import com.intellij.openapi.Disposable
import com.intellij.openapi.actionSystem.DataProvider
import org.jetbrains.plugins.notebooks.tables.api.DSTableViewer
import javax.swing.JComponent

interface DSTable {
  fun showExpression(commandText: String)
  fun updateData(commandText: String, viewer: DSTableViewer)
  fun adjustTableDimensions()
  fun showEvalExpressionPanel(enable: Boolean)
  fun setVisibleRowCount(v: Int)
  fun addDataProvider(dataProvider: DataProvider)

  fun getViewer(): DSTableViewer?
  fun getComponent(): JComponent
  fun getDisposable(): Disposable
}
