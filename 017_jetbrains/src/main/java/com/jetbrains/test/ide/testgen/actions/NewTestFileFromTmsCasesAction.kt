/*
 * Adds a "new test" action that creates a file from a template filled with test cases selected
 * from a test-management connection. isAvailable decides whether the action is enabled.
 * buildDialog offers one file kind per root language that has a test-case insert provider.
 * createFileFromTemplate reads the focused data context and takes the selected cases from it, or
 * asks the user through TestCaseSelector when none are selected. It then resolves a language,
 * hands the cases to that language's TestFileFactory, and finally opens the new file or starts its
 * live template.
 */
package com.jetbrains.test.ide.testgen.actions

import com.intellij.icons.AllIcons
import com.intellij.ide.DataManager
import com.intellij.ide.actions.CreateFileFromTemplateAction
import com.intellij.ide.actions.CreateFileFromTemplateDialog
import com.intellij.ide.fileTemplates.FileTemplate
import com.intellij.ide.fileTemplates.actions.CreateFromTemplateActionBase
import com.intellij.lang.Language
import com.intellij.lang.LanguageUtil
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.CommonDataKeys
import com.intellij.openapi.actionSystem.DataContext
import com.intellij.openapi.actionSystem.LangDataKeys
import com.intellij.openapi.actionSystem.PlatformDataKeys
import com.intellij.openapi.fileEditor.FileEditorManager
import com.intellij.openapi.project.Project
import com.intellij.openapi.roots.ProjectRootManager
import com.intellij.psi.PsiDirectory
import com.intellij.psi.PsiFile
import com.intellij.psi.SmartPointerManager
import com.jetbrains.test.ide.TestManagementIcons
import com.jetbrains.test.ide.TmsBundle
import com.jetbrains.test.ide.testgen.providers.LanguageBasedTestCaseInsertProvider
import com.jetbrains.test.ide.testgen.ui.TestCaseSelector
import com.jetbrains.test.ide.tms.data.TmsDataKeys
import com.jetbrains.test.ide.tms.view.defaultConnection
import com.jetbrains.test.ide.tms.view.elements.unfoldSharedStepsReferences

class NewTestFileFromTmsCasesAction : CreateFileFromTemplateAction(
    TmsBundle.message("action.new.test.from.test.cases.text"),
    TmsBundle.message("action.creates.unit.test.with.test.cases.from.tms.description"),
    TestManagementIcons.NewUnitTestFromTestCases
) {

    /**
     * Returning false means the base class does not wrap createFileFromTemplate in a write action,
     * where that method blocks on the focus context and may show the test-case selector.
     */
    override fun startInWriteAction(): Boolean = false

    override fun update(e: AnActionEvent) {
        super.update(e)
        // When super hides or disables the action, it is made visible again, so it shows greyed
        // out instead of vanishing.
        if (!e.presentation.isEnabledAndVisible) {
            e.presentation.isVisible = true
        }
    }

    override fun isAvailable(dataContext: DataContext): Boolean {
        return when {
            !super.isAvailable(dataContext) -> false
            !TestCaseSelector.isTmsDataAvailable() -> false
            // With no connection ID in the context, as when invoked from a project tree, the
            // action is enabled only if some directory of the IDE view lies in test sources; a
            // missing view or project gives false.
            dataContext.getData(TmsDataKeys.TMS_CONNECTION_ID) == null ->
                dataContext.getData(LangDataKeys.IDE_VIEW)?.let { view ->
                    dataContext.getData(PlatformDataKeys.PROJECT)?.let { project ->
                        with(ProjectRootManager.getInstance(project).fileIndex) {
                            view.directories.any { isInTestSourceContent(it.virtualFile) }
                        }
                    }
                } ?: false
            else -> {
                val selectedTestCases = dataContext.getData(TmsDataKeys.TMS_SELECTED_TEST_CASES)
                val connectionId = dataContext.getData(TmsDataKeys.TMS_CONNECTION_ID)
                // A context from the default connection is rejected even when test cases are
                // selected; otherwise at least one selected case is required.
                connectionId?.connectionId != defaultConnection.id
                    && selectedTestCases != null && selectedTestCases.isNotEmpty()
            }
        }
    }

    /**
     * toString on a null template name or directory yields the text "null" in the command name.
     */
    override fun getActionName(directory: PsiDirectory?, newName: String, templateName: String?): String =
        TmsBundle.message("command.name.create.test.named.as.in", templateName.toString(), newName, directory.toString())

    override fun buildDialog(project: Project, directory: PsiDirectory, builder: CreateFileFromTemplateDialog.Builder) {
        builder.setTitle(TmsBundle.message("dialog.title.new.test"))

        // Only root languages (no base language) are considered, in LanguageUtil order, and only
        // those with a registered insert provider remain.
        val supportedProviders = Language.getRegisteredLanguages()
            .filter { it.baseLanguage == null }
            .sortedWith(LanguageUtil.LANGUAGE_COMPARATOR)
            .associateWith { LanguageBasedTestCaseInsertProvider.EP_NAME.forLanguage(it) }
            .filterValues { it != null }

        for ((language, provider) in supportedProviders) {
            // The filterValues step above leaves only non-null providers, so !! holds here.
            builder.addKind(language.displayName, AllIcons.FileTypes.Text, provider!!.templateName)
        }
    }

    override fun createFileFromTemplate(name: String?, template: FileTemplate, dir: PsiDirectory): PsiFile? {
        // Waits at most 1000 ms for the focused context and gives up with null if none arrives.
        val context = with(DataManager.getInstance().dataContextFromFocusAsync) {
            blockingGet(1000)
        } ?: return null
        // Cases already selected in the context are paired with that context's metadata
        // description; otherwise the user is asked to pick cases.
        val (metadataDescription, availableCases) =
            context.getData(TmsDataKeys.TMS_SELECTED_TEST_CASES)?.let { selectedTestCases ->
                context.getData(TmsDataKeys.TMS_METADATA_DESCRIPTION) to selectedTestCases
            }
                ?: TestCaseSelector.selectTmsTestCases(dir.project)

        val project = dir.project
        // The language comes from the template's extension first, then from the context, then from
        // the target directory.
        val selectedLanguage = template.language
            ?: context.getData(CommonDataKeys.LANGUAGE)
            ?: dir.language

        val factory = TestFileFactory.factories.forLanguage(selectedLanguage) ?: return null

        // Runs on every case before the factory receives the list.
        availableCases.forEach { it.unfoldSharedStepsReferences(project) }

        val fileElement = factory.createFileFromTestCases(
            name,
            template,
            dir,
            availableCases,
            metadataDescription
        )

        val file = fileElement?.containingFile ?: return null
        val virtualFile = file.virtualFile ?: return null
        // A smart pointer keeps the returned element current if the live template or editor
        // changes the file's PSI; pointer.element is null if the file no longer exists.
        val pointer = SmartPointerManager.getInstance(project).createSmartPsiElementPointer(file)

        if (template.isLiveTemplateEnabled) {
            CreateFromTemplateActionBase.startLiveTemplate(file, mapOf())
        } else {
            FileEditorManager.getInstance(project).openFile(virtualFile, true)
        }

        return pointer.element
    }

}
