/*
 * Predicate that returns true only for the class names of two editor tab title providers; the
 * adapter is never consulted.
 */
package com.jetbrains.thinclient

import com.intellij.openapi.extensions.impl.ExtensionComponentAdapter
import com.jetbrains.thinclient.editors.ThinClientEditorTabTitleProvider
import com.jetbrains.thinclient.vcs.FrontendDiffEditorTabTitleProvider

internal object EditorTabTitleProviderFilter : (String?, ExtensionComponentAdapter) -> Boolean {
  override fun invoke(className: String?, adapter: ExtensionComponentAdapter): Boolean {
    // Comparison is exact string equality, so null or any other name reaches else and yields
    // false.
    return when (className) {
      ThinClientEditorTabTitleProvider::class.java.name -> true
      FrontendDiffEditorTabTitleProvider::class.java.name -> true
      else -> false
    }
  }
}
