/*
 * Carries the text and optional scope of a GotoInputBase whose concrete kind this side does not
 * recognise, together with the id and leftover bytes it arrived with. The companion marshaller can
 * only write. It forwards to the instance's private write, which emits the known fields and then
 * the stored bytes. Equality, hashing and printing look only at text and scope.
 */
package com.jetbrains.rd.ide.model

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.IMarshaller
import com.jetbrains.rd.framework.IUnknownInstance
import com.jetbrains.rd.framework.RdId
import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.framework.writeBool
import com.jetbrains.rd.framework.writeNullable
import com.jetbrains.rd.util.string.PrettyPrinter
import com.jetbrains.rd.util.string.print
import kotlin.reflect.KClass

class GotoInputBase_Unknown (
  text: String,
  scope: Boolean?,
  override val unknownId: RdId,
  val unknownBytes: ByteArray
) : GotoInputBase(text, scope), IUnknownInstance {
  //companion
  
  companion object : IMarshaller<GotoInputBase_Unknown> {
    override val _type: KClass<GotoInputBase_Unknown> = GotoInputBase_Unknown::class
    
    override val id: RdId get() = RdId(1199496144494942256)
    
    @Suppress("UNCHECKED_CAST")
    override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): GotoInputBase_Unknown  {
      // Reading always fails, so instances of this class never come from this marshaller.
      throw NotImplementedError("Unknown instances should not be read via serializer")
    }
    
    override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: GotoInputBase_Unknown)  {
      value.write(ctx, buffer)
    }
    
  }
  
  private fun write(ctx: SerializationCtx, buffer: AbstractBuffer)  {
    buffer.writeString(text)
    buffer.writeNullable(scope) { v -> buffer.writeBool(v) }
    // The stored bytes go after the known fields, so the output order is text, scope, then the
    // extra bytes.
    buffer.writeByteArrayRaw(unknownBytes)
  }
  //equals trait
  override fun equals(other: Any?): Boolean {
    if (this === other) return true
    if (other == null || other::class != this::class) return false
    
    if (text != (other as GotoInputBase_Unknown).text) return false
    if (scope != other.scope) return false
    
    return true
  }
  //hash code trait
  override fun hashCode(): Int  {
    var __r = 0
    __r = __r*31 + text.hashCode()
    // A null scope adds 0, so for a text hash of h and a null scope the result is h*31.
    __r = __r*31 + if (scope != null) scope.hashCode() else 0
    return __r
  }
  //pretty print
  override fun print(printer: PrettyPrinter)  {
    printer.println("GotoInputBase_Unknown (")
    printer.indent {
      print("text = "); text.print(printer); println()
      print("scope = "); scope.print(printer); println()
    }
    printer.print(")")
  }
  
  override fun toString() = PrettyPrinter().singleLine().also { print(it) }.toString()
}
