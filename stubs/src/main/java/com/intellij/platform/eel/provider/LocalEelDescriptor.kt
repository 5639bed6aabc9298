// Stand-in for the IDE host: the local machine as an EEL machine, with its operating system's family.
package com.intellij.platform.eel.provider

import com.intellij.openapi.util.SystemInfoRt
import com.intellij.platform.eel.EelDescriptor
import com.intellij.platform.eel.EelOsFamily

object LocalEelDescriptor : EelDescriptor {
  val osFamily: EelOsFamily
    get() = if (SystemInfoRt.isWindows) EelOsFamily.Windows else EelOsFamily.Posix
}
