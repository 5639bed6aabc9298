/*
 * Looks up localized messages in the messages.JupyterPsiBundle resource bundle, filling each
 * entry's placeholders from params.
 */
package org.jetbrains.plugins.notebooks.jupyter

import com.intellij.DynamicBundle
import org.jetbrains.annotations.Nls
import org.jetbrains.annotations.NonNls
import org.jetbrains.annotations.PropertyKey
import kotlin.jvm.JvmStatic

@NonNls
private const val BUNDLE = "messages.JupyterPsiBundle"

internal object JupyterPsiBundle : DynamicBundle(BUNDLE) {
  @JvmStatic
  fun message(@PropertyKey(resourceBundle = BUNDLE) key: String, vararg params: Any): @Nls String = getMessage(key, *params)
}
