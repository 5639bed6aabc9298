// Stand-in for the IDE host: the RPC client's lookup of a remote API; no backend is connected here
package com.intellij.platform.rpc

import fleet.rpc.RemoteApi
import fleet.rpc.RemoteApiDescriptor

object RemoteApiProviderService {
  suspend fun <T : RemoteApi<*>> resolve(descriptor: RemoteApiDescriptor<T>): T =
    throw IllegalStateException("No backend is connected to serve ${descriptor.apiClass.qualifiedName}")
}
