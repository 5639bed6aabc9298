/*
 * Builds the file template group for test generation from TMS. The group has a title from
 * TmsBundle and the TMS tool window icon. Every extension registered under the
 * testFileTemplatesProvider point then adds its templates to it.
 */
package com.jetbrains.test.ide.templates

import com.intellij.ide.fileTemplates.FileTemplateGroupDescriptor
import com.intellij.ide.fileTemplates.FileTemplateGroupDescriptorFactory
import com.intellij.openapi.extensions.ExtensionPointName
import com.jetbrains.test.ide.TestManagementIcons
import com.jetbrains.test.ide.TmsBundle

class TestFileTemplateGroupDescriptorFactory : FileTemplateGroupDescriptorFactory {
    private val EP_NAME = ExtensionPointName.create<TestFileTemplatesProvider>("com.intellij.tide.testFileTemplatesProvider")

    override fun getFileTemplatesDescriptor(): FileTemplateGroupDescriptor {
        val index = FileTemplateGroupDescriptor(TmsBundle.message("unit.test.templates.for.test.generation.from.tms"),
                                                TestManagementIcons.TmsToolWindow)
        // forEachExtensionSafe logs and skips a provider that throws, so the other providers still
        // add their templates.
        EP_NAME.forEachExtensionSafe { provider ->
            provider.addTemplates(index)
        }
        return index
    }
}
