/*
 * Answers Jupyter login prompts in tests from a settable supplier instead of showing a dialog:
 * notebookLoginDialog returns null while no supplier is set, otherwise the supplied text wrapped
 * in a OneTimeString together with the remember flag. Both use and withPasswordOrToken scope a
 * supplier to one block and clear it in finally, even when the block throws.
 */
package org.jetbrains.plugins.notebooks.jupyter.connections.auth

import com.intellij.credentialStore.OneTimeString
import com.intellij.openapi.project.Project
import org.jetbrains.annotations.TestOnly
import org.jetbrains.plugins.notebooks.jupyter.connections.JupyterConnectionParameters

@TestOnly
class TestJupyterNotebookAuthUserInteraction : JupyterNotebookAuthUserInteraction {
  var passwordOrToken: (() -> Pair<String, Boolean>)? = null

  override fun notebookLoginDialog(project: Project?, connectionParameters: JupyterConnectionParameters): Pair<OneTimeString, Boolean>? =
    passwordOrToken?.invoke()?.let { (password, remember) ->
      OneTimeString(password) to remember
    }

  @Deprecated("Use TestJupyterAuthUserInteraction.use()")
  inline fun <T> withPasswordOrToken(token: String, remember: Boolean, callback: () -> T): T {
    try {
      passwordOrToken = { token to remember }
      return callback()
    }
    finally {
      passwordOrToken = null
    }
  }

  companion object {
    @JvmStatic
    inline fun <T> use(handler: (TestJupyterNotebookAuthUserInteraction) -> T): T =
      with(instance) {
        try {
          handler(this)
        }
        finally {
          // Clears to null rather than restoring any earlier supplier, so a nested use also
          // empties the outer one.
          this.passwordOrToken = null
        }
      }

    @JvmStatic
    val instance: TestJupyterNotebookAuthUserInteraction
      get() = JupyterNotebookAuthUserInteraction.getInstance() as TestJupyterNotebookAuthUserInteraction
  }
}
