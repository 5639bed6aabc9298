/*
 * Resolves localized table strings from the messages.DSTableBundle resource bundle by key.
 */
package org.jetbrains.plugins.notebooks.tables

import com.intellij.DynamicBundle
import kotlin.jvm.JvmStatic
import org.jetbrains.annotations.Nls
import org.jetbrains.annotations.PropertyKey

object DSTableBundle : DynamicBundle("messages.DSTableBundle") {
  @JvmStatic
  @Nls
  fun message(
    @PropertyKey(resourceBundle = "messages.DSTableBundle") key: String,
    vararg params: Any
  ): String = getMessage(key, *params)

  /**
   * Defers the lookup, so the message is formatted each time the returned function is called.
   */
  @JvmStatic
  fun messagePointer(
    @PropertyKey(resourceBundle = "messages.DSTableBundle") key: String,
    vararg params: Any
  ): () -> @Nls String =
    { message(key, *params) }
}
