/*
 * Creates the thin client's goto class contributor for Search Everywhere, giving it the opening
 * event and that event's project.
 */
package com.jetbrains.thinclient.goto_

import com.intellij.ide.actions.searcheverywhere.SearchEverywhereContributor
import com.intellij.ide.actions.searcheverywhere.SearchEverywhereContributorFactory
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.project.Project
import com.intellij.openapi.wm.ex.WelcomeScreenProjectProvider
import com.jetbrains.rdclient.gotoType.ProtocolNavigationItem

internal class ThinClientGotoClassContributorFactory : SearchEverywhereContributorFactory<ProtocolNavigationItem> {
  /**
   * False when the project is missing or is the welcome screen's project.
   */
  override fun isAvailable(project: Project?): Boolean =
    project?.let { !WelcomeScreenProjectProvider.isWelcomeScreenProject(project) } ?: false

  override fun createContributor(initEvent: AnActionEvent): SearchEverywhereContributor<ProtocolNavigationItem> {
    // The !! throws NullPointerException when the event has no project, so this expects
    // isAvailable to have returned true.
    val project = initEvent.project!!
    return ThinClientGotoClassContributor(initEvent, project)
  }
}
