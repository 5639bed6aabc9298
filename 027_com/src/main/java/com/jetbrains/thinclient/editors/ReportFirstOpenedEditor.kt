/*
 * Reports the first opened text editor to the hot start-up measurer once its content has loaded.
 */
package com.jetbrains.thinclient.editors

import com.intellij.openapi.fileEditor.impl.text.TextEditorImpl
import com.intellij.openapi.fileEditor.impl.text.performWhenLoaded
import com.intellij.platform.ide.diagnostic.startUpPerformanceReporter.FUSProjectHotStartUpMeasurer

internal fun reportFirstOpenedEditor(textEditor: TextEditorImpl) {
  performWhenLoaded(textEditor) {
    // Editors without a project are skipped and never reported.
    val targetProject = textEditor.editor.project ?: return@performWhenLoaded
    FUSProjectHotStartUpMeasurer.firstOpenedEditor(textEditor.file, targetProject, textEditor)
  }
}
