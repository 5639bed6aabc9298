package com.jetbrains.gateway.ssh

/** An IDE build that can be deployed to a target: its product, build number, download, version, channel name and release type. */
data class AvailableIde(
  val product: IntelliJPlatformProduct,
  val buildNumber: String,
  val download: Download,
  val presentableVersion: String,
  val channel: String,
  val releaseType: ReleaseType,
)
