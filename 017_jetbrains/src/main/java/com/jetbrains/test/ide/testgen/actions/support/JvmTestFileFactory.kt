/*
 * A `TestFileFactory` for JVM sources. It resolves the file name and target directory, decides the
 * package, fills the template properties and creates the file through
 * `TestFileFactory.createFromTemplateSafely`. If the given directory maps to no package, or to the
 * unnamed package, and user interaction is allowed, `ChooseDestinationDialog` chooses both the
 * package and the directory. Cancelling that dialog aborts with null.
 */
package com.jetbrains.test.ide.testgen.actions.support

import com.intellij.ide.actions.CreateFileAction
import com.intellij.ide.fileTemplates.FileTemplate
import com.intellij.ide.fileTemplates.FileTemplateManager
import com.intellij.openapi.project.Project
import com.intellij.psi.JavaDirectoryService
import com.intellij.psi.JavaPsiFacade
import com.intellij.psi.PsiDirectory
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiPackage
import com.jetbrains.integrations.core.MetadataDescription
import com.jetbrains.test.ide.TmsBundle
import com.jetbrains.test.ide.testgen.actions.TestFileFactory
import com.jetbrains.tests.specification.TestCase

internal class JvmTestFileFactory : TestFileFactory {

  override fun createFileFromTestCases(name: String?, template: FileTemplate,
                                       dir: PsiDirectory, testCases: List<TestCase>,
                                       metadataDescription: MetadataDescription?,
                                       canInteractWithUser: Boolean): PsiElement? {
    // A non-null name goes through `MkDirs`, which can split path segments in the name into a
    // subdirectory plus the last segment. A null name keeps the original directory.
    val (entityName, directory) = name?.let { className -> CreateFileAction.MkDirs(className, dir).let { it.newName to it.directory } }
                                  ?: (name to dir)
    val project = directory.project
    val defaultProperties = FileTemplateManager.getInstance(project).defaultProperties

    val (targetPackage, guessedDirectory) =
      JavaDirectoryService.getInstance().getPackage(dir).let {
        // The `?: return null` ends the whole method when the dialog is cancelled.
        if (it?.name == null && canInteractWithUser) selectPackageAndDirectory(dir.project) ?: return null
        else Destination(it, dir)
      }

    defaultProperties.customise(targetPackage, testCases, metadataDescription)
    return TestFileFactory.createFromTemplateSafely(template, entityName,
                                    defaultProperties, guessedDirectory ?: directory)
  }


  private fun selectPackageAndDirectory(project: Project): Destination? {
    val dialog = ChooseDestinationDialog(project, TmsBundle.message("dialog.title.choose.package"))
    dialog.show()
    if (!dialog.isOK) return null
    val packageName = dialog.selectedPackageName
    val guessedDirectory = dialog.guessDirectory()
    val selectedPackage = packageName?.let {
      // This is null when the typed package does not exist yet. The directory guess is made
      // separately through the module.
      JavaPsiFacade.getInstance(project).findPackage(packageName)
    }
    return Destination(selectedPackage, guessedDirectory)
  }


  private data class Destination(val selectedPackage: PsiPackage?, val guessedDirectory: PsiDirectory?)

}
