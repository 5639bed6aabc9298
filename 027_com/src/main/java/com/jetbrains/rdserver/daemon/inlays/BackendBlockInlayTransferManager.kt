/*
 * Extension point through which plugins can turn a block inlay's component into a BeControl for a
 * client session.
 */
package com.jetbrains.rdserver.daemon.inlays

import com.intellij.openapi.client.ClientAppSession
import com.intellij.openapi.extensions.ExtensionPointName
import com.jetbrains.ide.model.uiautomation.BeControl
import com.jetbrains.rd.util.lifetime.Lifetime

import java.awt.Component

interface BackendBlockInlayTransferManager {
  /**
   * Returning null defers to the next extension, or to direct transfer in
   * BackendBlockInlayModelCreator.
   */
  fun transferComponent(session: ClientAppSession, component: Component, lifetime: Lifetime): BeControl?

  companion object {
    val EP: ExtensionPointName<BackendBlockInlayTransferManager> = ExtensionPointName("com.intellij.rdserver.backendBlockInlayTransferManager")
  }
}
