/*
 * Runs a modal background task that installs or enables the single plugin `pluginId`. It gathers
 * the latest compatible marketplace descriptor for that id, plus any installed copies that are
 * disabled, compatible and allowed by policy, and keeps only those matching the id. The matching
 * descriptors are enabled headlessly, and those already reporting enabled are installed without a
 * restart. Dynamic loading is then deferred to the UI thread. Any problem is recorded in
 * `errorMessage` during `run`, and `onFinished` later shows it as a warning dialog.
 */
package com.jetbrains.gateway.plugins

import com.intellij.ide.plugins.IdeaPluginDescriptor
import com.intellij.ide.plugins.PluginEnabler
import com.intellij.ide.plugins.PluginInstallOperation
import com.intellij.ide.plugins.PluginInstaller
import com.intellij.ide.plugins.PluginManagementPolicy
import com.intellij.ide.plugins.PluginManagerCore
import com.intellij.ide.plugins.PluginManagerMain
import com.intellij.ide.plugins.PluginNode
import com.intellij.ide.plugins.marketplace.MarketplaceRequests
import com.intellij.openapi.application.ModalityState
import com.intellij.openapi.application.invokeLater
import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.extensions.PluginId
import com.intellij.openapi.progress.ProgressIndicator
import com.intellij.openapi.progress.Task
import com.intellij.openapi.ui.Messages
import com.intellij.openapi.updateSettings.impl.PluginDownloader
import com.jetbrains.gateway.GatewayBundle
import org.jetbrains.annotations.Nls

internal class DownloadAndInstallConnectionPluginTask(
  title: @Nls(capitalization = Nls.Capitalization.Sentence) String,
  canBeCancelled: Boolean,
  private val pluginProviderName: String,
  private val pluginId: PluginId
) : Task.Modal(
  null,
  title,
  canBeCancelled
) {
  /**
   * Written by `run` and read by `onFinished`; null means no dialog is shown.
   */
  private var errorMessage: @Nls String? = null

  override fun run(indicator: ProgressIndicator) {
    val pluginIds = setOf(pluginId)
    val ourPluginsToInstall = LinkedHashSet<PluginDownloader>()
    val pluginNodes = MarketplaceRequests.loadLastCompatiblePluginDescriptors(pluginIds).toMutableList()
    for (loadedDescriptor in PluginManagerCore.getPlugins()) {
      // Disabled local copies are candidates too, so an installed but switched-off plugin can be
      // re-enabled instead of failing.
      if (!loadedDescriptor.isEnabled && PluginManagerCore.isCompatible(loadedDescriptor) &&
          PluginManagementPolicy.getInstance().canInstallPlugin(loadedDescriptor)) {
        pluginNodes.add(loadedDescriptor)
      }
    }

    pluginNodes
      .filter { pluginIds.contains(it.pluginId) }
      .mapTo(ourPluginsToInstall) { PluginDownloader.createDownloader(it) }

    if (ourPluginsToInstall.isNotEmpty()) {
      val pluginsToEnable = ArrayList<IdeaPluginDescriptor>()
      val pluginNodeList = ArrayList<PluginNode>()
      for (downloader in ourPluginsToInstall) {
        val plugin = downloader.descriptor
        pluginsToEnable.add(plugin)
        // Only descriptors that already report enabled become install nodes; the rest are just
        // enabled at the next steps.
        if (plugin.isEnabled) {
          pluginNodeList.add(downloader.toPluginNode())
        }
      }

      PluginManagerMain.suggestToEnableInstalledDependantPlugins(PluginEnabler.HEADLESS, pluginNodeList)
      PluginEnabler.HEADLESS.enable(pluginsToEnable)

      // If no descriptor qualified for installation, nothing is downloaded and no error is set.
      if (pluginNodeList.isNotEmpty()) {
        val operation = PluginInstallOperation(
          pluginNodeList,
          emptyList(),
          PluginEnabler.HEADLESS,
          indicator
        )
        operation.setAllowInstallWithoutRestart(true)
        operation.run()

        if (operation.isSuccess) {
          // The operation only stages dynamic installs; loading them is posted to the UI thread
          // with the default modality.
          invokeLater(ModalityState.defaultModalityState()) {
            operation.pendingDynamicPluginInstalls.forEach { (file, pluginDescriptor) ->
              PluginInstaller.installAndLoadDynamicPlugin(file, pluginDescriptor)
            }
          }
        }
        else {
          errorMessage = GatewayBundle.message("protocol.connection.provider.installation.failed", pluginProviderName)
          log.warn("Couldn't install the following plugins:\n${ourPluginsToInstall.joinToString { it.pluginName }}")
        }
      }
    }
    else {
      // No marketplace or local descriptor matched `pluginId`, so the provider is reported as not
      // compatible.
      errorMessage = GatewayBundle.message("protocol.connection.provider.not.compatible", pluginProviderName)
    }
  }

  /**
   * Shows the dialog only if `run` stored a message.
   */
  override fun onFinished() {
    super.onFinished()
    errorMessage?.let { error ->
      Messages.showWarningDialog(error, GatewayBundle.message("protocol.connection.provider.installation.problem.title"))
    }
  }

  companion object {
    private val log = Logger.getInstance(DownloadAndInstallConnectionPluginTask::class.java)
  }
}
