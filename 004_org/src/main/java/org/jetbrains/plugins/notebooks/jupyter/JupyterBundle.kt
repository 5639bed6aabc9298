/*
 * Looks up localized Jupyter UI text in the messages.JupyterBundle resource bundle, either right
 * away as a String or deferred as a Supplier that resolves on each call.
 */
package org.jetbrains.plugins.notebooks.jupyter

import com.intellij.DynamicBundle
import java.util.function.Supplier
import kotlin.jvm.JvmStatic
import org.jetbrains.annotations.Nls
import org.jetbrains.annotations.PropertyKey

object JupyterBundle : DynamicBundle("messages.JupyterBundle") {

  /**
   * Resolves key now and substitutes params into the placeholders of the bundle text.
   */
  @Nls
  @JvmStatic
  fun message(@PropertyKey(resourceBundle = "messages.JupyterBundle") key: String, vararg params: Any): String =
    getMessage(key, *params)

  /**
   * Defers the lookup so the text resolves only when get() is called.
   */
  @Suppress("unused")
  @JvmStatic
  fun messagePointer(@PropertyKey(resourceBundle = "messages.JupyterBundle") key: String, vararg params: Any): Supplier<String> =
    getLazyMessage(key, *params)
}
