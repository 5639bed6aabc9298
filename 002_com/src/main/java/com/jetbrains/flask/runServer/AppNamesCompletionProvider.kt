/*
 * Supplies Flask app names as completion items for a text field: on each request it builds a fresh
 * template run configuration, copies the editor's current form values into it, and lists the names
 * of its possible apps.
 */
package com.jetbrains.flask.runServer

import com.intellij.codeInsight.completion.CompletionParameters
import com.intellij.codeInsight.completion.CompletionResultSet
import com.intellij.execution.configurations.ConfigurationTypeUtil
import com.intellij.openapi.project.Project
import com.intellij.ui.TextFieldWithAutoCompletionListProvider

internal class AppNamesCompletionProvider(private val editor: FlaskRunServerEditor, private val project: Project) : TextFieldWithAutoCompletionListProvider<String>(emptyList()) {

  override fun getLookupString(item: String) = item

  override fun fillCompletionVariants(parameters: CompletionParameters, prefix: String, result: CompletionResultSet) {
    val conf = ConfigurationTypeUtil
      .findConfigurationType(FlaskRunServerConfigurationType::class.java)
      .createTemplateConfiguration(project)

    // Applying the editor first makes the list follow unsaved edits in the form; apps with null
    // names are dropped.
    editor.applyTo(conf)
    setItems(conf.possibleApps.mapNotNull { it.name })
    super.fillCompletionVariants(parameters, prefix, result)
  }
}
