/*
 * Groups plugin requests into install, update and enable lists; enable entries are bare plugin
 * ids.
 */
package com.intellij.platform.split.protocol

import org.jetbrains.annotations.ApiStatus

@ApiStatus.Internal
data class IjLightPluginRequests(
  val install: List<IjLightPluginInstallRequest>,
  val update: List<IjLightPluginInstallRequest>,
  val enable: List<String>,
) {
  /**
   * True only when all three lists are empty.
   */
  val isEmpty: Boolean
    get() = install.isEmpty() && update.isEmpty() && enable.isEmpty()

  /**
   * Joins ids in install, update, enable order, keeping any duplicates.
   */
  val allPluginIds: List<String>
    get() = install.map { it.pluginId } + update.map { it.pluginId } + enable
}
