/*
 * When a key decodes and the popup action becomes null, this hides the hint and clears the current
 * question action.
 */
package com.jetbrains.rdserver.codeInsight

import com.intellij.ui.LightweightHint
import com.jetbrains.rd.ide.model.PopupActionModel

private class ShowQuestionHintLambda2(
  private val hint: LightweightHint,
  private val guestHintManager: GuestHintManager
) : (PopupActionModel?) -> Unit {
  override fun invoke(it: PopupActionModel?) {
    if (BackendCtrlClickHost.decodeKey() != null) {
      // A new popup action keeps the current state untouched
      if (it != null) {
        return
      }
      hint.hide(false)
      guestHintManager.currentQuestionAction = null
    }

    // This is skipped on the early return; otherwise it is cleared even when no key decodes.
    guestHintManager.currentPopupActionProperty = null
  }
}
