package com.jetbrains.thinclient.link

import com.intellij.openapi.application.EDT
import com.intellij.openapi.application.ModalityState
import com.intellij.openapi.application.asContextElement
import com.intellij.platform.frontend.split.connection.ConnectionCode
import com.intellij.platform.frontend.split.connection.exception.UnableToConnectException
import com.intellij.platform.frontend.split.connection.state.ClientConnectionStateService
import com.intellij.platform.frontend.split.connection.ui.ControllerConnectionNotifications
import com.intellij.platform.split.connection.comms.state.ConnectionStateKind
import com.intellij.platform.split.connection.impl.ConnectionFlowService
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.jetbrains.annotations.ApiStatus

/**
 * Facade over the split connection services.
 */
@ApiStatus.Internal
object LinkConnectionUtil {
  /** Current connection state — [ConnectionStateKind]. */
  suspend fun getConnectionState(): ConnectionStateKind =
    ClientConnectionStateService.getInstance().state.get()

  /** Reports an unexpected error by setting the terminal connection state. */
  suspend fun reportUnexpectedError(message: String) {
    // The state service takes the code's numeric value. Every message reported here shares the
    // UNEXPECTED_ERROR code.
    ClientConnectionStateService.setTerminalState(
      ConnectionCode.UNEXPECTED_ERROR.value,
      message,
    )
  }

  /** Returns true if [e] is an [UnableToConnectException]. */
  fun isUnableToConnectError(e: Throwable): Boolean =
    e is UnableToConnectException

  /** Returns true if [e] is the special "other controller launched" variant. */
  fun isOtherControllerLaunched(e: Throwable): Boolean =
    e is UnableToConnectException &&
    e.connectionCode == ConnectionCode.OTHER_CONTROLLER_LAUNCHED

  /** Shows the dialog that tells the user another controller has taken over. */
  suspend fun showOtherControllerConnectedDialog(onClose: () -> Unit) {
    // The dialog must be shown on the EDT, and ModalityState.any() lets it appear even while
    // another modal dialog is open instead of waiting for that dialog to close.
    withContext(Dispatchers.EDT + ModalityState.any().asContextElement()) {
      // onClose runs when the user dismisses the dialog, not when this function returns.
      ControllerConnectionNotifications.showOtherControllerConnectedDialog(
        onDismiss = onClose,
      )
    }
  }

  /** Flow that emits when the host is about to restart. */
  fun hostRestartEvent(): kotlinx.coroutines.flow.Flow<Unit> =
    ConnectionFlowService.getInstance().hostWillRestart
}
