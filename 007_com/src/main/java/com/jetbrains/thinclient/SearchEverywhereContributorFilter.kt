/*
 * Predicate that returns false for the factories of four Search Everywhere contributors (class,
 * symbol, file and text search) and true for any other class name, including null.
 */
package com.jetbrains.thinclient

import com.intellij.find.impl.TextSearchContributor
import com.intellij.ide.actions.searcheverywhere.ClassSearchEverywhereContributor
import com.intellij.ide.actions.searcheverywhere.FileSearchEverywhereContributor
import com.intellij.ide.actions.searcheverywhere.SymbolSearchEverywhereContributor
import com.intellij.openapi.extensions.impl.ExtensionComponentAdapter

internal object SearchEverywhereContributorFilter : (String?, ExtensionComponentAdapter) -> Boolean {
  /**
   * Only exact name matches are excluded; the adapter is never read.
   */
  override fun invoke(className: String?, adapter: ExtensionComponentAdapter): Boolean = when (className) {
    // Class.name gives the binary name, so nested Factory classes compare as Outer$Factory
    // strings.
    ClassSearchEverywhereContributor.Factory::class.java.name -> false
    SymbolSearchEverywhereContributor.Factory::class.java.name -> false
    FileSearchEverywhereContributor.Factory::class.java.name -> false
    // This Factory is nested in the companion object, hence the Companion segment in the
    // reference.
    TextSearchContributor.Companion.Factory::class.java.name -> false
    else -> true
  }
}
