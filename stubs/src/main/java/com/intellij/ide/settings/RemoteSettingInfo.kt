// Stand-in for the IDE host: how a setting is synchronized between a remote-development frontend and its backend.
package com.intellij.ide.settings

data class RemoteSettingInfo(val direction: Direction, val preferLocal: Boolean = false) {
  enum class Direction {
    InitialFromFrontend,
    InitialFromBackend,
    OnlyFromBackend,
    DoNotSynchronize,
  }
}
