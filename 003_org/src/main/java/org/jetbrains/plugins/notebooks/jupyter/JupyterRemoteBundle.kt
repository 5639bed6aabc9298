/*
 * Looks up the texts of the Jupyter remote features in the messages.JupyterRemoteBundle resource
 * bundle; message formats a text at once, and messagePointer returns a Supplier that formats it
 * when asked.
 */
package org.jetbrains.plugins.notebooks.jupyter

import com.intellij.DynamicBundle
import java.util.function.Supplier
import org.jetbrains.annotations.Nls
import org.jetbrains.annotations.PropertyKey

object JupyterRemoteBundle : DynamicBundle("messages.JupyterRemoteBundle") {
  @Nls
  @JvmStatic
  fun message(@PropertyKey(resourceBundle = "messages.JupyterRemoteBundle") key: String, vararg params: Any): String =
    getMessage(key, *params)

  @JvmStatic
  fun messagePointer(@PropertyKey(resourceBundle = "messages.JupyterRemoteBundle") key: String, vararg params: Any): Supplier<String> =
    getLazyMessage(key, *params)
}
