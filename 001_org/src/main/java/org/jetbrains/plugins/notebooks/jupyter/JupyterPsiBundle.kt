/*
 * Resolves localized strings by key from messages.JupyterPsiBundle and formats them with params.
 * @JvmStatic lets Java call message statically.
 */
package org.jetbrains.plugins.notebooks.jupyter

import com.intellij.DynamicBundle
import org.jetbrains.annotations.NonNls
import org.jetbrains.annotations.PropertyKey

@NonNls
private const val BUNDLE = "messages.JupyterPsiBundle"

object JupyterPsiBundle : DynamicBundle(BUNDLE) {
  @JvmStatic
  fun message(@PropertyKey(resourceBundle = BUNDLE) key: String, vararg params: Any): String =
    getMessage(key, *params)
}
