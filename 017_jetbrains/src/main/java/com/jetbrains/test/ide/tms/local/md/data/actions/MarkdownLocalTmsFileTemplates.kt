/*
 * Registers the suite, plain run and run-with-tests templates under one group, named from the
 * message bundle and shown with the TMS tool window icon.
 */
package com.jetbrains.test.ide.tms.local.md.data.actions

import com.intellij.ide.fileTemplates.FileTemplateGroupDescriptor
import com.intellij.ide.fileTemplates.FileTemplateGroupDescriptorFactory
import com.jetbrains.test.ide.TestManagementIcons
import com.jetbrains.test.ide.TmsBundle

internal class MarkdownLocalTmsFileTemplates : FileTemplateGroupDescriptorFactory {
    override fun getFileTemplatesDescriptor(): FileTemplateGroupDescriptor {
        val group = FileTemplateGroupDescriptor(TmsBundle.message("markdown.bases.local.tms.file.templates"), TestManagementIcons.TmsToolWindow)
        group.addTemplate(TEST_SUITE_T_MD_TEMPLATE)
        group.addTemplate(TEST_RUN_R_MD_TEMPLATE)
        group.addTemplate(TEST_RUN_TESTS_R_MD_TEMPLATE)
        return group
    }
}
