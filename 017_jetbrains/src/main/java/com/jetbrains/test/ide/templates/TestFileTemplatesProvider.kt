/*
 * Extension contract: an implementation adds its templates to the group it receives.
 */
package com.jetbrains.test.ide.templates

import com.intellij.ide.fileTemplates.FileTemplateGroupDescriptor

interface TestFileTemplatesProvider {
    fun addTemplates(root: FileTemplateGroupDescriptor)
}
