/*
 * The companion passes download to the first extension registered at the extension point and
 * returns null when none is registered.
 */
package com.jetbrains.gateway.ssh

import com.intellij.openapi.extensions.ExtensionPointName
import java.nio.file.Path

interface RemoteDevWorkerDownloader {
  suspend fun download() : Path?

  companion object {
    private val EP_NAME = ExtensionPointName.create<RemoteDevWorkerDownloader>("com.jetbrains.gatewayRemoteDevWorkerDownloader")

    suspend fun download(): Path? {
      return EP_NAME.extensionList.firstOrNull()?.download()
    }
  }
}
