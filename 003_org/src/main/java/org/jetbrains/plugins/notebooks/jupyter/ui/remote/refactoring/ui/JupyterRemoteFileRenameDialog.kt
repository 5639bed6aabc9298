package org.jetbrains.plugins.notebooks.jupyter.ui.remote.refactoring.ui

import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.DialogWrapper
import javax.swing.JComponent
import javax.swing.JTextField
import org.jetbrains.plugins.notebooks.jupyter.JupyterRemoteBundle
import org.jetbrains.plugins.notebooks.jupyter.ui.remote.JupyterRemoteNode

/** Asks a new name for a file or folder of a remote Jupyter server's tree; OK hands the name to [onRename]. */
class JupyterRemoteFileRenameDialog(
  project: Project,
  node: JupyterRemoteNode,
  private val onRename: (String) -> Unit,
) : DialogWrapper(project) {
  private val nameField = JTextField(node.remotePath.nameOrAuthority)

  init {
    title = JupyterRemoteBundle.message("Jupyter.remote.rename.dialog.title")
    init()
  }

  override fun createCenterPanel(): JComponent = nameField

  override fun doOKAction() {
    onRename(nameField.text)
    super.doOKAction()
  }
}
