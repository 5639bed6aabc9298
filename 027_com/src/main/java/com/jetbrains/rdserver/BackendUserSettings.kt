package com.jetbrains.rdserver

import com.intellij.codeWithMe.ClientId
import com.intellij.openapi.application.Application
import com.intellij.remoteDev.util.LocalUserSettings
import com.jetbrains.rd.platform.util.getApplicationOrNull

object BackendUserSettings {
  // Without an application or in unit test mode, the default local client id is used as the user name.
  val hostUserName: String
    get() {
      // Read on every access, so the name follows the current application state.
      val application = getApplicationOrNull()
      return if (application == null || application.isUnitTestMode)
        ClientId.defaultLocalId.value
      else
        LocalUserSettings.userName
    }
}
