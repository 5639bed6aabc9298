/*
 * Inserts test cases into a JVM-language editor at the caret. If the caret sits on whitespace
 * directly inside a class body, it renders the template named by the subclass and adds copies of
 * that output's methods after the caret element. Otherwise it pastes the cases as plain text. Both
 * paths read the file, project and editor from the DataContext and change the document inside one
 * write command.
 */
package com.jetbrains.test.ide.testgen.providers

import com.intellij.lang.Language
import com.intellij.openapi.actionSystem.CommonDataKeys
import com.intellij.openapi.actionSystem.DataContext
import com.intellij.openapi.command.WriteCommandAction
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiWhiteSpace
import com.intellij.psi.codeStyle.CodeStyleManager
import com.jetbrains.test.ide.TmsBundle
import com.jetbrains.test.ide.testgen.actions.support.getGeneratedPsiByTemplate
import com.jetbrains.tests.specification.TestCase
import org.jetbrains.uast.UClass
import org.jetbrains.uast.UElement
import org.jetbrains.uast.UFile
import org.jetbrains.uast.UMethod
import org.jetbrains.uast.UVariable
import org.jetbrains.uast.getUastParentOfType
import org.jetbrains.uast.getUastParentOfTypes

abstract class JvmTestCasesInsertProvider : LanguageBasedTestCaseInsertProvider {
    override fun insert(testCases: List<TestCase>, dataContext: DataContext) {
        if (isCursorInWhiteSpaceInsideTheClass(dataContext)) {
            insertAsTestMethodsFromTemplate(templateName, testCases, dataContext)
        } else {
            insertAsText(testCases, dataContext)
        }
    }

    private fun insertAsTestMethodsFromTemplate(
        templateName: String,
        testCases: List<TestCase>,
        dataContext: DataContext
    ) {
        val modifiedFile = dataContext.getData(CommonDataKeys.PSI_FILE) ?: return
        val project = dataContext.getData(CommonDataKeys.PROJECT) ?: return
        val language = dataContext.getData(CommonDataKeys.LANGUAGE) ?: Language.ANY

        val generatedPsi = getGeneratedPsiByTemplate(project, language, templateName, testCases)
        // Only the first generated class is used, and its constructors are dropped. Each method's
        // source PSI is copied before being added to another file. A null anywhere leaves nothing
        // to insert.
        val generatedTestMethods = generatedPsi.getUastParentOfType<UFile>()?.classes?.firstOrNull()?.methods
            ?.filterNot { it.isConstructor }
            ?.mapNotNull { it.sourcePsi?.copy() }

        val editor = dataContext.getData(CommonDataKeys.EDITOR) ?: return
        val offset = editor.caretModel.offset
        val modifiedElement = modifiedFile.findElementAt(offset) ?: return

        val codeStyleManager = CodeStyleManager.getInstance(project)
        WriteCommandAction.runWriteCommandAction(project, TmsBundle.message("command.paste.test.cases"), null, {
            var psi: PsiElement = modifiedElement
            generatedTestMethods?.forEach { generatedTestMethod ->
                psi = psi.parent.addAfter(generatedTestMethod, psi)
                // Each inserted method is reformatted to the project's code style.
                codeStyleManager.reformat(psi)
            }
        })
    }

    private fun isCursorInWhiteSpaceInsideTheClass(dataContext: DataContext): Boolean {
        val modifiedFile = dataContext.getData(CommonDataKeys.PSI_FILE) ?: return false
        val editor = dataContext.getData(CommonDataKeys.EDITOR) ?: return false
        val offset = editor.caretModel.offset
        val modifiedElement = modifiedFile.findElementAt(offset)
        return if (modifiedElement is PsiWhiteSpace) {
            // Only the nearest class, method or variable ancestor is checked, so whitespace inside
            // a method body or field falls back to text insertion.
            modifiedElement.getUastParentOfTypes(
                arrayOf<Class<out UElement>>(UClass::class.java, UMethod::class.java, UVariable::class.java)
            ) is UClass
        } else false
    }

    private fun insertAsText(testCases: List<TestCase>, dataContext: DataContext) {
        val project = dataContext.getData(CommonDataKeys.PROJECT) ?: return
        val editor = dataContext.getData(CommonDataKeys.EDITOR) ?: return

        // A case "Login" with steps "Open" and "Submit" becomes "Login\n- Open\n- Submit", and
        // cases are separated by a blank line.
        val testCaseString = testCases.joinToString("\n\n") { testCase ->
            val testSteps = testCase.steps.map { "- " + it.title }
            listOf(testCase.title).plus(testSteps).joinToString("\n")
        }

        WriteCommandAction.runWriteCommandAction(project, TmsBundle.message("command.paste.test.cases"), null, {
            editor.document.insertString(editor.caretModel.offset, testCaseString)
        })
    }
}
