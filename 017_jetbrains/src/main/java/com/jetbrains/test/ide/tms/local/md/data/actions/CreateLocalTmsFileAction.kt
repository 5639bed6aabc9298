/*
 * Base for actions that create a Markdown file from an IDE file template. update shows the action
 * only when a project is open, TMS data is available and an active connection belongs to a
 * Markdown local TMS service factory. create strips the typed name's last extension, then asks the
 * subclass for the template and for extra template properties before creating the file in the
 * chosen directory.
 */
package com.jetbrains.test.ide.tms.local.md.data.actions

import com.intellij.ide.actions.CreateFileAction
import com.intellij.ide.fileTemplates.FileTemplate
import com.intellij.ide.fileTemplates.FileTemplateManager
import com.intellij.ide.fileTemplates.FileTemplateUtil
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.io.FileUtilRt
import com.intellij.psi.PsiDirectory
import com.intellij.psi.PsiElement
import com.jetbrains.test.ide.testgen.ui.TestCaseSelector
import com.jetbrains.test.ide.tms.data.TmsIntegrationServices
import com.jetbrains.test.ide.tms.local.md.data.MarkdownLocalTmsIntegrationServiceFactory
import com.jetbrains.test.ide.tms.settings.TmsSettingsStore
import java.util.Properties

internal abstract class CreateLocalTmsFileAction : CreateFileAction() {

    override fun update(e: AnActionEvent) {
        val project = e.project
        e.presentation.text = createdTsfElementName
        // Active connection ids are gathered into a set, and a registered service counts only if
        // its id is in that set and it is the Markdown local factory.
        e.presentation.isEnabledAndVisible = project != null && TestCaseSelector.isTmsDataAvailable()
                && TmsSettingsStore.getInstance().state.activeConnectionSettings().map { it.serviceId }.toSet()
            .let { connectedServices -> TmsIntegrationServices.getAll().values.any { it.id in connectedServices &&
                        it is MarkdownLocalTmsIntegrationServiceFactory } }
    }

    abstract val createdTsfElementName: String

    override fun getDefaultExtension(): String = "md"

    protected open fun Properties.customizeProperties(project: Project): Properties = this

    protected abstract fun FileTemplateManager.getNewFileTemplate(): FileTemplate

    override fun create(newName: String, directory: PsiDirectory): Array<PsiElement> {
        val fileTemplateManager = FileTemplateManager.getInstance(directory.project)
        val safeName = FileUtilRt.getNameWithoutExtension(newName)
        val createdFileTemplate = fileTemplateManager.getNewFileTemplate()
        val defaultProperties = fileTemplateManager.defaultProperties
        val properties = defaultProperties.customizeProperties(directory.project)
        // For "Login.t.md", getNameWithoutExtension gives "Login.t", and dropping two characters
        // makes NAME "Login".
        properties["NAME"] = safeName.dropLast(2)
        val file = FileTemplateUtil.createFromTemplate(
            createdFileTemplate, safeName, properties,
            directory
        )
        return arrayOf(file)
    }
}
