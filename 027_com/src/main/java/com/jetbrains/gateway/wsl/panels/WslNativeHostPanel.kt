/*
 * Builds one group of a recent-projects list for a single WSL distribution: a bold host heading,
 * then one link row per project that opens its Linux path natively in that distribution. For the
 * given lifetime the panel listens to search text, and on each change it shows, hides and
 * highlights rows and the whole group.
 */
package com.jetbrains.gateway.wsl.panels

import com.intellij.execution.wsl.WSLDistribution
import com.intellij.execution.wsl.WslDistributionManager
import com.intellij.openapi.options.advanced.updateMatchText
import com.intellij.openapi.ui.VerticalFlowLayout
import com.intellij.openapi.wm.impl.welcomeScreen.WelcomeScreenUIManager
import com.intellij.ui.components.JBLabel
import com.intellij.util.ui.JBFont
import com.intellij.util.ui.JBUI
import com.intellij.util.ui.components.BorderLayoutPanel
import com.jetbrains.gateway.ssh.panels.recentConnections.ProjectLink
import com.jetbrains.gateway.wsl.connection.WslNativeRecentProject
import com.jetbrains.gateway.wsl.connection.WslNativeRecentProjectGroup
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rd.util.reactive.Signal
import javax.swing.JPanel

internal class WslNativeHostPanel(
    lifetime: Lifetime,
    group: WslNativeRecentProjectGroup,
    searchChanged: Signal<String>
) : JPanel(VerticalFlowLayout(0, 5)) {

  /**
   * Looks up, or creates, the distribution for the group's id. Its name becomes the heading, and
   * it is the target of every project link.
   */
  private val distribution: WSLDistribution = WslDistributionManager.getInstance().getOrCreateDistributionByMsId(group.distributionId)
  private val hostName: String = distribution.presentableName
  private val hostLabel = JBLabel(hostName).apply { font = JBFont.h3().asBold() }
  /**
   * Pairs each project with its row so the search handler can test that project's path and toggle
   * exactly that row.
   */
  private val projectRows = group.projects.map { project -> project to createProjectRow(project) }

  init {
    isOpaque = false

    add(BorderLayoutPanel().apply {
      addToLeft(hostLabel)
      isOpaque = false
    })
    projectRows.forEach { (_, panel) -> add(panel) }

    // A project stays visible if the search is blank or matches the host or its path;
    // the whole group is hidden when neither the host nor any project matches.
    searchChanged.advise(lifetime) { search ->
      val hostMatches = hostName.contains(search)
      var anyProjectMatches = false
      for ((project, panel) in projectRows) {
        // Matching uses case-sensitive contains. For example, with host "Ubuntu" and search "app",
        // only rows whose path contains "app" stay visible, while search "ubuntu" matches nothing
        // on the host.
        val matches = search.isBlank() || hostMatches || project.wslPath.linuxPath.contains(search)
        panel.isVisible = matches
        // Passes null to clear the highlight for hidden rows and for blank search.
        panel.link.highlight(search.takeIf { matches && it.isNotBlank() })
        anyProjectMatches = anyProjectMatches || matches
      }
      isVisible = search.isBlank() || hostMatches || anyProjectMatches
      // The heading highlight is refreshed only while the group is shown.
      if (isVisible) hostLabel.updateMatchText(hostName, search)
    }

    border = JBUI.Borders.empty(0, 24, 40, 24)
    background = WelcomeScreenUIManager.getMainAssociatedComponentBackground()
  }

  private fun createProjectRow(project: WslNativeRecentProject): ProjectRow =
      ProjectRow(ProjectLink(project.wslPath.linuxPath) {
        // Opens in the distribution resolved once for the whole group.
        WslRecentConnectionsAdapter.openProjectNatively(distribution, project.wslPath.linuxPath)
      })

  /**
   * Transparent row holding a single project link, with vertical padding only.
   */
  private class ProjectRow(val link: ProjectLink) : BorderLayoutPanel() {
    init {
      isOpaque = false
      border = JBUI.Borders.empty(4, 0, 8, 0)
      addToCenter(link)
    }
  }
}
