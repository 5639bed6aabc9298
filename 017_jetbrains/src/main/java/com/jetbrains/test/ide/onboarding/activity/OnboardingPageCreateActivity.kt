/*
 * At project startup, opens a read-only in-memory onboarding page in the editor unless the
 * application setting turns it off. The page is an empty LightVirtualFile whose file type is found
 * by the shared type name. Opening is deferred to the event dispatch thread, and it is skipped in
 * unit-test and headless runs.
 */
package com.jetbrains.test.ide.onboarding.activity

import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.application.ModalityState
import com.intellij.openapi.components.service
import com.intellij.openapi.fileEditor.FileEditorManager
import com.intellij.openapi.fileTypes.FileTypeManager
import com.intellij.openapi.project.Project
import com.intellij.openapi.startup.StartupActivity
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.testFramework.LightVirtualFile
import com.jetbrains.test.ide.TmsBundle
import com.jetbrains.test.ide.onboarding.settings.OnboardingPageSettings

class OnboardingPageCreateActivity : StartupActivity {
    override fun runActivity(project: Project) {
        val settingsState = service<OnboardingPageSettings>()
        // The setting is application-level, so turning it off stops the page for every project.
        if (!settingsState.state.showOnIdeStartup) {
            return
        }
        // Создаем специальный фейковый в памяти файл
        val inMemoryFileName = TmsBundle.message("onboarding.editor.filename")
        val fakeVirtualFile = createInMemoryVirtualFile(inMemoryFileName)

        val application = ApplicationManager.getApplication()
        // Without this check, tests and headless runs would try to open an editor with no UI
        // present.
        if (!application.isUnitTestMode && !application.isHeadlessEnvironment) {
            application.invokeLater(
                {
                    // Открываем нужный файл в редакторе ИДЕ
                    FileEditorManager.getInstance(project).openFile(fakeVirtualFile, false)
                },
                ModalityState.defaultModalityState()
            )
        }
    }

    /**
     * The file has empty content, so what the page shows depends on how its file type is handled.
     */
    private fun createInMemoryVirtualFile(name: String): VirtualFile =
        LightVirtualFile(
            name,
            FileTypeManager.getInstance()
                .findFileTypeByName(ONBOARDING_PAGE_VIRTUAL_FILE_TYPE_NAME),
            ""
        )
}
