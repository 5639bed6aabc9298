/*
 * Shows rsync output read-only in a text area, under a label saying a connection error occurred.
 * The dialog offers OK, plus a help button when there is help to show.
 */
package com.jetbrains.plugins.remotesdk.target.ssh.target

import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.DialogWrapper
import com.intellij.ui.dsl.builder.LabelPosition
import com.intellij.ui.dsl.builder.panel
import com.jetbrains.plugins.remotesdk.RemoteSdkBundle
import javax.swing.Action
import javax.swing.JComponent
import javax.swing.JTextArea

internal class RsyncOutputDialog(project: Project?, private val rsyncOutput: String?) : DialogWrapper(project, true) {
  init {
    title = RemoteSdkBundle.message("ssh.target.rsync.error.dialog.title")
    // init() builds the dialog through createCenterPanel, so it runs here after the title is set
    // and the output is stored.
    init()
  }

  override fun createCenterPanel(): JComponent {
    return panel {
           row {
             cell(JTextArea()).applyToComponent {
               isEditable = false
               rsyncOutput?.let {
                 text = it
               }
             }.label(RemoteSdkBundle.message("ssh.target.label.connection.error.has.occurred"), LabelPosition.TOP)
           }
         }
  }

  override fun createActions(): Array<Action> {
    // The help button is dropped only when help is still the default action and no help id is set,
    // because it would have nothing to open.
    return if (helpAction === myHelpAction && helpId == null) {
      arrayOf(getOKAction())
    }
    else {
      arrayOf(getOKAction(), helpAction)
    }
  }

}
