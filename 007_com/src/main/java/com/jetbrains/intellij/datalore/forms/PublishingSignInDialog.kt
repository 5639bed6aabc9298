/*
 * Shows a sign-in prompt for publishing: a logo, a bold title and a description, with the OK
 * button labelled Continue. A left-side action opens the terms page in the browser and leaves the
 * dialog open.
 */
package com.jetbrains.intellij.datalore.forms

import com.intellij.CommonBundle
import com.intellij.ide.BrowserUtil
import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.DialogWrapper
import com.intellij.ui.components.JBLabel
import com.intellij.ui.layout.panel
import com.jetbrains.intellij.datalore.DataloreBundle
import com.jetbrains.intellij.datalore.api.DataloreViewRequests
import com.jetbrains.intellij.datalore.util.DATALORE_LOGO
import java.awt.event.ActionEvent
import javax.swing.Action
import javax.swing.JComponent

class PublishingSignInDialog(
  project: Project,
  private var myConfirmationToken: String
) : DialogWrapper(project) {
  /**
   * setOKButtonText is called before init(), so the button already has its label when the dialog
   * is built.
   */
  init {
    title = DataloreBundle.message("datalore.publishing.sign_in.title")
    isResizable = false
    setOKButtonText(CommonBundle.getContinueButtonText())
    init()
  }

  /**
   * Left-side actions are placed apart from the OK and cancel buttons at the bottom of the dialog.
   */
  override fun createLeftSideActions(): Array<Action> {
    return arrayOf(TermsAction())
  }

  override fun createCenterPanel(): JComponent {
    val dataloreLogo = JBLabel(DATALORE_LOGO)
    return panel {
      row {
        dataloreLogo()
        cell(isVerticalFlow = true) {
          label(
            DataloreBundle.message("datalore.publishing.sign_in.text.description.title"), bold = true)
          label(
            DataloreBundle.message("datalore.publishing.sign_in.text.description")
          )
        }
      }
    }

  }

  /**
   * doAction only opens the browser; it does not close the dialog or set an exit code.
   */
  private inner class TermsAction : DialogWrapperAction(DataloreBundle.message("datalore.publishing.common_dialog.text.terms")) {
    override fun doAction(e: ActionEvent?) {
      BrowserUtil.browse(DataloreViewRequests.termsUrl)
    }
  }
}
