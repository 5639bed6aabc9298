/*
 * Defines the per-language factory that turns a file template plus test cases into a new PSI file.
 * The default createFileFromTestCases splits subdirectories off the name and optionally lets the
 * user choose a directory. It then fills the template's default properties with the cases and
 * metadata and delegates to createFromTemplateSafely. The factories extension point supplies
 * language-specific implementations and falls back to this default.
 */
package com.jetbrains.test.ide.testgen.actions

import com.intellij.ide.actions.CreateFileAction.MkDirs
import com.intellij.ide.fileTemplates.FileTemplate
import com.intellij.ide.fileTemplates.FileTemplateManager
import com.intellij.ide.fileTemplates.FileTemplateUtil
import com.intellij.ide.util.DirectoryChooserUtil
import com.intellij.lang.LanguageExtension
import com.intellij.openapi.diagnostic.Logger
import com.intellij.psi.PsiDirectory
import com.intellij.psi.PsiElement
import com.intellij.util.IncorrectOperationException
import com.jetbrains.integrations.core.MetadataDescription
import com.jetbrains.test.ide.testgen.actions.support.customise
import com.jetbrains.test.ide.tms.view.model.TmsIdeView
import com.jetbrains.tests.specification.TestCase
import org.apache.velocity.runtime.parser.ParseException
import java.util.Properties

interface TestFileFactory {
    /**
     * Creates a file from [template], filling the template properties with [testCases] and [metadataDescription].
     * Used by the [new test file action](NewTestFileFromTmsCasesAction).
     *
     * @param name file name, may contain subdirectories relative to [dir]
     *
     * @param dir [name] relative folder
     *
     * @param canInteractWithUser whether the user may be asked to choose the target directory
     *
     * @returns the created [PsiElement], or null if creation failed.
     *
     */
    fun createFileFromTestCases(
        name: String?,
        template: FileTemplate,
        dir: PsiDirectory,
        testCases: List<TestCase>,
        metadataDescription: MetadataDescription?,
        canInteractWithUser: Boolean = true
    ): PsiElement? {
        // MkDirs splits a name such as "a/b/FooTest" into "FooTest" and the subdirectory a/b under
        // dir, creating it if needed; a null name keeps dir.
        val (fileName, directory) = name?.let { MkDirs(it, dir).let { md -> md.newName to md.directory } }
            ?: (name to dir)
        val project = directory.project

        val selectedDirectory = if (canInteractWithUser) {
            // The chooser starts from a TmsIdeView of the project, and a null choice falls back to
            // directory at the return below.
            DirectoryChooserUtil.getOrChooseDirectory(TmsIdeView(project))
        } else {
            directory
        }

        val properties = FileTemplateManager.getInstance(directory.project).defaultProperties
        // The template properties start from the project's defaults and are extended with the
        // cases and metadata.
        properties.customise(null, testCases, metadataDescription)

        return createFromTemplateSafely(template, fileName, properties, selectedDirectory ?: directory)
    }

    companion object {
        @JvmStatic
        val factories = LanguageExtension<TestFileFactory>(
            "com.intellij.tide.testFileFactory",
            object : TestFileFactory {}
        )

        @JvmStatic
        fun createFromTemplateSafely(
            template: FileTemplate,
            fileName: String?,
            properties: Properties,
            directory: PsiDirectory
        ) : PsiElement? = try {
             FileTemplateUtil.createFromTemplate(template, fileName, properties, directory)
        } catch (ex: ParseException) {
            // Velocity parse errors are rethrown as IncorrectOperationException, keeping the
            // parser message and cause.
            throw IncorrectOperationException("Error parsing Velocity template: " + ex.message, ex as Throwable)
        } catch (e: IncorrectOperationException) {
            // Rethrown unchanged so the general Exception clause below does not log it and swallow
            // it.
            throw e
        } catch (e: Exception) {
            // Any other failure is logged at error level and reported to callers as null.
            Logger.getInstance(NewTestFileFromTmsCasesAction::class.java).error(e)
            null
        }
    }
}
