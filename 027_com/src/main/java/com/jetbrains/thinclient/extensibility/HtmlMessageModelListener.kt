/*
 * Shows HTML messages pushed for a project session and marks every one as remote, unsafe content.
 * `extensionCreated` subscribes to `showMessage` for the extension's lifetime, and each message's
 * place picks the path. Editor messages open an HTML editor with a closable warning banner on top.
 * Balloon messages go to an info dialog whose HTML has the warning injected by
 * `decorateUnsafeHtmlMessage`.
 */
package com.jetbrains.thinclient.extensibility

import com.intellij.openapi.client.ClientProjectSession
import com.intellij.openapi.fileEditor.FileEditorManager
import com.intellij.openapi.fileEditor.impl.HTMLEditorProvider
import com.intellij.openapi.ui.Messages
import com.intellij.openapi.util.NlsSafe
import com.intellij.ui.ColorUtil
import com.intellij.ui.EditorNotificationPanel
import com.intellij.util.ui.JBUI
import com.jetbrains.codeWithMe.model.HtmlMessageModel
import com.jetbrains.codeWithMe.model.HtmlMessagePlace
import com.jetbrains.rd.protocol.SolutionExtListener
import com.jetbrains.rd.ui.RdUiBundle
import com.jetbrains.rd.util.lifetime.Lifetime

internal class HtmlMessageModelListener : SolutionExtListener<HtmlMessageModel> {
  override fun extensionCreated(lifetime: Lifetime, session: ClientProjectSession, model: HtmlMessageModel) {
    model.showMessage.advise(lifetime) {
      when (it.place) {
        HtmlMessagePlace.Editor -> {
          // `openEditor` may return null, in which case no banner is added.
          HTMLEditorProvider.openEditor(session.project, it.title, HTMLEditorProvider.Request.html(it.htmlContent))?.let {
            EditorNotificationPanel(it, null, null, EditorNotificationPanel.Status.Warning).apply {
              // Closing only hides the banner; it stays attached to the editor.
              setCloseAction {
                isVisible = false
              }
              text = RdUiBundle.message("remote.unsafe.content")
              FileEditorManager.getInstance(session.project).addTopComponent(it, this)
            }
          }
        }
        HtmlMessagePlace.Balloon -> {
          // The Balloon place is shown with `Messages.showInfoMessage`, using warning-prefixed
          // HTML.
          Messages.showInfoMessage(session.project, decorateUnsafeHtmlMessage(it.htmlContent), it.title)
        }
      }
    }
  }

  /**
   * Puts the warning header directly after the first opening body tag, matched case-insensitively
   * with any attributes. For example, "<HTML><BODY class=x>Hi" becomes "<HTML><BODY
   * class=x><h3…>Hi". Content without a body tag is wrapped in a new html/body after the warning.
   */
  @NlsSafe
  private fun decorateUnsafeHtmlMessage(htmlContent: String): String {
    @Suppress("CssUnknownTarget")
    val warning = """
      <h3 b style="color:${ColorUtil.toHtmlColor(JBUI.CurrentTheme.Banner.FOREGROUND)}; ">&#9432; ${RdUiBundle.message("remote.unsafe.content")}</b></h3>""".trimIndent()
    // The word boundary stops tags such as "<bodyx>" from matching.
    val bodyOpeningTag = "(?i)<body\\b[^>]*>".toRegex().find(htmlContent)
    return if (bodyOpeningTag != null) {
      // The replaced range is empty, so the warning is inserted and none of the original HTML is
      // removed.
      htmlContent.replaceRange(bodyOpeningTag.range.last + 1, bodyOpeningTag.range.last + 1, warning)
    }
    else "<html><body>$warning$htmlContent</body></html>"
  }
}
