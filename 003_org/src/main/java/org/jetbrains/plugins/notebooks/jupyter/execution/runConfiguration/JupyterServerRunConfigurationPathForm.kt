/*
 * Describes the service that supplies the path part of the Jupyter server settings form and moves
 * values between a UI path model and the stored options. Callers use base types, and the default
 * addComponents, save and load cast both arguments with the optionsClass and pathModelClass tokens
 * before delegating to the typed do* methods. instance() looks up the service with the base types
 * as its type arguments.
 */
package org.jetbrains.plugins.notebooks.jupyter.execution.runConfiguration

import com.intellij.openapi.components.service
import com.intellij.openapi.module.Module
import com.intellij.ui.dsl.builder.Panel
import kotlin.jvm.JvmStatic

interface JupyterServerRunConfigurationPathForm<Options : AbstractJupyterServerRunConfigurationOptions, PathModel : JupyterServerRunConfigurationPathForm.JupyterPathModel> {

  companion object {
    @JvmStatic
    fun instance(): JupyterServerRunConfigurationPathForm<AbstractJupyterServerRunConfigurationOptions, JupyterPathModel> {
      return service()
    }
  }

  /**
   * Both class tokens drive the casts in addComponents, save and load. An argument of another type
   * makes Class.cast throw ClassCastException.
   */
  val optionsClass: Class<Options>
  val pathModelClass: Class<PathModel>

  interface JupyterPathModel {
    fun suggestPathForModule(module: Module)
  }

  /**
   * Creates the model by reflection, so pathModelClass needs a no-argument constructor; exceptions
   * from reflective construction propagate to the caller.
   */
  fun makeJupyterPathModel(): PathModel {
    return pathModelClass.getDeclaredConstructor().newInstance()
  }

  fun addComponents(uiModel: JupyterPathModel, panel: Panel, module: Module?) {
    val castModel: PathModel = pathModelClass.cast(uiModel)
    doAddComponents(castModel, panel, module)
  }

  fun doAddComponents(uiModel: PathModel, panel: Panel, module: Module?)

  fun save(uiModel: JupyterPathModel, storeModel: AbstractJupyterServerRunConfigurationOptions) {
    val castedUiModel: PathModel = pathModelClass.cast(uiModel)
    val castedStoreModel: Options = optionsClass.cast(storeModel)
    doSave(castedUiModel, castedStoreModel)
  }

  fun doSave(uiModel: PathModel, storeModel: Options)

  fun load(uiModel: JupyterPathModel, storeModel: AbstractJupyterServerRunConfigurationOptions) {
    val castedUiModel: PathModel = pathModelClass.cast(uiModel)
    val castedStoreModel: Options = optionsClass.cast(storeModel)
    doLoad(castedUiModel, castedStoreModel)
  }

  fun doLoad(uiModel: PathModel, storeModel: Options)

  /**
   * Writes defaults for the given module straight into the typed options, with no UI model
   * involved.
   */
  fun fillDefaultDataForModule(storeModel: Options, module: Module)
}
