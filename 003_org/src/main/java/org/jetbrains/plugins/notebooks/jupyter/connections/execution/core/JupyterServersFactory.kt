/*
 * Picks a JupyterServer implementation for connection parameters by asking each registered
 * extension in turn. Each factory returns null when the parameters are not its kind.
 */
package org.jetbrains.plugins.notebooks.jupyter.connections.execution.core

import com.intellij.openapi.extensions.ExtensionPointName
import org.jetbrains.plugins.notebooks.jupyter.connections.JupyterConnectionParameters

interface JupyterServersFactory {
    companion object {
        val EP_NAME: ExtensionPointName<JupyterServersFactory> = ExtensionPointName.create<JupyterServersFactory>("org.jetbrains.plugins.notebooks.jupyter.connections.execution.core.jupyterServersFactory")

        /**
         * The first extension in extensionList order that returns non-null wins. If every factory
         * returns null, a RuntimeException naming the parameters is thrown.
         */
        fun create(connectionParameters: JupyterConnectionParameters): JupyterServer =
          EP_NAME.extensionList.firstNotNullOfOrNull {
            it.create(connectionParameters)
          } ?: throw RuntimeException("No applicable factory for given connection parameters: $connectionParameters")
    }

    fun create(connectionParameters: JupyterConnectionParameters): JupyterServer?
}
