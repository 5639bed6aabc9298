/*
 * Shows a dialog for an already published notebook that says whether it is public or private, lets
 * the user flip that setting, and offers the notebook's link to open in a browser or copy. A
 * privacy flip runs the service request on a background worker while the dialog's buttons are
 * disabled. When the request returns, the worker stores the new state and refreshes the label and
 * button text. A missing notebook or an invalid token cleans up and closes the dialog with its own
 * exit code. An empty response shows an error balloon and leaves the dialog open.
 */
package com.jetbrains.intellij.datalore.forms

import com.intellij.CommonBundle
import com.intellij.icons.AllIcons
import com.intellij.ide.BrowserUtil
import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.DialogWrapper
import com.intellij.openapi.ui.MessageType
import com.intellij.openapi.ui.popup.JBPopupFactory
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.ui.components.JBLabel
import com.intellij.ui.layout.panel
import com.jetbrains.intellij.datalore.DataloreBundle
import com.jetbrains.intellij.datalore.services.AuthService
import com.jetbrains.intellij.datalore.services.PublishingService
import com.jetbrains.intellij.datalore.util.DATALORE_LOGO
import com.jetbrains.intellij.datalore.util.IconLinkLabel
import com.jetbrains.intellij.datalore.util.NotificationUtil
import com.jetbrains.intellij.datalore.util.copyToClipboard
import com.jetbrains.intellij.datalore.util.cropWithEnding
import com.jetbrains.intellij.datalore.util.trimInMiddle
import com.jetbrains.intellij.datalore.services.PublishingService.PublishedNotebookState
import com.jetbrains.intellij.datalore.api.InvalidTokenException
import com.jetbrains.intellij.datalore.api.NotExistingNotebookException
import com.jetbrains.intellij.datalore.api.NullResponseException
import com.intellij.util.concurrency.SwingWorker
import com.intellij.util.ui.UIUtil
import org.apache.http.impl.client.HttpClients
import javax.swing.Action
import javax.swing.JButton
import javax.swing.JComponent
import javax.swing.JPanel

