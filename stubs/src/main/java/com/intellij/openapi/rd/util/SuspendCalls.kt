// Stand-in for the IDE host: an rd call answered by a suspending handler
package com.intellij.openapi.rd.util

import com.jetbrains.rd.framework.impl.RdCall
import com.jetbrains.rd.util.lifetime.Lifetime
import kotlinx.coroutines.runBlocking

fun <TReq, TRes> RdCall<TReq, TRes>.setSuspendPreserveClientId(handler: suspend (Lifetime, TReq) -> TRes) {
  set { lifetime, request -> runBlocking { handler(lifetime, request) } }
}

/** Answers the call by running [handler] in [context] while the caller waits. */
fun <TReq, TRes> RdCall<TReq, TRes>.setSuspend(context: kotlin.coroutines.CoroutineContext, handler: suspend (Lifetime, TReq) -> TRes) {
  set { lifetime, request -> runBlocking(context) { handler(lifetime, request) } }
}

/** Answers the call by running [handler] while the caller waits. */
fun <TReq, TRes> RdCall<TReq, TRes>.setSuspend(handler: suspend (Lifetime, TReq) -> TRes) {
  set { lifetime, request -> runBlocking { handler(lifetime, request) } }
}
