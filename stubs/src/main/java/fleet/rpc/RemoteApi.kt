// Stand-in for the maker's RPC library (fleet.rpc): an interface served over RPC, and the descriptor that names it
package fleet.rpc

import kotlin.reflect.KClass

interface RemoteApi<Metadata>

class RemoteApiDescriptor<T : RemoteApi<*>>(val apiClass: KClass<T>)

inline fun <reified T : RemoteApi<*>> remoteApiDescriptor(): RemoteApiDescriptor<T> = RemoteApiDescriptor(T::class)
