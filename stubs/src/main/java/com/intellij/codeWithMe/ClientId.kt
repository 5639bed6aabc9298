// Stand-in for the IDE host: the id of a user (local or remote) that code runs on behalf of; here there is the local one.
package com.intellij.codeWithMe

data class ClientId(val value: String) {
  companion object {
    @JvmStatic
    val localId: ClientId = ClientId("Host")

    @JvmStatic
    val defaultLocalId: ClientId = localId

    @JvmStatic
    val current: ClientId
      get() = localId

    @JvmStatic
    val currentOrNull: ClientId?
      get() = localId

    @JvmStatic
    val ClientId.isLocal: Boolean
      get() = this == localId

    @JvmStatic
    fun <T> withClientId(clientId: ClientId?, action: () -> T): T = action()

    @JvmStatic
    fun <T> withExplicitClientId(clientId: ClientId?, action: () -> T): T = action()
  }
}
