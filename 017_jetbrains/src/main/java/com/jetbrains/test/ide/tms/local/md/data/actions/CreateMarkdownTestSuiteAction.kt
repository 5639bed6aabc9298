/*
 * Creates a test-suite Markdown file from the suite template, adding the active index's test case
 * id generator value as the id property when one is present.
 */
package com.jetbrains.test.ide.tms.local.md.data.actions

import com.intellij.ide.fileTemplates.FileTemplate
import com.intellij.ide.fileTemplates.FileTemplateManager
import com.intellij.openapi.project.Project
import com.jetbrains.test.ide.tms.local.md.inspections.activeMdLocalTmsIndex
import java.util.Properties

internal class CreateMarkdownTestSuiteAction : CreateLocalTmsFileAction() {
    /**
     * The base action drops the last two characters of the extension-less name, which removes the
     * ".t" left from this extension.
     */
    override fun getDefaultExtension(): String = "t.md"
    override val createdTsfElementName: String = "Test Suite"

    override fun FileTemplateManager.getNewFileTemplate(): FileTemplate = getJ2eeTemplate("Test Suite.t.md")

    override fun Properties.customizeProperties(project: Project): Properties {
        // Properties rejects null values, so the id generator is only added when an index is active
        project.activeMdLocalTmsIndex?.testCaseIdGenerator?.value?.let { put("id", it) }
        return this
    }
}
