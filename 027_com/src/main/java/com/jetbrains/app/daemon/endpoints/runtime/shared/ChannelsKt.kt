/*
 * Adapts a duplex of outer values into one of inner values for a caller's block. One coroutine
 * deserializes incoming items and one serializes outgoing items, each through an unbuffered
 * channel. After the block ends or fails, the outgoing side is closed and drained, then the
 * incoming side is cancelled.
 */
package com.jetbrains.app.daemon.endpoints.runtime.shared

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.channels.ReceiveChannel
import kotlinx.coroutines.channels.SendChannel
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.launch

suspend fun <OuterIn, OuterOut, InnerIn, InnerOut> channelInOut(
  wire: Duplex<OuterIn, OuterOut>,
  serializers: DuplexSerializers<OuterIn, OuterOut, InnerIn, InnerOut>,
  block: suspend CoroutineScope.(Duplex<InnerIn, InnerOut>) -> Unit,
): Unit = coroutineScope {
  val wireIncoming = wire.incomingOrNull
  val incoming = wireIncoming?.let { Channel<InnerIn>() }
  val incomingJob = if (wireIncoming != null && incoming != null) {
    launch {
      try {
        mapTo(wireIncoming, incoming) { serializers.deserialize(it) }
        incoming.close()
      } catch (t: Throwable) {
        // Closing with the cause makes the block's receive fail with the same error instead of
        // ending quietly.
        incoming.close(t)
        throw t
      }
    }
  } else {
    null
  }

  val wireOutgoing = wire.outgoingOrNull
  val outgoing = wireOutgoing?.let { Channel<InnerOut>() }
  val outgoingJob = if (wireOutgoing != null && outgoing != null) {
    launch {
      mapTo(outgoing, wireOutgoing) { serializers.serialize(it) }
    }
  } else {
    null
  }

  try {
    try {
      coroutineScope {
        block(Duplex(incoming, outgoing))
      }
      // Closing ends the loop in the outgoing pump, so the join below can return.
      outgoing?.close()
    }
    catch (t: Throwable) {
      outgoing?.close(t)
      throw t
    }
  }
  catch (t: Throwable) {
    // let the outgoing pump drain before tearing down the incoming side
    outgoingJob?.join()
    incomingJob?.cancel()
    incoming?.cancel()
    throw t
  }

  outgoingJob?.join()
  // Incoming is cancelled, not drained, so values the block never read are dropped.
  incomingJob?.cancel()
  incoming?.cancel()
}

private suspend fun <In, Out> mapTo(from: ReceiveChannel<In>, to: SendChannel<Out>, mapper: (In) -> Out) {
  // Returns only once from is closed.
  for (v in from) {
    to.send(mapper(v))
  }
}
