/*
 * Exposes the unattended host status as an UnattendedHostStatusProvider by delegating each call to
 * UnattendedStatusUtil.getStatus.
 */
package com.jetbrains.rdserver.unattendedHost

import com.intellij.platform.remoteController.cli.UnattendedHostStatusProvider
import com.intellij.remoteDev.hostStatus.UnattendedHostStatus

class UnattendedHostStatusProviderImpl : UnattendedHostStatusProvider {
  override fun getStatus(): UnattendedHostStatus {
    return UnattendedStatusUtil.getStatus()
  }
}
