/*
 * Builds the template variables for generated test files and produces an in-memory test file from
 * test cases. `customise` fills a `Properties` object with the package, the test cases, the line
 * separator and two helper objects, `StringSanitizer` and `MetaReceiver`, that templates can call.
 * `getGeneratedPsiByTemplate` loads an internal template, looks up metadata, creates a light
 * virtual directory and passes them to the language's `TestFileFactory`. It returns null if any of
 * these steps finds nothing.
 */
package com.jetbrains.test.ide.testgen.actions.support

import com.intellij.execution.Platform
import com.intellij.ide.fileTemplates.FileTemplate
import com.intellij.ide.fileTemplates.FileTemplateManager
import com.intellij.lang.Language
import com.intellij.openapi.command.undo.UndoUtil
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiManager
import com.intellij.psi.PsiQualifiedNamedElement
import com.intellij.testFramework.LightVirtualFile
import com.jetbrains.integrations.core.MetadataDescription
import com.jetbrains.test.ide.testgen.actions.TestFileFactory
import com.jetbrains.test.ide.tms.data.TmsDataStorage
import com.jetbrains.test.ide.tms.data.tmsConnectionId
import com.jetbrains.tests.specification.TestCase
import java.util.Properties

/**
 * A null target package becomes the literal "undefined". `TESTS` holds the list object itself,
 * which may be null.
 */
fun Properties.customise(targetPackage: PsiQualifiedNamedElement?, testCases: List<TestCase>?,
                         metadata: MetadataDescription?) {
  put("PACKAGE", targetPackage?.qualifiedName ?: "undefined")
  put("TODO", "N/A")
  put("sanitizer", StringSanitizer)
  put("TESTS", testCases)
  put("newLine", Platform.current().lineSeparator)
  put("meta", MetaReceiver)
}


fun getGeneratedPsiByTemplate(project: Project, language: Language, templateName: String,
                              testCases: List<TestCase>): PsiElement? {
  val template: FileTemplate = FileTemplateManager.getInstance(project).getInternalTemplate(templateName)
  // This returns early for an empty list, because `first()` on the next line would throw for an
  // empty list.
  if (testCases.isEmpty()) {
    return null
  }
  // Only the first test case's TMS connection is used to look up metadata for the whole list.
  val metadata = TmsDataStorage.instance.getMetadataDescriptions(testCases.first().tmsConnectionId()) ?: return null
  // In-memory directory whose children are light files with undo disabled
  val directory = PsiManager.getInstance(project).findDirectory(object : LightVirtualFile() {
    override fun isDirectory() = true
    override fun createChildData(requestor: Any?, name: String): VirtualFile = LightVirtualFile(name).also { UndoUtil.disableUndoFor(it) }
  }) ?: return null
  val factory = TestFileFactory.factories.forLanguage(language) ?: return null
  // `canInteractWithUser` is false, so the JVM factory never opens the destination dialog here.
  return factory.createFileFromTestCases("undefined", template, directory, testCases, metadata, false)
}
