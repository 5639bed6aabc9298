/*
 * Supplies login answers in tests without showing a dialog. A test sets passwordOrToken, and
 * notebookLoginDialog turns the pair it returns into a OneTimeString result. Both use and
 * withPasswordOrToken clear the field in a finally block, so a token set for one block doesn't
 * reach later calls.
 */
package org.jetbrains.plugins.notebooks.jupyter.connections.ui

import com.intellij.credentialStore.OneTimeString
import com.intellij.openapi.project.Project
import org.jetbrains.plugins.notebooks.jupyter.connections.JupyterConnectionParameters

class TestJupyterAuthUserInteraction : JupyterAuthUserInteraction {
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

  override fun notebookLoginDialog(project: Project?,
                                   connectionParameters: JupyterConnectionParameters): Pair<OneTimeString, Boolean>? =
    passwordOrToken?.let {
      val (token, rememberPassword) = it()
      OneTimeString(token) to rememberPassword
    }

  var passwordOrToken: (() -> Pair<String, Boolean>)? = null

  companion object {
    /**
     * Casts the registered JupyterAuthUserInteraction, so it throws unless this test class is the
     * one installed.
     */
    @JvmStatic
    val instance: TestJupyterAuthUserInteraction
      get() = JupyterAuthUserInteraction.instance as TestJupyterAuthUserInteraction

    @JvmStatic
    inline fun <T> use(handler: (TestJupyterAuthUserInteraction) -> T): T {
      val instance = instance
      try {
        return handler(instance)
      }
      finally {
        instance.passwordOrToken = null
      }
    }
  }
}
