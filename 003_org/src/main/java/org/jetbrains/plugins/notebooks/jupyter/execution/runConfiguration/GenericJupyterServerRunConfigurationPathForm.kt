/*
 * Edits the Jupyter executable path of generic Jupyter server run configurations: doLoad copies
 * the stored path into PathModel, the text field is bound to that model and must not be blank on
 * apply, and doSave writes it back. For a module, both the model and new stored options take a
 * path from suggestJupyterPath; when no path is found, the current one stays.
 */
package org.jetbrains.plugins.notebooks.jupyter.execution.runConfiguration

import com.intellij.openapi.module.Module
import com.intellij.openapi.ui.TextFieldWithBrowseButton
import com.intellij.ui.dsl.builder.Panel
import com.intellij.ui.dsl.builder.toMutableProperty
import com.jetbrains.python.sdk.pythonSdk
import java.io.File
import java.nio.file.Files
import java.nio.file.Path

/**
 * The path form of the generic options: the Jupyter executable typed as a path, suggested from the module's Python
 * interpreter (the jupyter beside it) or else from PATH.
 */
class GenericJupyterServerRunConfigurationPathForm
  : JupyterServerRunConfigurationPathForm<AbstractJupyterServerRunConfigurationOptions.Generic, GenericJupyterServerRunConfigurationPathForm.PathModel> {

  class PathModel : JupyterServerRunConfigurationPathForm.JupyterPathModel {
    var path: String = ""

    override fun suggestPathForModule(module: Module) {
      suggestJupyterPath(module)?.let { path = it }
    }
  }

  override val optionsClass: Class<AbstractJupyterServerRunConfigurationOptions.Generic> = AbstractJupyterServerRunConfigurationOptions.Generic::class.java

  override val pathModelClass: Class<PathModel> = PathModel::class.java

  override fun doAddComponents(uiModel: PathModel, panel: Panel, module: Module?) {
    panel.row {
      cell(TextFieldWithBrowseButton())
        .bind({ it.text }, { component, path -> component.text = path }, uiModel::path.toMutableProperty())
        .validationOnApply(ExecutablePathNotBlankValidator)
    }
  }

  override fun doSave(uiModel: PathModel, storeModel: AbstractJupyterServerRunConfigurationOptions.Generic) {
    storeModel.jupyterAbsolutePath = uiModel.path
  }

  override fun doLoad(uiModel: PathModel, storeModel: AbstractJupyterServerRunConfigurationOptions.Generic) {
    // A stored null path shows as an empty field.
    uiModel.path = storeModel.jupyterAbsolutePath.orEmpty()
  }

  override fun fillDefaultDataForModule(storeModel: AbstractJupyterServerRunConfigurationOptions.Generic, module: Module) {
    suggestJupyterPath(module)?.let { storeModel.jupyterAbsolutePath = it }
  }
}

private fun suggestJupyterPath(module: Module): String? {
  // resolveSibling gives the jupyter file in the interpreter's folder; for example,
  // /venv/bin/python gives /venv/bin/jupyter.
  val besideInterpreter = module.pythonSdk?.homePath?.let { Path.of(it).resolveSibling("jupyter") }
  if (besideInterpreter != null && Files.isExecutable(besideInterpreter)) return besideInterpreter.toString()
  // Otherwise the first PATH entry that holds an executable jupyter is used; empty entries are
  // skipped, and an unset PATH gives null.
  return System.getenv("PATH").orEmpty().split(File.pathSeparator)
    .filter { it.isNotEmpty() }
    .map { Path.of(it, "jupyter") }
    .firstOrNull { Files.isExecutable(it) }
    ?.toString()
}
