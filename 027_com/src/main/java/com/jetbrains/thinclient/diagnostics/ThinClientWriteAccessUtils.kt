/*
 * Decides whether a thin-client user may edit files and tells them in the editor when they may
 * not. Editing is allowed only while the protocol model's readonlyMode property holds no reason.
 * When it holds a reason, checkAndShowEditorHint shows that reason as a hint. The hint carries a
 * hyperlink listener that asks for edit permission. Each reason value maps to its own localized
 * message.
 */
package com.jetbrains.thinclient.diagnostics

import com.intellij.codeInsight.hint.HintManager
import com.intellij.core.CoreBundle
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.project.Project
import com.jetbrains.rd.ide.model.ReadonlyModeReasons
import com.jetbrains.rd.platform.codeWithMe.permissions.PermissionsRequestLevel
import com.jetbrains.rdclient.client.getFrontendProjectSession
import com.jetbrains.rdclient.client.getProtocolModel
import com.jetbrains.thinclient.PlatformFrontendSplitBundle
import com.jetbrains.thinclient.services.ThinClientPermissionInteractionManager
import javax.swing.event.HyperlinkEvent
import javax.swing.event.HyperlinkListener
import org.jetbrains.annotations.Nls

object ThinClientWriteAccessUtils {
  /**
   * This method will show an editor hint if file is read-only.
   *
   * @return true if the file can be edited, false if it is read-only
   */
  fun checkAndShowEditorHint(project: Project, editor: Editor): Boolean {
    if (!canEditFiles(project)) {
      // The reason is read from the model a second time here, and the generic core read-only
      // message is used if that read yields null.
      val message = getReadOnlyMessage(project) ?: CoreBundle.message("editing.read.only.file.hint")
      HintManager.getInstance().showInformationHint(editor, message, getHyperlinkListener())
      return false
    }
    return true
  }

  /**
   * Any non-null readonlyMode value counts as read-only, whatever the reason is.
   */
  internal fun canEditFiles(project: Project) = getProtocolModel(project.getFrontendProjectSession()).readonlyMode.value == null

  @Nls
  internal fun getReadOnlyMessage(project: Project): String? = getProtocolModel(project.getFrontendProjectSession()).readonlyMode.value?.toDescription()

  /**
   * Only ACTIVATED events, which are link clicks, trigger the request; hover enter and exit events
   * are ignored.
   */
  internal fun getHyperlinkListener(): HyperlinkListener = HyperlinkListener {
    if (it.eventType == HyperlinkEvent.EventType.ACTIVATED) {
      ThinClientPermissionInteractionManager.askForPermissions(PermissionsRequestLevel.EDIT_FILES, "EditorHint")
    }
  }

  /**
   * Because this is a when expression over the enum, it must cover every reason, so a new
   * ReadonlyModeReasons value stops compilation until it gets a message here.
   */
  private fun ReadonlyModeReasons.toDescription(): String = when (this) {
    ReadonlyModeReasons.Build -> PlatformFrontendSplitBundle.message("write.access.provider.description.read.only.mode.reason.build")
    ReadonlyModeReasons.LowOverallPerformance -> PlatformFrontendSplitBundle.message("write.access.provider.description.read.only.mode.reason.low.performance")
    ReadonlyModeReasons.TooManyUser -> PlatformFrontendSplitBundle.message("write.access.provider.description.read.only.mode.reason.too.many.users")
  }
}
