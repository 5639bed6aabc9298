/*
 * A test double for notebook login prompts that returns whatever the settable provider yields
 * instead of showing a dialog. Tests install a provider through use or the deprecated wrapper.
 * Both clear the provider in a finally block, so one test's answer does not carry over into the
 * next.
 */
package org.jetbrains.plugins.notebooks.jupyter.connections.auth

import com.intellij.credentialStore.OneTimeString
import org.jetbrains.annotations.ApiStatus
import org.jetbrains.annotations.TestOnly
import org.jetbrains.plugins.notebooks.jupyter.connections.JupyterConnectionParameters
import kotlin.jvm.JvmStatic

@TestOnly
class TestJupyterNotebookAuthUserInteraction : JupyterNotebookAuthUserInteraction {
  /**
   * Supplies the secret and the remember flag. A null provider or a null result makes
   * notebookLoginDialog return null.
   */
  var passwordOrToken: (() -> Pair<String, Boolean>?)? = null

  override suspend fun notebookLoginDialog(location: JupyterConnectionParameters.Location): Pair<OneTimeString, Boolean>? {
    return passwordOrToken?.invoke()?.let { (passwordOrToken, rememberPassword) ->
      OneTimeString(passwordOrToken) to rememberPassword
    }
  }

  @Deprecated("Use TestJupyterAuthUserInteraction.use()")
  @ApiStatus.ScheduledForRemoval
  @Suppress("DeprecatedCallableAddReplaceWith")
  inline fun <T> withPasswordOrToken(token: String, remember: Boolean, callback: () -> T): T {
    return try {
      passwordOrToken = { token to remember }
      callback()
    }
    finally {
      passwordOrToken = null
    }
  }

  companion object {
    @JvmStatic
    @TestOnly
    val instance: TestJupyterNotebookAuthUserInteraction
      get() = JupyterNotebookAuthUserInteraction.instance as TestJupyterNotebookAuthUserInteraction

    @JvmStatic
    @TestOnly
    inline fun <T> use(handler: TestJupyterNotebookAuthUserInteraction.() -> T): T =
      with(instance) {
        try {
          handler()
        }
        finally {
          passwordOrToken = null
        }
      }
  }
}
