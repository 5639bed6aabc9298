package org.jetbrains.plugins.notebooks.jupyter.execution.runConfiguration

import com.intellij.execution.configurations.ModuleBasedConfigurationOptions

/**
 * Stored options of a Jupyter server run configuration: the command line's arguments and environment; where the
 * Jupyter executable comes from is up to the subclass that the registered path form stores.
 */
abstract class AbstractJupyterServerRunConfigurationOptions : ModuleBasedConfigurationOptions() {
  abstract val jupyterAbsolutePath: String?

  var commandLineArguments by string()

  var environmentVariables by property<MutableMap<String, String>>(LinkedHashMap())

  /** The Jupyter executable given as a path. */
  class Generic : AbstractJupyterServerRunConfigurationOptions() {
    override var jupyterAbsolutePath by string()
  }
}
