/*
 * When a client app session is initialized, gathers facts about this host IDE (product code,
 * license metadata, OS name and version, machine id, OS family) and sets them on that session
 * protocol's host info model. A new value is built for each session.
 */
package com.jetbrains.rdserver.ide

import com.intellij.openapi.application.ApplicationInfo
import com.intellij.openapi.client.ClientAppSession
import com.intellij.openapi.util.SystemInfoRt
import com.intellij.platform.eel.EelOsFamily
import com.intellij.platform.eel.provider.LocalEelDescriptor
import com.intellij.ui.LicensingFacade
import com.jetbrains.rd.ide.model.HostIdeInfo
import com.jetbrains.rd.ide.model.hostInfoModel
import com.jetbrains.rd.ide.model.RdEelOsFamily
import com.jetbrains.rd.platform.getOrCreateLocalRdMachineId
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rdserver.core.RemoteClientSessionListener
import com.jetbrains.rdserver.core.protocol

class BackendHostIdeInfoHolder : RemoteClientSessionListener {
  override fun appSessionInitialized(lifetime: Lifetime, session: ClientAppSession) {
    val protocol = session.protocol

    val connectionModel = protocol.hostInfoModel

    // License metadata is null whenever LicensingFacade.getInstance() returns null.
    val hostIdeInfo = HostIdeInfo(
      productCode = ApplicationInfo.getInstance().build.productCode,
      licenseMetadata = LicensingFacade.getInstance()?.metadata,
      osName = SystemInfoRt.OS_NAME,
      osVersion = SystemInfoRt.OS_VERSION,
      rdMachineId = getOrCreateLocalRdMachineId(),
      eelOsFamily = when (LocalEelDescriptor.osFamily) {
        // Because this when is an expression with no else branch, it must cover every OS family,
        // so a new family would fail to compile here.
        EelOsFamily.Posix -> RdEelOsFamily.Posix
        EelOsFamily.Windows -> RdEelOsFamily.Windows
      }
    )
    connectionModel.hostIdeInfo.set(hostIdeInfo)
  }
}
