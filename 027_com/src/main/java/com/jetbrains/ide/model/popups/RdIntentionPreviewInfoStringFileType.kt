/*
 * Carries a file type string together with an optional intention preview, and its companion
 * marshaller moves the pair through a buffer. The write method puts the string first and then the
 * nullable preview through the polymorphic serializers. The read method takes the same fields in
 * the same order, so the two must change together. The equals, hashCode and print overrides each
 * cover both fields in declaration order.
 */
package com.jetbrains.ide.model.popups

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.IMarshaller
import com.jetbrains.rd.framework.RdId
import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.framework.readNullable
import com.jetbrains.rd.framework.writeNullable
import com.jetbrains.rd.util.string.IPrintable
import com.jetbrains.rd.util.string.PrettyPrinter
import com.jetbrains.rd.util.string.print
import kotlin.reflect.KClass

/**
 * Preview info paired with a source file type string
 */
data class RdIntentionPreviewInfoStringFileType (
  val fileType: String,
  val previewInfo: RdIntentionPreviewInfo?
) : IPrintable {
  //companion
  
  companion object : IMarshaller<RdIntentionPreviewInfoStringFileType> {
    override val _type: KClass<RdIntentionPreviewInfoStringFileType> = RdIntentionPreviewInfoStringFileType::class
    override val id: RdId get() = RdId(1052512636201770550L)
    
    override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): RdIntentionPreviewInfoStringFileType {
      val fileType = buffer.readString()
      // The preview goes through the polymorphic serializers, so any registered subtype of
      // RdIntentionPreviewInfo can be read back, and the cast narrows the untyped result;
      // readNullable yields null when the writer marked the value absent.
      val previewInfo = buffer.readNullable { ctx.serializers.readPolymorphic(ctx, buffer, RdIntentionPreviewInfo) as RdIntentionPreviewInfo }
      return RdIntentionPreviewInfoStringFileType(fileType, previewInfo)
    }
    
    override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: RdIntentionPreviewInfoStringFileType)  {
      buffer.writeString(value.fileType)
      buffer.writeNullable(value.previewInfo) { ctx.serializers.writePolymorphic(ctx, buffer, it) }
    }
  }
  //equals trait
  override fun equals(other: Any?): Boolean  {
    if (this === other) return true
    // Comparing exact classes instead of using is means an instance never equals an object of any
    // other class, a subclass included.
    if (other == null || other::class != this::class) return false
    
    other as RdIntentionPreviewInfoStringFileType
    
    if (fileType != other.fileType) return false
    if (previewInfo != other.previewInfo) return false
    
    return true
  }
  //hash code trait
  override fun hashCode(): Int  {
    var __r = 0
    __r = __r*31 + fileType.hashCode()
    // A null preview adds 0, so with fileType "a" (hash 97) and no preview the result is 97*31 =
    // 3007.
    __r = __r*31 + if (previewInfo != null) previewInfo.hashCode() else 0
    return __r
  }
  //pretty print
  override fun print(printer: PrettyPrinter)  {
    printer.println("RdIntentionPreviewInfoStringFileType (")
    printer.indent {
      print("fileType = "); fileType.print(printer); println()
      print("previewInfo = "); previewInfo.print(printer); println()
    }
    printer.print(")")
  }
}
