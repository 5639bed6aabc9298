/*
 * Opens TMS element virtual files in a custom editor placed ahead of the default one. Test run
 * files get a TestRunElementEditor and also queue a background refresh of that run's data. Any
 * other element file gets the plain base editor.
 */
package com.jetbrains.test.ide.tms.editors

import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.application.ModalityState
import com.intellij.openapi.fileEditor.FileEditor
import com.intellij.openapi.fileEditor.FileEditorPolicy
import com.intellij.openapi.fileEditor.FileEditorProvider
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile
import com.jetbrains.test.ide.tms.data.tasks.RefreshTmsTestRunDataBackgroundTask
import com.jetbrains.test.ide.tms.data.tasks.launch
import com.jetbrains.test.ide.tms.vfs.TestRunVirtualFile
import com.jetbrains.test.ide.tms.vfs.TmsElementVirtualFile

class TmsElementEditorProvider : FileEditorProvider {
  override fun accept(project: Project, file: VirtualFile): Boolean = file is TmsElementVirtualFile<*>

  /**
   * The cast holds because accept admits only TmsElementVirtualFile instances.
   */
  override fun createEditor(project: Project, file: VirtualFile): FileEditor = with(file as TmsElementVirtualFile<*>) {
    when (this) {
      // Test run data is reloaded in the background once its editor is opened
      is TestRunVirtualFile -> TestRunElementEditor(project, this).also { editor ->
        val state = ModalityState.defaultModalityState()
        // The refresh is launched later on the UI queue with the default modality, after
        // createEditor has returned the editor it is given.
        ApplicationManager.getApplication().invokeLater({ RefreshTmsTestRunDataBackgroundTask(project, editor, null).launch() }, state)
      }
      else -> TmsElementEditor(project, this)
    }
  }

  override fun getPolicy(): FileEditorPolicy = FileEditorPolicy.PLACE_BEFORE_DEFAULT_EDITOR
  override fun getEditorTypeId(): String = "TMS.Element.Editor"
}
