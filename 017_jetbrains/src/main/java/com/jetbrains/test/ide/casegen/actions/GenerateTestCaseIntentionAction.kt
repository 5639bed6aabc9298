/*
 * Turns the test method at the caret into test-case data and lets the user apply a post-processor
 * to it. invoke picks a parser, parses the element on the calling thread, then queues a dialog
 * with the collected data and the post-processors that report themselves available for the
 * project. When the dialog is confirmed, a numeric id is drawn and passed, with the project,
 * editor and element, to whichever post-processor the dialog reports as selected.
 */
package com.jetbrains.test.ide.casegen.actions

import com.intellij.codeInsight.intention.BaseElementAtCaretIntentionAction
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiElement
import com.jetbrains.test.ide.TmsBundle
import com.jetbrains.test.ide.casegen.parsers.AutotestParser
import com.jetbrains.test.ide.casegen.parsers.IdeaUITestProjectParser
import com.jetbrains.test.ide.casegen.parsers.JUnitPlatformParser
import com.jetbrains.test.ide.casegen.postProcessors.AllurePostProcessor
import com.jetbrains.test.ide.casegen.postProcessors.CasePostProcessor
import com.jetbrains.test.ide.casegen.postProcessors.CommentPostProcessor
import com.jetbrains.test.ide.casegen.postProcessors.JUnitPlatformPostProcessor
import com.jetbrains.test.ide.casegen.ui.NewTestCaseDialog
import com.jetbrains.test.ide.tms.data.TmsDataStorage
import kotlin.random.Random

class GenerateTestCaseIntentionAction : BaseElementAtCaretIntentionAction() {
    /**
     * Order matters: invoke takes the first parser whose canParse is true, and both accept
     * TestFactory methods, so those always go to IdeaUITestProjectParser.
     */
    private val parsers: List<AutotestParser> = listOf(IdeaUITestProjectParser(), JUnitPlatformParser())
    private val postProcessors: List<CasePostProcessor> = listOf(
        AllurePostProcessor(),
        JUnitPlatformPostProcessor(),
        CommentPostProcessor()
    )
    /**
     * Fixed seed, so each new instance produces the same id sequence.
     */
    private val random = Random(12345)

    override fun getText(): String = TmsBundle.message("action.GenerateTestCaseIntentionAction.text")
    override fun getFamilyName(): String = TmsBundle.message("action.GenerateTestCaseIntentionAction.family")

    override fun isAvailable(project: Project, editor: Editor?, element: PsiElement) = false

    override fun invoke(project: Project, editor: Editor?, element: PsiElement) {
        // Throws NoSuchElementException when no parser accepts the element.
        val parser = parsers.first { it.canParse(element) }

        val collectedCaseData = parser.parse(element)

        // The dialog is shown later on the application's event queue, after parsing has already
        // finished.
        ApplicationManager.getApplication().invokeLater {
            val storage = TmsDataStorage.instance
            val dialog = NewTestCaseDialog(storage, collectedCaseData, postProcessors.filter { it.isAvailable(project) })
            if (dialog.showAndGet()) {
                dialog.getData()
                // The upper bound is exclusive, so ids run from 10000 to 49999 as decimal strings.
                val id = random.nextInt(10000, 50000).toString()
                // Nothing runs when the dialog reports no selected post-processor.
                dialog.getSelectedPostProcessor()?.invoke(project, editor, element, id)
            }
        }
    }

}
