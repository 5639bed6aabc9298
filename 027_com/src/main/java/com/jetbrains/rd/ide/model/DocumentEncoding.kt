/*
 * Describes a text encoding by its kind, a byte-order-mark flag and a name, and carries its own
 * wire marshaller in the companion object. read and write handle the three fields in one fixed
 * order: enum, then boolean, then string. The two must change together. equals, hashCode and print
 * cover the same three fields.
 */
package com.jetbrains.rd.ide.model

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.IMarshaller
import com.jetbrains.rd.framework.RdId
import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.framework.readBool
import com.jetbrains.rd.framework.readEnum
import com.jetbrains.rd.framework.writeBool
import com.jetbrains.rd.framework.writeEnum
import com.jetbrains.rd.util.string.IPrintable
import com.jetbrains.rd.util.string.PrettyPrinter
import com.jetbrains.rd.util.string.print
import kotlin.reflect.KClass

data class DocumentEncoding (
  val type: DocumentEncodingType,
  val withBom: Boolean,
  val name: String
) : IPrintable {
  //companion
  
  companion object : IMarshaller<DocumentEncoding> {
    override val _type: KClass<DocumentEncoding> = DocumentEncoding::class
    /**
     * Fixed identifier for this type in the serialization framework, so both sides of a connection
     * must use the same constant.
     */
    override val id: RdId get() = RdId(-5314215443380251199)
    
    override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): DocumentEncoding  {
      // The read order must mirror write exactly, because any mismatch shifts every later field in
      // the buffer.
      val type = buffer.readEnum<DocumentEncodingType>()
      val withBom = buffer.readBool()
      val name = buffer.readString()
      return DocumentEncoding(type, withBom, name)
    }
    
    override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: DocumentEncoding)  {
      buffer.writeEnum(value.type)
      buffer.writeBool(value.withBom)
      buffer.writeString(value.name)
    }
    
    
  }
  //equals trait
  override fun equals(other: Any?): Boolean  {
    if (this === other) return true
    // Comparing the exact class rather than using an is-check means only instances of this very
    // class can compare equal.
    if (other == null || other::class != this::class) return false
    
    other as DocumentEncoding
    
    if (type != other.type) return false
    if (withBom != other.withBom) return false
    if (name != other.name) return false
    
    return true
  }
  //hash code trait
  override fun hashCode(): Int  {
    var __r = 0
    // Fields are folded with factor 31, so the result is hash(type)·961 + hash(withBom)·31 +
    // hash(name); for example, withBom false adds its JVM hash 1237·31 = 38347.
    __r = __r*31 + type.hashCode()
    __r = __r*31 + withBom.hashCode()
    __r = __r*31 + name.hashCode()
    return __r
  }
  //pretty print
  override fun print(printer: PrettyPrinter)  {
    printer.println("DocumentEncoding (")
    printer.indent {
      print("type = "); type.print(printer); println()
      print("withBom = "); withBom.print(printer); println()
      print("name = "); name.print(printer); println()
    }
    printer.print(")")
  }
}
