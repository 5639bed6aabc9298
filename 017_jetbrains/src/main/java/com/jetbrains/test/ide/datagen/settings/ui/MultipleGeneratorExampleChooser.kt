/*
 * Applies a chosen multiple-generator example to the form. Its prefix, delimiter and postfix go
 * into the three expandable text fields, and its template replaces the editor document's text.
 */
package com.jetbrains.test.ide.datagen.settings.ui

import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.editor.ex.EditorEx
import com.jetbrains.test.ide.datagen.generators.custom.examples.MultipleGeneratorExample

class MultipleGeneratorExampleChooser(
  private val prefixTextField: ExpandableTextField,
  private val delimiterTextField: ExpandableTextField,
  private val postfixTextField: ExpandableTextField,
  private val editor: EditorEx,
) : (MultipleGeneratorExample) -> Unit {

  override fun invoke(chosenExample: MultipleGeneratorExample) {
    // The IntelliJ platform requires document edits to run inside a write action, so all four
    // updates happen within one.
    ApplicationManager.getApplication().runWriteAction {
      prefixTextField.setText(chosenExample.prefix)
      delimiterTextField.setText(chosenExample.delimiter)
      postfixTextField.setText(chosenExample.postfix)
      editor.document.setText(chosenExample.template)
    }
  }
}
