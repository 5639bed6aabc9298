/*
 * Creates the file contributor for Search Everywhere from an anonymous
 * ProtocolSearchEverywhereContributorOverridingIdea subclass, which wraps the platform
 * FileSearchEverywhereContributor and sets shouldAccessVfsWhenPresentingItems to false.
 */
package com.jetbrains.thinclient.goto_

import com.intellij.ide.actions.searcheverywhere.FileSearchEverywhereContributor
import com.intellij.ide.actions.searcheverywhere.SearchEverywhereContributor
import com.intellij.ide.actions.searcheverywhere.SearchEverywhereContributorFactory
import com.intellij.openapi.actionSystem.AnActionEvent
import com.jetbrains.rdclient.gotoType.ProtocolNavigationItem

internal class ThinClientGotoFileContributorFactory : SearchEverywhereContributorFactory<ProtocolNavigationItem> {
  override fun createContributor(initEvent: AnActionEvent): SearchEverywhereContributor<ProtocolNavigationItem> {
    // The !! throws a NullPointerException when the event carries no project, so this factory must
    // only be asked for contributors from a project context.
    return object : ProtocolSearchEverywhereContributorOverridingIdea(initEvent.project!!) {
      /**
       * Each createContributor call builds a fresh base contributor from the same triggering
       * event.
       */
      override val baseContributor: FileSearchEverywhereContributor = FileSearchEverywhereContributor(initEvent)
      override val shouldAccessVfsWhenPresentingItems: Boolean = false
    }
  }
}