class PublishingShareSettingsDialog(
  private val myProject: Project,
  private val myNotebook: VirtualFile,
  private var myState: PublishedNotebookState
) : DialogWrapper(myProject, false) {
  companion object {
    /**
     * These codes differ from DialogWrapper's OK (0) and cancel (1) exit codes, which lets a
     * caller tell why the dialog closed.
     */
    const val NOTEBOOK_DOESNT_EXIST_EXIT_CODE = 2
    const val INVALID_TOKEN_EXIT_CODE = 3
  }

  private val myPublishingService: PublishingService = PublishingService.getInstance(myProject)
  private val myAuthService: AuthService = AuthService.getInstance()
  private val myPrivacyLabel = JBLabel()
  private val myChangePrivacyButton = JButton()
  /**
   * The dialog owns this client and reuses it for every privacy request; dispose closes it.
   */
  private val myClient = HttpClients.createDefault()

  init {
    title = DataloreBundle.message("datalore.publishing.manage_access_rights.dialog.title")
    isResizable = false
    // Must run before init(), because init() builds the center panel, and the label and button
    // need their text by then.
    updatePrivacyText()
    initButtons()
    init()
  }

  private fun initButtons() {
    setOKButtonText(CommonBundle.getCloseButtonText())
    myChangePrivacyButton.addActionListener {
      changePrivacy()
    }
  }

  /**
   * Requests the opposite of the current visibility, so a public notebook becomes private and the
   * reverse; the stored state changes only once the worker has a result.
   */
  private fun changePrivacy() {
    disableActions()
    val worker = object : SwingWorker<PublishedNotebookState>() {
      // Runs off the UI thread; each failure hands its handling back to the UI thread and falls
      // through to return null.
      override fun construct(): PublishedNotebookState? {
        try {
          return myPublishingService
            .updatePrivacy(
              myNotebook, !myState.public, myClient)
        }
        catch (e: NotExistingNotebookException) {
          UIUtil.invokeLaterIfNeeded {
            onNotebookDoesntExist()
          }
        }
        catch (e: InvalidTokenException) {
          UIUtil.invokeLaterIfNeeded {
            onInvalidToken()
          }
        }
        catch (e: NullResponseException) {
          UIUtil.invokeLaterIfNeeded {
            onNullResponseException()
          }
        }
        // A null result tells finished() that no new state arrived.
        return null
      }

      // Runs on the UI thread; with a null result the old state and text are kept, but the actions
      // are still re-enabled.
      override fun finished() {
        get()?.also {
          myState = it
          updatePrivacyText()
        }
        enableActions()
      }
    }
    worker.start()
  }

  private fun updatePrivacyText() {
    myPrivacyLabel.text = if (myState.public)
      DataloreBundle.message("datalore.publishing.manage_access_rights.dialog.text.privacy.public")
    else
      DataloreBundle.message("datalore.publishing.manage_access_rights.dialog.text.privacy.private")

    myChangePrivacyButton.text = if (myState.public)
      DataloreBundle.message("datalore.publishing.manage_access_rights.dialog.button.privacy.unshare")
    else
      DataloreBundle.message("datalore.publishing.manage_access_rights.dialog.button.privacy.share")
  }

  /**
   * The notebook is gone on the server, so its local state is dropped and a notification is raised
   * before the dialog closes.
   */
  private fun onNotebookDoesntExist() {
    myPublishingService.removeNotebookState(myNotebook)
    myPublishingService.fireNotebookDeletedNotification(myNotebook, DataloreBundle.message(
      "datalore.publishing.manage_access_rights.notification.error.title",
      trimInMiddle(myNotebook, 23))
    )
    close(NOTEBOOK_DOESNT_EXIST_EXIT_CODE)
  }

  /**
   * The user is signed out of publishing after the notification, so later requests need a fresh
   * sign-in.
   */
  private fun onInvalidToken() {
    myAuthService.fireInvalidTokenNotification(myProject)
    myAuthService.publishingSignOut()
    close(INVALID_TOKEN_EXIT_CODE)
  }

  /**
   * Unlike the other failures, this one keeps the dialog open so the user can retry; the balloon
   * fades out after 5000 ms.
   */
  private fun onNullResponseException() {
    val factory = JBPopupFactory.getInstance()
    val panel = JPanel().apply {
      background = MessageType.ERROR.popupBackground
      add(JBLabel(DataloreBundle.message("datalore.publishing.manage_access_rights.popup.privacy_update_error")))
    }
    val builder = factory.createBalloonBuilder(panel).setFadeoutTime(5000)
    builder.setFillColor(MessageType.ERROR.popupBackground).createBalloon().showInCenterOf(myChangePrivacyButton)
  }

  /**
   * Both actions are locked while a request runs, so a second toggle or a close cannot start
   * mid-request.
   */
  private fun disableActions() {
    myChangePrivacyButton.isEnabled = false
    isOKActionEnabled = false
  }

  private fun enableActions() {
    myChangePrivacyButton.isEnabled = true
    isOKActionEnabled = true
  }

  /**
   * Closes the shared HTTP client before the base class disposes the dialog.
   */
  override fun dispose() {
    myClient.close()
    super.dispose()
  }

  override fun createCenterPanel(): JComponent {
    val dataloreLogo = JBLabel(DATALORE_LOGO)
    val copyIcon = IconLinkLabel<String>()
    copyIcon.setIcon(AllIcons.Actions.Copy)
    // The listener reads myState when clicked, so it copies the link from the latest state.
    copyIcon.setListener({ _, _ ->
                           copyToClipboard(myState.link)
                           NotificationUtil.fireOkNotification(
                             myProject,
                             DataloreBundle.message("datalore.publishing.common_dialog.notification.copied")
                           )
                         }, null)
    val privacyPanel = JPanel()
    privacyPanel.add(myPrivacyLabel)
    privacyPanel.add(myChangePrivacyButton)
    val linkPanel = JPanel()
    // The label shows a cropped form of the link, but a click opens the full link.
    val link = com.intellij.ui.components.Link(cropWithEnding(myState.link)) { BrowserUtil.browse(myState.link) }
    link.isFocusable = true
    linkPanel.add(link)
    linkPanel.add(copyIcon)
    return panel {
      row {
        dataloreLogo()
        cell(isVerticalFlow = true) {
          label(
            DataloreBundle.message("datalore.publishing.manage_access_rights.dialog.text.title"), bold = true)
          label(
            DataloreBundle.message("datalore.publishing.manage_access_rights.dialog.text.description"))
          privacyPanel()
          linkPanel()
        }
      }
    }
  }


  /**
   * Only the OK action, labelled Close in initButtons, is offered, so the dialog has no cancel
   * button.
   */
  override fun createActions(): Array<Action> = arrayOf(okAction)
}
