/*
 * Rejects a browse-field executable path that is empty or only whitespace by returning a
 * ValidationInfo with a localized message, and returns null when the field holds any other text.
 */
package org.jetbrains.plugins.notebooks.jupyter.execution.runConfiguration

import com.intellij.openapi.ui.TextFieldWithBrowseButton
import com.intellij.openapi.ui.ValidationInfo
import com.intellij.ui.layout.ValidationInfoBuilder
import org.jetbrains.plugins.notebooks.jupyter.JupyterBundle

internal object ExecutablePathNotBlankValidator : (ValidationInfoBuilder, TextFieldWithBrowseButton) -> ValidationInfo? {
  override fun invoke(validationOnApply: ValidationInfoBuilder, component: TextFieldWithBrowseButton): ValidationInfo? =
    if (component.text.isBlank())
      ValidationInfo(JupyterBundle.message("jupyter.server.run.configuration.path.to.executable.should.not.be.empty"))
    else
      null
}
