/*
 * Action that inserts TMS test cases into the file in the current context. It is enabled and
 * visible only when an insert provider exists for the file's language and TMS data is available.
 * When run, it takes cases copied into the data context or lets the user pick them. It then
 * expands shared-step references and passes the cases to that provider.
 */
package com.jetbrains.test.ide.testgen.actions

import com.intellij.openapi.actionSystem.ActionUpdateThread
import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.CommonDataKeys
import com.intellij.openapi.actionSystem.DataContext
import com.jetbrains.test.ide.TmsBundle
import com.jetbrains.test.ide.testgen.providers.LanguageBasedTestCaseInsertProvider
import com.jetbrains.test.ide.testgen.ui.TestCaseSelector
import com.jetbrains.test.ide.tms.data.TmsDataKeys
import com.jetbrains.test.ide.tms.view.elements.unfoldSharedStepsReferences

class InsertTmsCasesToExistingFileAction : AnAction(TmsBundle.message("action.InsertTmsCasesToExistingFileAction.text")) {
    /**
     * Because update runs on a background thread, the provider lookup and data check run off the
     * UI thread.
     */
    override fun getActionUpdateThread(): ActionUpdateThread = ActionUpdateThread.BGT

    override fun update(e: AnActionEvent) {
        val presentation = e.presentation
        val dataContext = e.dataContext
        presentation.isEnabledAndVisible = isSupportedForCurrentContextLanguage(dataContext)
    }

    override fun actionPerformed(e: AnActionEvent) {
        val dataContext = e.dataContext
        CommonDataKeys.PSI_FILE.getData(dataContext) ?: return
        val project = CommonDataKeys.PROJECT.getData(dataContext) ?: return
        // Copied cases take priority; the selector opens only when the context holds none, and the
        // pair's second element is the chosen list.
        val selectedCases = dataContext.getData(TmsDataKeys.TMS_COPIED_TEST_CASES) ?: TestCaseSelector.selectTmsTestCases(project).second
        // Covers both a cancelled selection (null) and an empty one.
        if (selectedCases.isNullOrEmpty()) {
            return
        }
        selectedCases.forEach { it.unfoldSharedStepsReferences(project) }
        // If no provider is found for the language, nothing is inserted.
        getInsertProvider(dataContext)?.insert(selectedCases, dataContext)
    }

    companion object {
        fun isSupportedForCurrentContextLanguage(dataContext: DataContext): Boolean {
            return getInsertProvider(dataContext) != null && TestCaseSelector.isTmsDataAvailable()
        }

        private fun getInsertProvider(dataContext: DataContext): LanguageBasedTestCaseInsertProvider? {
            val language = CommonDataKeys.PSI_FILE.getData(dataContext)?.language ?: return null
            // When several providers are registered for a language, the first one is used.
            return LanguageBasedTestCaseInsertProvider.EP_NAME.allForLanguage(language).firstOrNull()
        }
    }
}
