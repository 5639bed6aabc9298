/*
 * Creates a test-run Markdown file, optionally pre-filled with test cases the user selects. create
 * asks TestCaseSelector for metadata and cases, unfolds shared-step references in each case, and
 * stores both in fields that customizeProperties and getNewFileTemplate read while the base create
 * runs. The fields are reset afterwards even if creation throws.
 */
package com.jetbrains.test.ide.tms.local.md.data.actions

import com.intellij.ide.fileTemplates.FileTemplate
import com.intellij.ide.fileTemplates.FileTemplateManager
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiDirectory
import com.intellij.psi.PsiElement
import com.jetbrains.integrations.core.MetadataDescription
import com.jetbrains.test.ide.testgen.actions.support.customise
import com.jetbrains.test.ide.testgen.ui.TestCaseSelector
import com.jetbrains.test.ide.tms.view.elements.unfoldSharedStepsReferences
import com.jetbrains.tests.specification.TestCase
import java.util.Properties

internal class CreateMarkdownTestRunAction : CreateLocalTmsFileAction() {
    override fun getDefaultExtension(): String = "r.md"
    override val createdTsfElementName: String = "Test Run"
    /**
     * Filled only during create; outside it the list is empty, so the template hooks see the
     * selection only when called from within create.
     */
    private var lastAvailableCases: List<TestCase> = listOf()
    private var lastMetadataDescription: MetadataDescription? = null

    override fun create(newName: String, directory: PsiDirectory): Array<PsiElement> {
        val cases = try {
            val (metadataDescription, testCases) = TestCaseSelector.selectTmsTestCases(directory.project)
            this.lastAvailableCases = testCases.map { it.unfoldSharedStepsReferences(directory.project) }.toList()
            this.lastMetadataDescription = metadataDescription
            super.create(newName, directory)
        } finally {
            lastAvailableCases = listOf()
            lastMetadataDescription = null

        }
        return cases
    }

    override fun Properties.customizeProperties(project: Project): Properties = apply {
        customise(null, testCases = lastAvailableCases, metadata = lastMetadataDescription)
    }

    /**
     * An empty selection picks the plain run template, and any selected case picks the template
     * with tests.
     */
    override fun FileTemplateManager.getNewFileTemplate(): FileTemplate =
        if (lastAvailableCases.isEmpty()) {
            getJ2eeTemplate("Test Run.r.md")
        } else {
            getJ2eeTemplate("Test Run With Tests.r.md")
        }
}
