// Stand-in for the IDE host: a client id carried by a coroutine's context, and the check of it (not checked here).
package com.intellij.codeWithMe

import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext

class ClientIdContextElement(val clientId: ClientId) : AbstractCoroutineContextElement(Key) {
  companion object Key : CoroutineContext.Key<ClientIdContextElement>
}

fun ClientId.asContextElement(): CoroutineContext.Element = ClientIdContextElement(this)

@Suppress("UNUSED_PARAMETER")
fun assertClientIdConsistency(clientId: ClientId, place: String) {
}
