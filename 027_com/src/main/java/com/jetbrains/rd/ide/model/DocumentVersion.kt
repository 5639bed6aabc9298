/*
 * Wraps a TextBufferVersion as a concrete AbstractDocumentVersion so it can travel through the rd
 * serializer. The companion marshaller hands the wrapped value to TextBufferVersionMarshaller in
 * both directions and adds no bytes of its own, so the wire form is exactly that of the buffer
 * version. Equality, hashing and printing all defer to the wrapped value.
 */
package com.jetbrains.rd.ide.model

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.IMarshaller
import com.jetbrains.rd.framework.RdId
import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.rdtext.intrinsics.TextBufferVersion
import com.jetbrains.rd.rdtext.intrinsics.TextBufferVersionMarshaller
import com.jetbrains.rd.util.string.PrettyPrinter
import com.jetbrains.rd.util.string.print
import kotlin.reflect.KClass

class DocumentVersion (
  val value: TextBufferVersion
) : AbstractDocumentVersion() {
  //companion
  
  companion object : IMarshaller<DocumentVersion> {
    override val _type: KClass<DocumentVersion> = DocumentVersion::class
    override val id: RdId get() = RdId(-6121988894203728214)
    
    override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): DocumentVersion  {
      val value = TextBufferVersionMarshaller.read(ctx, buffer)
      return DocumentVersion(value)
    }
    
    override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: DocumentVersion)  {
      // Nothing is written before the value, which is why read can pass the buffer straight to
      // TextBufferVersionMarshaller.
      TextBufferVersionMarshaller.write(ctx, buffer, value.value)
    }
    
    
  }
  //equals trait
  override fun equals(other: Any?): Boolean  {
    if (this === other) return true
    if (other == null || other::class != this::class) return false
    
    other as DocumentVersion
    
    if (value != other.value) return false
    
    return true
  }
  //hash code trait
  override fun hashCode(): Int  {
    var __r = 0
    // With a single field the result is just value.hashCode(), because 0·31 adds nothing.
    __r = __r*31 + value.hashCode()
    return __r
  }
  //pretty print
  override fun print(printer: PrettyPrinter)  {
    printer.println("DocumentVersion (")
    printer.indent {
      print("value = "); value.print(printer); println()
    }
    printer.print(")")
  }
  
  override fun toString() = PrettyPrinter().singleLine().also { print(it) }.toString()
}
