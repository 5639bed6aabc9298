package com.jetbrains.liveEdit

import com.intellij.ide.plugins.CannotUnloadPluginException
import com.intellij.ide.plugins.DynamicPluginListener
import com.intellij.ide.plugins.IdeaPluginDescriptor
import com.intellij.ide.plugins.IdeaPluginDescriptorImpl
import com.intellij.openapi.project.ProjectManager
import com.jetbrains.liveEdit.update.UpdateConfigurationProvider

private class LiveEditUnloadListener: DynamicPluginListener {
  /**
   * Vetoes unloading only when the plugin declares update configuration or synchronizer extensions
   * and an open project still has an active live edit configuration.
   */
  override fun checkUnloadPlugin(pluginDescriptor: IdeaPluginDescriptor) {
    // Other descriptor types are not inspected, so unloading them is never blocked here.
    if (pluginDescriptor !is IdeaPluginDescriptorImpl) {
      return
    }
    var isLiveEdit = false
    // Uses the unsorted extension map when it has entries, and otherwise falls back to the
    // extensions declared in the application container.
    val rootElements = pluginDescriptor.unsortedEpNameToExtensionElements.takeIf { it.isNotEmpty() }
                       ?: pluginDescriptor.appContainerDescriptor.extensions
    if (rootElements != null) {
      val updateConfiguration = rootElements[UpdateConfigurationProvider.EP_NAME.name]
      val synchronizer = rootElements[PsiSynchronizer.EP_NAME.name]
      if (!updateConfiguration.isNullOrEmpty() || !synchronizer.isNullOrEmpty()) {
        isLiveEdit = true
      }
    }

    if (isLiveEdit) {
      @Suppress("DEPRECATION")
      for (project in ProjectManager.getInstance().openProjects) {
        if (LiveEditManager.getActiveConfigurations(project).findAny().isPresent) {
          throw CannotUnloadPluginException("Plugin is not unload-safe because of the started debug session with live edit extension")
        }
      }
    }
  }

}
