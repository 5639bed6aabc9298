/*
 * Holds optional launch settings for a managed Jupyter server and turns the non-null ones into
 * command-line flags.
 */
package org.jetbrains.plugins.notebooks.jupyter.connections

data class ManagedServerJupyterModuleConnectionSettings(
  val sdkHomePath: String? = null,
  val port : Int? = null,
  val logLevel: LogLevel? = null,
  val fileContentsManagerDeleteToTrash: Boolean? = null,
) : JupyterModuleConnectionSettings() {
  enum class LogLevel { DEBUG, INFO, WARN, ERROR, CRITICAL }

  /**
   * Builds a new instance with the same four values, to satisfy the base type's no-argument copy.
   */
  override fun copy(): JupyterModuleConnectionSettings = ManagedServerJupyterModuleConnectionSettings(sdkHomePath, port, logLevel, fileContentsManagerDeleteToTrash)

  /**
   * Parameters to append to the launch command for the server.
   */
  fun commandLineParameters(): List<String> {
    // Flags follow the order port, log level, delete-to-trash; a null field adds nothing, so
    // all-null settings give an empty list.
    val parameters = mutableListOf<String>()
    port?.let {
      parameters.add("--port")
      parameters.add(it.toString())
    }
    logLevel?.let {
      parameters.add("--log-level")
      parameters.add(it.name)
    }
    fileContentsManagerDeleteToTrash?.let {
      // For example, true yields "--FileContentsManager.delete_to_trash=True".
      parameters.add("--FileContentsManager.delete_to_trash=${it.toString().capitalize()}")
    }
    return parameters
  }
}
