/*
 * Inserts a user-chosen number of rows into the editor, each rendered from a Velocity template,
 * replacing any selection. actionPerformed asks for a count through a popup and runs generate
 * under modal progress. It then inserts the text inside a write command and moves the caret past
 * it. generate and generateExample build the same shape: prefix, rendered rows separated by the
 * delimiter, then postfix. Each row's variables come from generators keyed by their Velocity
 * variable name, plus a 1-based index.
 */
package com.jetbrains.test.ide.datagen.generators.multiple

import com.intellij.notification.Notification
import com.intellij.notification.NotificationType
import com.intellij.notification.Notifications
import com.intellij.openapi.actionSystem.ActionUpdateThread
import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.CommonDataKeys
import com.intellij.openapi.actionSystem.PlatformDataKeys
import com.intellij.openapi.command.WriteCommandAction
import com.intellij.openapi.progress.ProgressManager
import com.intellij.openapi.project.Project
import com.jetbrains.test.ide.datagen.DatagenBundle
import com.jetbrains.test.ide.datagen.generators.TestDataGeneratorAction
import com.jetbrains.test.ide.datagen.generators.TestDataGeneratorProvider
import com.jetbrains.test.ide.datagen.generators.custom.MultipleSettingsWrapper
import com.jetbrains.test.ide.datagen.settings.CustomGeneratorSettings
import org.apache.velocity.VelocityContext
import org.apache.velocity.app.VelocityEngine
import org.apache.velocity.exception.ParseErrorException
import org.apache.velocity.runtime.RuntimeConstants
import org.apache.velocity.runtime.log.NullLogChute
import java.io.StringWriter

/**
 * Action that depends on several default generators to generate several data rows.
 */
