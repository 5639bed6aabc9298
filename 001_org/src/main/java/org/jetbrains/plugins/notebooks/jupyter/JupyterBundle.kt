/*
 * Resolves localized Jupyter UI strings from the messages.JupyterBundle resource bundle and
 * formats them with the given parameters.
 */
package org.jetbrains.plugins.notebooks.jupyter

import com.intellij.DynamicBundle
import java.util.function.Supplier
import kotlin.jvm.JvmStatic
import org.jetbrains.annotations.Nls
import org.jetbrains.annotations.NonNls
import org.jetbrains.annotations.PropertyKey

@NonNls
private const val JUPYTER_BUNDLE = "messages.JupyterBundle"

internal object JupyterBundle : DynamicBundle(JUPYTER_BUNDLE) {

  @JvmStatic
  fun message(@PropertyKey(resourceBundle = JUPYTER_BUNDLE) key: String, vararg params: Any): @Nls String =
    getMessage(key, *params)

  /**
   * The supplier looks up and formats the text only when get is called, so it can be created
   * before the string is needed.
   */
  @JvmStatic
  fun messagePointer(@PropertyKey(resourceBundle = JUPYTER_BUNDLE) key: String, vararg params: Any): Supplier<String> =
    getLazyMessage(key, *params)

}
