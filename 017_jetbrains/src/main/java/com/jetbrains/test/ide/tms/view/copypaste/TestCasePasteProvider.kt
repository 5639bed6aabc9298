/*
 * Pastes copied test cases into an existing file by delegating to the
 * InsertTmsCasesToExistingFileAction action. performPaste builds a new event whose data context
 * answers TMS_COPIED_TEST_CASES from the clipboard and forwards every other key to the original
 * context. isPasteEnabled and the paste both use getCopiedTestCases, which accepts the clipboard
 * contents only as a list of TestCase.
 */
package com.jetbrains.test.ide.tms.view.copypaste

import com.intellij.ide.PasteProvider
import com.intellij.openapi.actionSystem.ActionManager
import com.intellij.openapi.actionSystem.ActionPlaces
import com.intellij.openapi.actionSystem.ActionUpdateThread
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.DataContext
import com.intellij.openapi.editor.actions.PasteAction
import com.jetbrains.test.ide.testgen.actions.InsertTmsCasesToExistingFileAction
import com.jetbrains.test.ide.tms.data.TmsDataKeys
import com.jetbrains.tests.specification.TestCase

class TestCasePasteProvider : PasteProvider {
  override fun getActionUpdateThread(): ActionUpdateThread {
    return ActionUpdateThread.BGT
  }

  override fun performPaste(dataContext: DataContext) {
    // If no action is registered under this id, getAction returns null and the paste does nothing.
    ActionManager.getInstance()
      .getAction("InsertTmsCasesToExistingFileAction")
      ?.actionPerformed(
        AnActionEvent.createFromDataContext(
          ActionPlaces.EDITOR_TAB,
          null
        ) { dataId ->
          if (TmsDataKeys.TMS_COPIED_TEST_CASES.`is`(dataId)) {
            // The copied cases are resolved from the clipboard only when the delegated action asks
            // for this key.
            getCopiedTestCases(dataContext)
          } else {
            dataContext.getData(dataId)
          }
        }
      )
  }

  override fun isPastePossible(dataContext: DataContext): Boolean {
    // This always returns true; whether a paste is actually allowed is decided in isPasteEnabled.
    return true
  }

  override fun isPasteEnabled(dataContext: DataContext): Boolean {
    return getCopiedTestCases(dataContext) != null &&
           InsertTmsCasesToExistingFileAction.isSupportedForCurrentContextLanguage(dataContext)
  }

  private fun getCopiedTestCases(dataContext: DataContext): List<*>? {
    // With no transferable provider, or no produced transferable, there is nothing to paste.
    val provider = PasteAction.TRANSFERABLE_PROVIDER.getData(dataContext) ?: return null
    val transferable = provider.produce() ?: return null

    try {
      val contents = transferable.getTransferData(TestCasesTransferable.testCasesFlavor)
      // An empty list also passes, because all() is true when there are no elements.
      if (contents is List<*> && contents.all { it is TestCase }) {
        return contents
      }
    } catch (e: Exception) {}

    return null
  }
}