class GenerateMultipleAction(
        private val project: Project,
        private val generatorSettings: CustomGeneratorSettings
) : AnAction() {

    companion object {
        /**
         * Upper bound on the row count, handed to the count popup.
         */
        const val MAX_COUNT = 25_000
    }

    /**
     * The template, prefix, postfix and delimiter used below are all read through this wrapper
     * over generatorSettings.data.
     */
    private val settings = MultipleSettingsWrapper({ generatorSettings.data })

    override fun getActionUpdateThread(): ActionUpdateThread {
        return ActionUpdateThread.BGT
    }

    override fun actionPerformed(e: AnActionEvent) {
        val editor = e.getData(PlatformDataKeys.EDITOR) ?: return
        val popupComponent = CountDataPopupComponent(MAX_COUNT)
        popupComponent.showPopup(editor) {
            val project = e.project
            val document = editor.document

            // Generate data
            var generatedValue: String? = null
            // The true argument makes the progress cancellable; generatedValue is assigned inside
            // the task and read only after this call returns.
            ProgressManager.getInstance().runProcessWithProgressSynchronously(
                    { generatedValue = generate(popupComponent.getDataCount()) },
                    DatagenBundle.message("test.data.generator.multiple.progress.title", generatorSettings.name),
                    true,
                    project
            )
            // Insert in to editor
            if (generatedValue != null) {
                // Document edits go through a write command so they run under the write lock and
                // form one undoable step.
                WriteCommandAction.runWriteCommandAction(project, DatagenBundle.message("command.name.generate.data"), null, Runnable {
                    // Replace selecting text
                    val offset = editor.selectionModel.selectionStart
                    if (editor.selectionModel.hasSelection()) {
                        val selectionEnd = editor.selectionModel.selectionEnd
                        document.replaceString(offset, selectionEnd, generatedValue!!)
                    }
                    // or insert at the caret
                    else {
                        document.insertString(offset, generatedValue!!)
                    }
                    // Move the caret to end of inserted text
                    editor.caretModel.moveToOffset(offset + generatedValue!!.length)
                })
            }
        }
    }

    override fun update(e: AnActionEvent) {
        val editor = e.getData(CommonDataKeys.EDITOR)
        // The action is enabled only when an editor is present in the event context.
        e.presentation.isEnabled = editor != null && editor.caretModel.offset >= 0
        e.presentation.text = generatorSettings.name
    }

    /**
     * Renders exactly three rows with the given generators and no progress reporting; a
     * ParseErrorException propagates to the caller here.
     */
    fun generateExample(generatorMap: Map<String, TestDataGeneratorAction>): String {
        val templateVariables = getTemplateVariables(generatorMap)
        val engine = VelocityEngine()
        // NullLogChute discards Velocity's own log output.
        engine.setProperty(RuntimeConstants.RUNTIME_LOG_LOGSYSTEM_CLASS, NullLogChute::class.java.name)
        engine.init()

        val result = StringBuilder()
        result.append(settings.prefix)
        val count = 3
        for (i in 0..<count) {
            val writer = StringWriter()
            val context = VelocityContext()
            // index is 1-based, so three rows see 1, 2 and 3.
            context.put("index", i + 1)
            for (variable in templateVariables) {
                val action = generatorMap[variable]
                // A variable with no generator in the map is put as null.
                context.put(variable, action?.generate())
            }
            engine.evaluate(context, writer, "test-data-generator", settings.template)
            result.append(writer.toString())
            // The delimiter goes only between rows: three rows give row, delimiter, row,
            // delimiter, row.
            if (i + 1 != count) {
                result.append(settings.delimeter)
            }
        }
        result.append(settings.postfix)
        return result.toString()
    }

    private fun getTemplateVariables(generatorMap: Map<String, TestDataGeneratorAction>): List<String> {
        // Keeps keys appearing as $name or ${name}. This is substring matching, so key "id" also
        // matches "$identifier".
        return generatorMap.keys.filter { variableName: String -> settings.template.contains("$$variableName") || settings.template.contains("\${" + variableName + "}") }
    }

    private fun generate(count: Int): String {
        // associateBy keeps the last generator when two share a variable name.
        val generatorMap: Map<String, TestDataGeneratorAction> = TestDataGeneratorProvider.getInstance(project).generators.associateBy(TestDataGeneratorAction::velocityVariableName)
        val templateVariables = getTemplateVariables(generatorMap)
        val engine = VelocityEngine()
        engine.setProperty(RuntimeConstants.RUNTIME_LOG_LOGSYSTEM_CLASS, NullLogChute::class.java.name)
        engine.init()

        val result = StringBuilder()
        result.append(settings.prefix)
        val progressManager = ProgressManager.getInstance()
        // Switches to a determinate bar so the fraction set below is shown.
        progressManager.progressIndicator.isIndeterminate = false
        try {
            for (i in 0..<count) {
                val writer = StringWriter()
                val context = VelocityContext()
                context.put("index", i + 1)
                for (variable in templateVariables) {
                    val action = generatorMap[variable]
                    val value = action?.generate()
                    context.put(variable, value)
                }
                engine.evaluate(context, writer, "test-data-generator", settings.template)
                result.append(writer.toString())
                if (i + 1 != count) {
                    result.append(settings.delimeter)
                }
                // Cancellation is checked after each row and returns an empty string, dropping the
                // prefix and postfix too.
                if (progressManager.progressIndicator.isCanceled) {
                    return ""
                }
                // Fraction is rows done minus one over count: with count 4, after the fourth row
                // it is 0.75.
                progressManager.progressIndicator.fraction = i.toDouble() / count
            }
        } catch (e: ParseErrorException) {
            // On a template parse error, the user is notified and whatever was built before the
            // error, plus the postfix, is still returned.
            Notifications.Bus.notify(Notification("Test Data Generators Group", DatagenBundle.message("test.data.generator.multiple.bad.template"), e.message ?: "", NotificationType.ERROR))
        }
        result.append(settings.postfix)
        return result.toString()
    }

}
