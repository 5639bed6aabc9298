/*
 * Copies the selected TMS test cases to the clipboard as a TestCasesTransferable. All three
 * callbacks read TMS_SELECTED_TEST_CASES through getTestCasesToCopy, so copy is enabled and
 * visible exactly when that selection is non-empty.
 */
package com.jetbrains.test.ide.tms.view.copypaste

import com.intellij.ide.CopyProvider
import com.intellij.openapi.actionSystem.ActionUpdateThread
import com.intellij.openapi.actionSystem.DataContext
import com.intellij.openapi.ide.CopyPasteManager
import com.jetbrains.test.ide.tms.data.TmsDataKeys
import com.jetbrains.tests.specification.TestCase

internal class TmsElementsCopyProvider : CopyProvider {
  override fun getActionUpdateThread(): ActionUpdateThread {
    return ActionUpdateThread.BGT
  }

  override fun performCopy(dataContext: DataContext) {
    getTestCasesToCopy(dataContext).let {
      // An empty selection leaves the clipboard untouched.
      if (it.isNotEmpty()) {
        CopyPasteManager.getInstance().setContents(TestCasesTransferable(it))
      }
    }
  }

  override fun isCopyEnabled(dataContext: DataContext): Boolean {
    return getTestCasesToCopy(dataContext).isNotEmpty()
  }

  override fun isCopyVisible(dataContext: DataContext): Boolean {
    return getTestCasesToCopy(dataContext).isNotEmpty()
  }

  private fun getTestCasesToCopy(dataContext: DataContext): List<TestCase> {
    // A missing key is treated as an empty selection, which disables and hides copy.
    return dataContext.getData(TmsDataKeys.TMS_SELECTED_TEST_CASES) ?: listOf()
  }
}
