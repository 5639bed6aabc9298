/*
 * Registers the Python TMS-generated test class template, by its file name, with the given
 * template group.
 */
package com.jetbrains.test.ide.python.templates

import com.intellij.ide.fileTemplates.FileTemplateGroupDescriptor
import com.jetbrains.test.ide.templates.TestFileTemplatesProvider

class PythonTestFileTemplatesProvider : TestFileTemplatesProvider {
    override fun addTemplates(root: FileTemplateGroupDescriptor) {
        root.addTemplate(TMS_GENERATED_TEST_PYTHON_TEMPLATE)
    }
}
