/*
 * Pairs a GotoInputBase text and optional scope with an integer request id, and converts the whole
 * to and from the wire. The companion read and the private write must keep the same field order:
 * text, nullable scope, then requestId. The constructor takes requestId first, so read has to
 * reorder the values. Equality, hash and printing cover all three fields.
 */
package com.jetbrains.rd.ide.model

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.IMarshaller
import com.jetbrains.rd.framework.RdId
import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.framework.readBool
import com.jetbrains.rd.framework.readNullable
import com.jetbrains.rd.framework.writeBool
import com.jetbrains.rd.framework.writeNullable
import com.jetbrains.rd.util.string.PrettyPrinter
import com.jetbrains.rd.util.string.print
import kotlin.reflect.KClass

class GotoInputWithId (
  val requestId: Int,
  text: String,
  scope: Boolean?
) : GotoInputBase(text, scope) {
  //companion
  
  companion object : IMarshaller<GotoInputWithId> {
    override val _type: KClass<GotoInputWithId> = GotoInputWithId::class
    
    override val id: RdId get() = RdId(8968845262716145397)
    
    @Suppress("UNCHECKED_CAST")
    override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): GotoInputWithId  {
      val text = buffer.readString()
      val scope = buffer.readNullable { buffer.readBool() }
      // This is read after text and scope to match write, and swapping these steps would misparse
      // the buffer.
      val requestId = buffer.readInt()
      // The arguments are reordered here because the constructor lists requestId before text.
      return GotoInputWithId(requestId, text, scope)
    }
    
    override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: GotoInputWithId)  {
      value.write(ctx, buffer)
    }
    
    
  }
  
  private fun write(ctx: SerializationCtx, buffer: AbstractBuffer)  {
    buffer.writeString(text)
    buffer.writeNullable(scope) { v -> buffer.writeBool(v) }
    buffer.writeInt(requestId)
  }
  //equals trait
  override fun equals(other: Any?): Boolean {
    if (this === other) return true
    // Exact class comparison means another GotoInputBase type with the same text and scope is
    // never equal to this one.
    if (other == null || other::class != this::class) return false
    other as GotoInputWithId
    if (requestId != other.requestId) return false
    if (text != other.text) return false
    if (scope != other.scope) return false
    return true
  }
  //hash code trait
  override fun hashCode(): Int  {
    var __r = 0
    __r = __r*31 + requestId.hashCode()
    __r = __r*31 + text.hashCode()
    // With requestId 1, text hash h and a null scope, the result is (1*31+h)*31, which is 961+31h.
    __r = __r*31 + if (scope != null) scope.hashCode() else 0
    return __r
  }
  //pretty print
  override fun print(printer: PrettyPrinter)  {
    printer.println("GotoInputWithId (")
    printer.indent {
      print("requestId = "); requestId.print(printer); println()
      print("text = "); text.print(printer); println()
      print("scope = "); scope.print(printer); println()
    }
    printer.print(")")
  }
  
  /**
   * Produces the same content as print, but on a single line.
   */
  override fun toString() = PrettyPrinter().singleLine().also { print(it) }.toString()
}
