/*
 * Stands for a GotoKey whose kind this side does not recognise, and holds the id and raw bytes it
 * arrived with so they can be written back. The companion marshaller only writes. It forwards to
 * the private write, which emits just the stored bytes.
 */
package com.jetbrains.rd.ide.model

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.IMarshaller
import com.jetbrains.rd.framework.IUnknownInstance
import com.jetbrains.rd.framework.RdId
import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.util.string.PrettyPrinter
import kotlin.reflect.KClass

class GotoKey_Unknown (
  override val unknownId: RdId,
  val unknownBytes: ByteArray
) : GotoKey(), IUnknownInstance {
  //companion
  
  companion object : IMarshaller<GotoKey_Unknown> {
    override val _type: KClass<GotoKey_Unknown> = GotoKey_Unknown::class
    
    override val id: RdId get() = RdId(8970253606580020308)
    
    @Suppress("UNCHECKED_CAST")
    override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): GotoKey_Unknown  {
      // Reading always throws, so this marshaller is write-only.
      throw NotImplementedError("Unknown instances should not be read via serializer")
    }
    
    override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: GotoKey_Unknown)  {
      value.write(ctx, buffer)
    }
    
  }
  
  private fun write(ctx: SerializationCtx, buffer: AbstractBuffer)  {
    buffer.writeByteArrayRaw(unknownBytes)
  }
  //equals trait
  override fun equals(other: Any?): Boolean {
    if (this === other) return true
    // No fields are compared, so any two instances of this class are equal, which matches the
    // constant hash of 0 below.
    if (other == null || other::class != this::class) return false
    
    return true
  }
  //hash code trait
  override fun hashCode(): Int  {
    var __r = 0
    return __r
  }
  //pretty print
  override fun print(printer: PrettyPrinter)  {
    printer.println("GotoKey_Unknown (")
    printer.print(")")
  }
  
  override fun toString() = PrettyPrinter().singleLine().also { print(it) }.toString()
}
