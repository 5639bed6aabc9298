/*
 * One DynamicBundle object reads messages.PyScientificBundle; message fills the key's text with
 * params, and @PropertyKey checks the key against that bundle.
 */
package com.jetbrains.python.scientific

import com.intellij.DynamicBundle
import org.jetbrains.annotations.Nls
import org.jetbrains.annotations.PropertyKey

private const val BUNDLE = "messages.PyScientificBundle"

object PyScientificBundle : DynamicBundle(BUNDLE) {
  @Nls
  fun message(@PropertyKey(resourceBundle = BUNDLE) key: String, vararg params: Any): String = getMessage(key, *params)
}
