/*
 * Inserts test methods generated from a file template into the file being edited. insert renders
 * templateName for the given test cases and collects functions from the generated Python file.
 * Then, inside one write command, it appends a new line to the target file and places each
 * collected function after the element just before the caret. It returns without changes if the
 * file, project, generated PSI, its PyFile or the editor is unavailable.
 */
package com.jetbrains.test.ide.python

import com.intellij.openapi.actionSystem.CommonDataKeys
import com.intellij.openapi.actionSystem.DataContext
import com.intellij.openapi.command.WriteCommandAction
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiFile
import com.intellij.psi.util.PsiTreeUtil
import com.jetbrains.python.PythonLanguage
import com.jetbrains.python.psi.PyElementGenerator
import com.jetbrains.python.psi.PyFile
import com.jetbrains.test.ide.TmsBundle
import com.jetbrains.test.ide.testgen.actions.support.getGeneratedPsiByTemplate
import com.jetbrains.test.ide.testgen.providers.LanguageBasedTestCaseInsertProvider
import com.jetbrains.tests.specification.TestCase

class PythonTestCasesInsertProvider : LanguageBasedTestCaseInsertProvider {

  override val templateName: String = "TMS Generated Test Class.py"

  override fun insert(testCases: List<TestCase>, dataContext: DataContext) {
    val modifiedFile: PsiFile = dataContext.getData(CommonDataKeys.PSI_FILE) ?: return
    val project: Project = dataContext.getData(CommonDataKeys.PROJECT) ?: return
    val testClassRoot: PsiElement =
      getGeneratedPsiByTemplate(project, PythonLanguage.INSTANCE, templateName, testCases) ?: return
    val testClassFile = PsiTreeUtil.getParentOfType(testClassRoot, PyFile::class.java, false) ?: return
    // Top-level functions come first, then the methods of each top-level class in class order.
    val methods = testClassFile.topLevelFunctions + testClassFile.topLevelClasses.flatMap { it.methods.toList() }
    val caretOffset = dataContext.getData(CommonDataKeys.EDITOR)?.caretModel?.offset ?: return
    val command = Runnable {
      modifiedFile.add(PyElementGenerator.getInstance(project).createNewLine())
      // The new line above is appended at the end of the file, not at the caret. Each addAfter
      // returns the inserted element, which becomes the anchor for the next one, so functions keep
      // their generated order, e.g. f and then C.m after it.
      modifiedFile.findElementAt(caretOffset - 1)?.let { caretElement ->
        methods.fold(caretElement) { prev: PsiElement, generatedMethod: PsiElement ->
          prev.parent.addAfter(generatedMethod, prev)
        }
      }
    }
    WriteCommandAction.runWriteCommandAction(project, TmsBundle.message("command.paste.test.cases"), null, command)
  }
}
