/*
 * Represents a destination connection event whose concrete kind is not recognized, keeping its
 * connection key, an id and the raw payload bytes so the event can still be written back out. The
 * companion marshaller never reads such instances. It writes them by delegating to the private
 * write, which emits the key and then the stored bytes. Equality, hashing and printing all
 * consider only the key.
 */
package com.jetbrains.codeWithMe.model

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.IMarshaller
import com.jetbrains.rd.framework.IUnknownInstance
import com.jetbrains.rd.framework.RdId
import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.util.string.PrettyPrinter
import kotlin.reflect.KClass

class RdDestinationConnectionEvent_Unknown (
    key: RdConnectionKey,
    override val unknownId: RdId,
    val unknownBytes: ByteArray
  ) : RdDestinationConnectionEvent(key), IUnknownInstance {
  companion object : IMarshaller<RdDestinationConnectionEvent_Unknown> {
    override val _type: KClass<RdDestinationConnectionEvent_Unknown> = RdDestinationConnectionEvent_Unknown::class
    override val id: RdId get() = RdId(9042313024174585310)
    
    override fun read(ctx: SerializationCtx, buffer: AbstractBuffer) : RdDestinationConnectionEvent_Unknown {
      // Reading always fails with NotImplementedError, so instances have to be constructed
      // directly with their id and bytes.
      throw NotImplementedError("Unknown instances should not be read via serializer")
    }
    
    override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: RdDestinationConnectionEvent_Unknown)  {
      value.write(ctx, buffer)
    }
    
  }
  override fun equals(other: Any?): Boolean {
    if (this === other) return true
    if (other == null || other::class != this::class) return false
    
    other as RdDestinationConnectionEvent_Unknown
    
    // Only the key is compared, so two instances that differ in unknownId or unknownBytes still
    // count as equal.
    if (key != other.key) return false
    
    return true
  }
  override fun hashCode(): Int  {
    var __r = 0
    __r = __r*31 + key.hashCode()
    return __r
  }
  //internal
  private fun write(ctx: SerializationCtx, buffer: AbstractBuffer) {
    // Order matters here: the key is serialized first and the stored bytes follow it.
    RdConnectionKey.write(ctx, buffer, key)
    buffer.writeByteArrayRaw(unknownBytes)
  }
  //pretty print
  override fun print(printer: PrettyPrinter) {
    printer.println("RdDestinationConnectionEvent_Unknown (")
    printer.indent {
      print("key = "); key.print(printer); println()
    }
    printer.print(")")
  }
  /**
   * Reuses print with a single-line printer, so the text shows the key but never the id or the
   * bytes.
   */
  override fun toString() = PrettyPrinter().singleLine().also { print(it) }.toString()
}
