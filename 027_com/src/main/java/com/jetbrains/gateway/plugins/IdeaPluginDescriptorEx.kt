package com.jetbrains.gateway.plugins

import com.intellij.ide.plugins.ContentModuleDescriptor
import com.intellij.ide.plugins.IdeaPluginDescriptorImpl
import com.intellij.ide.plugins.PluginMainDescriptor
import com.intellij.ide.plugins.PluginManagerCore

import kotlin.collections.ArrayDeque

private val gatewayExtensionPoints = hashSetOf(
  "com.jetbrains.gatewayConnector",
  "com.jetbrains.gatewayConnectionProvider",
  "com.jetbrains.gatewayUrlHandler",
)

private val gatewaySupportedPluginIds = listOf(
  "org.jetbrains.plugins.terminal",
  "com.jetbrains.gateway.terminal",
  "com.jetbrains.performancePlugin",
  "intellij.rdct.additional.monolith.tests.plugin",
)

/**
 * Breadth-first walk over this plugin and its dependencies, including optional ones. `visited`
 * stops cycles and repeats. Unresolvable dependency ids are skipped.
 */
private fun PluginMainDescriptor.isGatewayPlugin(): Boolean {
  val q = ArrayDeque<IdeaPluginDescriptorImpl>()
  val visited = LinkedHashSet<IdeaPluginDescriptorImpl>()

  fun push(descriptor: IdeaPluginDescriptorImpl) {
    if (visited.add(descriptor)) {
      q.add(descriptor)
    }
  }

  push(this)

  while (q.isNotEmpty()) {
    val d = q.removeFirst()
    // The gateway plugin itself is neither a match nor traversed further
    if (d.pluginId.idString == "com.jetbrains.gateway") continue
    if ((d as? PluginMainDescriptor)?.implementsGatewayEP() == true) return true
    // A plugin on the supported list counts as a gateway plugin even without a gateway extension.
    if (d.pluginId.idString in gatewaySupportedPluginIds) return true
    for (it in d.dependencies.mapNotNull { PluginManagerCore.getPlugin(it.pluginId) as? IdeaPluginDescriptorImpl }) {
      push(it)
    }
  }
  return false
}

/**
 * Collect all plugins that implement gateway EP.
 * Then add all dependencies of already collected plugins.
 */
fun collectGatewayPluginsWithDependencies(): Set<IdeaPluginDescriptorImpl> {
  val allPlugins = PluginManagerCore.getPlugins().filterIsInstance<PluginMainDescriptor>()
  val pluginById = allPlugins.associateBy { it.pluginId }
  // If two content modules share an id, `toMap` keeps the last one.
  val allModules = allPlugins
    .flatMap { p ->
      p.contentModules.map { it.moduleId to it }
    }
    .toMap()

  val result = LinkedHashSet<IdeaPluginDescriptorImpl>()
  val visited = HashSet<IdeaPluginDescriptorImpl>()
  val q = ArrayDeque<IdeaPluginDescriptorImpl>()

  // enqueue starting points
  allPlugins.filter { it.isGatewayPlugin() }.forEach { q.add(it) }

  while (q.isNotEmpty()) {
    val descriptor = q.removeFirst()
    // The same descriptor may be queued several times; only its first dequeue is processed.
    if (!visited.add(descriptor)) continue

    // Normalize: if this is a content module, record its owning plugin instead.
    val owner: IdeaPluginDescriptorImpl = (descriptor as? ContentModuleDescriptor)?.parent ?: descriptor
    // The result holds plugins only. A content module contributes its owning plugin, but its own
    // dependencies are still followed.
    result.add(owner)

    // If we're visiting a plugin, enqueue its required content modules too.
    if (descriptor is PluginMainDescriptor) {
      // Optional content modules are not followed.
      for (m in descriptor.contentModules.filter { it.moduleLoadingRule.required }) {
        q.add(m)
      }
    }

    // Non-optional plugin deps
    descriptor.dependencies.asSequence()
      .filterNot { it.isOptional }
      .mapNotNull { pluginById[it.pluginId] }
      .forEach { q.add(it) }

    // Module deps on other plugins
    descriptor.moduleDependencies.plugins.asSequence()
      .mapNotNull { pluginById[it] }
      .forEach { q.add(it) }

    // Module deps on specific dependency modules
    descriptor.moduleDependencies.modules.asSequence()
      .mapNotNull { allModules[it] }
      .forEach { q.add(it) }
  }
  return result
}

/**
 * True if the plugin or any of its content modules registers an extension for one of the gateway
 * extension points.
 */
private fun PluginMainDescriptor.implementsGatewayEP(): Boolean {
  if (!extensions.entries.any { gatewayExtensionPoints.contains(it.key) }) {
    if (!contentModules.any { m -> m.extensions.entries.any { gatewayExtensionPoints.contains(it.key) } }) {
      return false
    }
  }
  return true
}
