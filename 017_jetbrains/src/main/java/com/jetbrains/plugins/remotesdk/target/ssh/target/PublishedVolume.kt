/*
 * Maps a local root to a target root without moving data: upload and download accept calls as an
 * uploadable and downloadable volume, but neither copies anything.
 */
package com.jetbrains.plugins.remotesdk.target.ssh.target

import com.intellij.execution.Platform
import com.intellij.execution.target.TargetEnvironment.DownloadableVolume
import com.intellij.execution.target.TargetEnvironment.UploadableVolume
import com.intellij.execution.target.TargetProgressIndicator
import com.intellij.openapi.progress.ProgressIndicator
import java.nio.file.Path

class PublishedVolume(platform: Platform,
                      localRoot: Path,
                      targetRoot: String) : SshVolumeBase(platform, localRoot, targetRoot), UploadableVolume, DownloadableVolume {

  // No transfer is performed for this volume.
  override fun upload(relativePath: String, targetProgressIndicator: TargetProgressIndicator) {
  }

  /**
   * Download is a no-op too, so nothing from the target is written under localRoot.
   */
  override fun download(relativePath: String, progressIndicator: ProgressIndicator) {
  }
}
