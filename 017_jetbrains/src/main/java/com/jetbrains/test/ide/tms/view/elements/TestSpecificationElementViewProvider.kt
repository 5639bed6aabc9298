/*
 * Contract for building a test element's editor component and tool window preview.
 */
package com.jetbrains.test.ide.tms.view.elements

import javax.swing.JComponent

interface TestSpecificationElementViewProvider {
  fun editorView(): JComponent
  fun toolWindowPreview(): JComponent
}
