/*
 * Tracks the outcome of a connection attempt and mirrors it into a read-only text component, which
 * starts hidden. reset, setFailed and setSuccess each set the status first and then redraw the
 * panel.
 */
package com.jetbrains.test.ide.tms.settings

import com.intellij.util.ui.JBUI
import com.intellij.util.ui.NamedColorUtil
import com.jetbrains.test.ide.TmsBundle
import javax.swing.text.JTextComponent

internal class TmsConnectionState(private val statusTextPanel: JTextComponent) {
  private enum class Status { NOT_CONNECTED, SUCCESS, FAIL }

  private var status: Status = Status.NOT_CONNECTED
  private var errorMessage: String? = null

  init {
    statusTextPanel.isEditable = false
    statusTextPanel.isVisible = false
  }

  fun reset() {
    status = Status.NOT_CONNECTED
    errorMessage = null
    updateConnectionStatusMessage(false)
  }

  /**
   * A failure is always shown, whatever the caller wants.
   */
  fun setFailed(message: String?) {
    status = Status.FAIL
    errorMessage = message
    updateConnectionStatusMessage(true)
  }

  fun setSuccess(isMessageVisible: Boolean) {
    status = Status.SUCCESS
    errorMessage = null
    updateConnectionStatusMessage(isMessageVisible)
  }

  fun isNotTriedToConnect() = status == Status.NOT_CONNECTED

  private fun updateConnectionStatusMessage(isStatusMessageVisible: Boolean) {
    statusTextPanel.apply {
      isVisible = isStatusMessageVisible
      when (status) {
        Status.NOT_CONNECTED -> {
          // Only the text is cleared; the foreground keeps whatever color the last status set.
          text = null
        }
        Status.SUCCESS -> {
          text = TmsBundle.message("tms.connection.projects.loading.success.message")
          foreground = JBUI.CurrentTheme.Label.foreground()
        }
        Status.FAIL -> {
          text = buildString {
            append(TmsBundle.message("tms.connection.projects.loading.fail.message"))
            // With a message such as "timeout", ". timeout" is appended to the fail text; with
            // null, the fail text stands alone.
            errorMessage?.let { message -> append(". $message") }
          }
          foreground = NamedColorUtil.getErrorForeground()
        }
      }
    }
  }
}
