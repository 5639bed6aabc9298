package com.jetbrains.rdserver.daemon

import com.intellij.openapi.extensions.ExtensionPointName
import com.jetbrains.rd.ide.model.MarkupModelExtension
import com.jetbrains.rd.util.lifetime.Lifetime

/**
 * Serves the markup extensions a client asked for on one shared document's markup (revalidation, inlays, ...), while
 * [consume]'s lifetime lasts.
 */
interface BackendProtocolMarkupModelExtensionHandler {
  fun consume(lifetime: Lifetime, extensions: List<MarkupModelExtension>, contributor: BackendMarkupModelContributor)

  companion object {
    val EP_NAME: ExtensionPointName<BackendProtocolMarkupModelExtensionHandler> =
      ExtensionPointName.create("com.jetbrains.rdserver.backendProtocolMarkupModelExtensionHandler")
  }
}
