/*
 * Adds the Java and Kotlin generated-test class templates, named by constants, to whatever
 * template group it is given.
 */
package com.jetbrains.test.ide.templates

import com.intellij.ide.fileTemplates.FileTemplateGroupDescriptor

class JvmTestFileTemplatesProvider : TestFileTemplatesProvider {
    override fun addTemplates(root: FileTemplateGroupDescriptor) {
        root.addTemplate(TMS_GENERATED_TEST_JAVA_TEMPLATE)
        root.addTemplate(TMS_GENERATED_TEST_KT_TEMPLATE)
    }
}
