/*
 * Timestamps an action by the document it applies to and that document's version, as a subclass of
 * ActionTimestampModel with its own marshaller. The document id is read and written
 * polymorphically through ctx.serializers, so its concrete subtype travels with it. The version
 * goes straight through RdDocumentVersion's own read and write. equals and hashCode compare both
 * fields, and toString reuses print on a single line.
 */
package com.jetbrains.rd.ide.model

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.IMarshaller
import com.jetbrains.rd.framework.RdId
import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.util.string.PrettyPrinter
import kotlin.reflect.KClass

class DocumentTimestampModel (
  val documentId: RdDocumentId,
  val version: RdDocumentVersion
) : ActionTimestampModel() {
  //companion
  
  companion object : IMarshaller<DocumentTimestampModel> {
    override val _type: KClass<DocumentTimestampModel> = DocumentTimestampModel::class
    override val id: RdId get() = RdId(-2250939368686404191)
    
    override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): DocumentTimestampModel  {
      // RdDocumentId is passed as the abstract marshaller so the stored type id selects the
      // concrete reader; this field must come first, as it does in write.
      val documentId = ctx.serializers.readPolymorphic<RdDocumentId>(ctx, buffer, RdDocumentId)
      val version = RdDocumentVersion.read(ctx, buffer)
      return DocumentTimestampModel(documentId, version)
    }
    
    override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: DocumentTimestampModel)  {
      ctx.serializers.writePolymorphic(ctx, buffer, value.documentId)
      RdDocumentVersion.write(ctx, buffer, value.version)
    }
    
    
  }
  //equals trait
  override fun equals(other: Any?): Boolean  {
    if (this === other) return true
    if (other == null || other::class != this::class) return false
    
    other as DocumentTimestampModel
    
    if (documentId != other.documentId) return false
    if (version != other.version) return false
    
    return true
  }
  //hash code trait
  override fun hashCode(): Int  {
    var __r = 0
    // The result equals 31·hash(documentId) + hash(version), since the starting 0 contributes
    // nothing.
    __r = __r*31 + documentId.hashCode()
    __r = __r*31 + version.hashCode()
    return __r
  }
  //pretty print
  override fun print(printer: PrettyPrinter)  {
    printer.println("DocumentTimestampModel (")
    printer.indent {
      print("documentId = "); documentId.print(printer); println()
      print("version = "); version.print(printer); println()
    }
    printer.print(")")
  }
  
  /**
   * Builds the string by printing into a PrettyPrinter switched to single-line mode.
   */
  override fun toString() = PrettyPrinter().singleLine().also { print(it) }.toString()
}
