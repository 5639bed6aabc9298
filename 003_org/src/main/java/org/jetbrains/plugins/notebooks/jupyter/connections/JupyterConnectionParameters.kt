/*
 * Describes a Jupyter server connection: its URI, reached directly or through a tunnel, an
 * optional local or target-environment server path, and whether the server is unmanaged, managed
 * but not started, or started.
 */
package org.jetbrains.plugins.notebooks.jupyter.connections

import com.intellij.execution.target.TargetEnvironment
import com.intellij.execution.target.TargetEnvironmentConfiguration
import org.jetbrains.plugins.notebooks.jupyter.connections.auth.JupyterAuthHandler
import org.jetbrains.plugins.notebooks.jupyter.connections.auth.JupyterNotebookAuthHandler
import java.net.URI
import java.nio.file.Path

/**
 * readOnly, ownership, authHandler and kernelName are var, and as data-class properties they take
 * part in equals and hashCode, so changing them changes both.
 */
data class JupyterConnectionParameters(val location: Location,
                                       var readOnly: Boolean = false,
                                       var ownership: Ownership = Ownership.Unmanaged,
                                       var authHandler: JupyterAuthHandler = JupyterNotebookAuthHandler(null),
                                       val serverPath: ServerPath?,
                                       var kernelName: String? = null){
  sealed interface ServerPath {
    data class Local(val path: Path): ServerPath
    data class Targeted(val targetEnvConf: TargetEnvironmentConfiguration, val path: String): ServerPath
  }

  sealed interface Location {
    val uri: URI
    data class Direct(override val uri: URI): Location
    data class Tunneled(override val uri: URI, val targetUri: URI): Location
  }

  sealed interface Ownership {
    object Unmanaged: Ownership
    /**
     * Grouping both managed states lets callers test `is Managed` without caring whether the
     * server has started.
     */
    sealed interface Managed: Ownership
    object NotStartedManaged: Managed
    data class StartedManaged(val targetEnv: TargetEnvironment?, val presentableName: String): Managed
  }
}
