/*
 * Creates the symbol contributor for Search Everywhere in the same way as the file one, here
 * wrapping SymbolSearchEverywhereContributor and also setting shouldAccessVfsWhenPresentingItems
 * to false.
 */
package com.jetbrains.thinclient.goto_

import com.intellij.ide.actions.searcheverywhere.SearchEverywhereContributor
import com.intellij.ide.actions.searcheverywhere.SearchEverywhereContributorFactory
import com.intellij.ide.actions.searcheverywhere.SymbolSearchEverywhereContributor
import com.intellij.openapi.actionSystem.AnActionEvent
import com.jetbrains.rdclient.gotoType.ProtocolNavigationItem

internal class ThinClientGotoSymbolContributorFactory : SearchEverywhereContributorFactory<ProtocolNavigationItem> {
  override fun createContributor(initEvent: AnActionEvent): SearchEverywhereContributor<ProtocolNavigationItem> {
    // A missing project on the event makes the !! throw, so this contributor cannot be created
    // outside a project.
    return object : ProtocolSearchEverywhereContributorOverridingIdea(initEvent.project!!) {
      /**
       * Built from the same triggering event and created fresh for every wrapper instance.
       */
      override val baseContributor: SymbolSearchEverywhereContributor = SymbolSearchEverywhereContributor(initEvent)
      override val shouldAccessVfsWhenPresentingItems: Boolean = false
    }
  }
}
