/*
 * Singleton view provider for elements with nothing to show, returning an empty border-layout
 * panel for both views.
 */
package com.jetbrains.test.ide.tms.view.elements

import com.intellij.util.ui.JBUI.Panels
import com.intellij.util.ui.components.BorderLayoutPanel

object EmptyViewProvider : TestSpecificationElementViewProvider {
  /**
   * Each call builds a new panel.
   */
  override fun editorView(): BorderLayoutPanel {
    return Panels.simplePanel()
  }

  override fun toolWindowPreview(): BorderLayoutPanel {
    return Panels.simplePanel()
  }
}
