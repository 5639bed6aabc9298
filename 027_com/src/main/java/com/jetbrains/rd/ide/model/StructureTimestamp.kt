/*
 * Pairs a document id with a document version and writes both through ctx.serializers' polymorphic
 * calls, so each field keeps its own concrete subtype rather than a fixed layout. The companion
 * writes documentId before version, and read consumes them in that same order, so the two methods
 * must change together. equals, hashCode and print cover both fields. As a data class it also gets
 * copy and component functions, while equals and hashCode are written out here.
 */
package com.jetbrains.rd.ide.model

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.IMarshaller
import com.jetbrains.rd.framework.RdId
import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.util.string.IPrintable
import com.jetbrains.rd.util.string.PrettyPrinter
import kotlin.reflect.KClass

data class StructureTimestamp (
  val documentId: RdDocumentId,
  val version: AbstractDocumentVersion
) : IPrintable {
  //companion
  
  companion object : IMarshaller<StructureTimestamp> {
    override val _type: KClass<StructureTimestamp> = StructureTimestamp::class
    override val id: RdId get() = RdId(182774979686271574L)
    
    override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): StructureTimestamp {
      // The RdDocumentId companion is passed as the declared type for this field; swapping these
      // two reads would misparse the stream, because write emits documentId first.
      val documentId = ctx.serializers.readPolymorphic<RdDocumentId>(ctx, buffer, RdDocumentId)
      val version = ctx.serializers.readPolymorphic<AbstractDocumentVersion>(ctx, buffer, AbstractDocumentVersion)
      return StructureTimestamp(documentId, version)
    }
    
    override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: StructureTimestamp) {
      ctx.serializers.writePolymorphic(ctx, buffer, value.documentId)
      ctx.serializers.writePolymorphic(ctx, buffer, value.version)
    }
    
    
  }
  //equals trait
  override fun equals(other: Any?): Boolean  {
    if (this === other) return true
    if (other == null || other::class != this::class) return false
    
    other as StructureTimestamp
    
    if (documentId != other.documentId) return false
    if (version != other.version) return false
    
    return true
  }
  //hash code trait
  override fun hashCode(): Int  {
    var __r = 0
    __r = __r*31 + documentId.hashCode()
    // Fields combine in declaration order: with a documentId hash of 2 and a version hash of 5,
    // the steps are 0*31+2=2, then 2*31+5=67.
    __r = __r*31 + version.hashCode()
    return __r
  }
  //pretty print
  override fun print(printer: PrettyPrinter)  {
    printer.println("StructureTimestamp (")
    printer.indent {
      print("documentId = "); documentId.print(printer); println()
      print("version = "); version.print(printer); println()
    }
    printer.print(")")
  }
}
