/*
 * Offers a Swing action that lets the user pick a folder under the UNC roots of the WSL
 * distributions available for remote development, then opens it natively in the distribution it
 * belongs to. Each click launches a coroutine within the given lifetime, and each step that fails
 * logs a warning and stops.
 */
package com.jetbrains.gateway.wsl.panels

import com.intellij.execution.wsl.WslPath
import com.intellij.openapi.diagnostic.fileLogger
import com.intellij.openapi.fileChooser.FileChooser
import com.intellij.openapi.fileChooser.FileChooserDescriptorFactory
import com.intellij.openapi.rd.util.launchOnUiAllowInlining
import com.jetbrains.gateway.GatewayBundle
import com.jetbrains.gateway.wsl.getWslDistributionsForRemoteDevelopment
import com.jetbrains.rd.util.lifetime.Lifetime
import java.awt.Component
import java.awt.event.ActionEvent
import javax.swing.AbstractAction
import javax.swing.Action

private val logger = fileLogger()

/**
 * Creates an action that lets the user choose a directory below one of the WSL distribution roots
 * and opens it natively in the matching distribution.
 */
internal fun createOpenNativeWslProjectAction(lifetime: Lifetime): Action {
  return object : AbstractAction(GatewayBundle.message("wsl.open.project")) {
    override fun actionPerformed(e: ActionEvent?) {
      // The event source must be a Component to act as the dialog parent. Otherwise the click does
      // nothing.
      val parent = e?.source as? Component ?: return
      lifetime.launchOnUiAllowInlining {
        chooseAndOpenNativeWslProject(parent)
      }
    }
  }
}

private suspend fun chooseAndOpenNativeWslProject(parent: Component) {
  val distributions = getWslDistributionsForRemoteDevelopment()
  // Each distribution contributes its Windows UNC root as a chooser root.
  val roots = distributions.map { it.uncRootPath }
  if (roots.isEmpty()) {
    logger.warn("No WSL distribution root is available, the project chooser is not shown")
    return
  }

  // Allows a single folder and shows only the distribution roots as visible tree roots, with file
  // system roots hidden.
  val descriptor = FileChooserDescriptorFactory.createSingleFolderDescriptor()
    .withTitle(GatewayBundle.message("wsl.open.project.chooser.title"))
    .withPathRoots(roots)
    .withShowFileSystemRoots(false)
    .withTreeRootVisible(true)

  val chosen = FileChooser.chooseFile(descriptor, parent, null, null) ?: return
  // Turns the chosen folder's UNC form back into a distribution id and Linux path. The result is
  // null when the folder is not a WSL path.
  val unc = WslPath.parseWindowsUncPath(chosen.presentableUrl)
  if (unc == null) {
    logger.warn("The chosen directory is not a WSL path: ${chosen.presentableUrl}")
    return
  }

  // Ids are compared ignoring case, so an id spelled in another case in the UNC path still finds
  // its distribution.
  val distribution = distributions.firstOrNull { it.msId.equals(unc.distributionId, ignoreCase = true) }
    ?: run {
      logger.warn("No distribution matches the chosen directory: ${unc.distributionId}")
      return
    }
  WslRecentConnectionsAdapter.openProjectNatively(distribution, unc.linuxPath)
}
