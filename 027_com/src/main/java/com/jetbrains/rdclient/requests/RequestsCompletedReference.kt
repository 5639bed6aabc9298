/*
 * Wraps a receiver as a two-argument suspend function object that hands RdResponses to
 * FrontendAsyncRequestExecutorOld.requestsCompleted, carrying the name and signature metadata of a
 * bound function reference.
 */
@file:Suppress("INVISIBLE_REFERENCE", "INVISIBLE_MEMBER")

package com.jetbrains.rdclient.requests

import com.jetbrains.rd.ide.model.RdResponses
import kotlin.coroutines.Continuation
import kotlin.coroutines.intrinsics.COROUTINE_SUSPENDED
import kotlin.coroutines.intrinsics.startCoroutineUninterceptedOrReturn
import kotlin.coroutines.jvm.internal.SuspendFunction
import kotlin.jvm.internal.FunctionReferenceImpl

// Bound suspend reference to FrontendAsyncRequestExecutorOld.requestsCompleted
internal class RequestsCompletedReference(
  receiver: Any,
) : FunctionReferenceImpl(
  2,
  receiver,
  FrontendAsyncRequestExecutorOld::class.java,
  "requestsCompleted",
  "requestsCompleted(Lcom/jetbrains/rd/ide/model/RdResponses;Lkotlin/coroutines/Continuation;)Ljava/lang/Object;",
  0
), (RdResponses, Continuation<Unit>) -> Any?, SuspendFunction {
  override fun invoke(p0: RdResponses, completion: Continuation<Unit>): Any? {
    // Any receiver that is not a FrontendAsyncRequestExecutorOld makes this cast throw
    // ClassCastException.
    val executor = receiver as FrontendAsyncRequestExecutorOld
    // Starts the call directly in the caller's thread with the given continuation.
    val result = suspend { executor.requestsCompleted(p0) }.startCoroutineUninterceptedOrReturn(completion)
    // The suspension marker must reach the caller unchanged; any other result means
    // requestsCompleted finished, so Unit is returned.
    if (result === COROUTINE_SUSPENDED) return result
    return Unit
  }
}
