/*
 * Callback that ignores its list of data constants: it runs the question action, then clears the
 * popup session's current popup action.
 */
package com.jetbrains.rdserver.codeInsight

import com.intellij.codeInsight.hint.QuestionAction
import com.jetbrains.rd.ide.model.ActionPopupSession
import com.jetbrains.rd.ide.model.RdDataConstant

private class ShowQuestionHintLambda1(
  private val action: QuestionAction,
  private val popupSession: ActionPopupSession
) : (List<RdDataConstant>) -> Unit {
  override fun invoke(it: List<RdDataConstant>) {
    action.execute()
    popupSession.popupAction.set(null)
  }
}
