package com.jetbrains.rdserver.ui.feelLuckUi

import com.intellij.openapi.client.ClientAppSession

/** Whether a client's session can be shown modal UI (a drop's dialogs, for one): any session that is still open. */
object ModalUIShowPolicy {
  fun canShowModalUI(session: ClientAppSession): Boolean = !session.isDisposed
}
