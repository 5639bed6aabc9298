/*
 * Predicate that returns true only when the class name equals ThinClientEditorTabColorProvider's
 * JVM name; the adapter is unused.
 */
package com.jetbrains.thinclient

import com.intellij.openapi.extensions.impl.ExtensionComponentAdapter
import com.jetbrains.thinclient.editors.ThinClientEditorTabColorProvider

internal object EditorTabColorProviderFilter : (String?, ExtensionComponentAdapter) -> Boolean {
  override fun invoke(className: String?, adapter: ExtensionComponentAdapter): Boolean {
    // A null class name falls through to else and yields false.
    return when (className) {
      ThinClientEditorTabColorProvider::class.java.name -> true
      else -> false
    }
  }
}
