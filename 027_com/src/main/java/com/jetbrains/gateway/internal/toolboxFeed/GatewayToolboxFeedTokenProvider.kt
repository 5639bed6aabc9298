package com.jetbrains.gateway.internal.toolboxFeed

import com.intellij.openapi.extensions.ExtensionPointName

/** Hands out the token that authorizes downloads of the launcher app's nightly feed; null while none is available. */
interface GatewayToolboxFeedTokenProvider {
  suspend fun getToken(): String?

  companion object {
    val EP: ExtensionPointName<GatewayToolboxFeedTokenProvider> =
      ExtensionPointName.create("com.jetbrains.gatewayToolboxFeedTokenProvider")
  }
}
