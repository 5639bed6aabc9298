/*
 * Holds one recent project entry: its path, optional link, product, the IDE installed for it if
 * known, and the date recorded.
 */
package com.jetbrains.gateway.ssh.panels

import com.intellij.openapi.util.NlsSafe
import com.jetbrains.gateway.ssh.InstalledIde
import com.jetbrains.gateway.ssh.IntelliJPlatformProduct
import java.util.Date

internal data class RecentProjectModel(
  @NlsSafe override val projectPath: String,
  @NlsSafe override val projectPathLink: String?,
  override val product: IntelliJPlatformProduct,
  val projectIde: InstalledIde?,
  override val date: Date
) : RecentProject
