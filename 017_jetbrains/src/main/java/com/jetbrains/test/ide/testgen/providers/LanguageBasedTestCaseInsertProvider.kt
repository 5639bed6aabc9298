package com.jetbrains.test.ide.testgen.providers

import com.intellij.lang.LanguageExtension
import com.intellij.openapi.actionSystem.DataContext
import com.jetbrains.tests.specification.TestCase

interface LanguageBasedTestCaseInsertProvider {
    /**
     * Inserts a test case into the editor using dataContext to get Editor
     */
    fun insert(testCases: List<TestCase>, dataContext: DataContext)
    val templateName: String

    companion object {
        /**
         * Implementations are looked up per language through this extension point. JvmStatic
         * exposes EP_NAME statically to Java callers.
         */
        @JvmStatic
        val EP_NAME: LanguageExtension<LanguageBasedTestCaseInsertProvider> =
            LanguageExtension("com.intellij.tide.testCaseInsertProvider")
    }
}
