// Stand-in for the IDE host: the local user's settings for remote collaboration
package com.intellij.remoteDev.util

object LocalUserSettings {
  /** The name the user is shown under; here the system's user name. */
  val userName: String
    get() = System.getProperty("user.name")
}
