/*
 * Pairs a required intention preview with an optional file type string for highlighting, and its
 * companion marshaller serializes the pair. The polymorphic preview is written first and the
 * nullable string second. This is the reverse of RdIntentionPreviewInfoStringFileType, which leads
 * with its string, so each reader must follow its own class's order. The equals, hashCode and
 * print overrides each walk both fields.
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
 * Preview info with an optional file type string used for highlighting
 */
data class RdIntentionPreviewInfoWithFileTypeString (
  val previewInfo: RdIntentionPreviewInfo,
  val fileTypeStringForHighlighting: String?
) : IPrintable {
  //companion
  
  companion object : IMarshaller<RdIntentionPreviewInfoWithFileTypeString> {
    override val _type: KClass<RdIntentionPreviewInfoWithFileTypeString> = RdIntentionPreviewInfoWithFileTypeString::class
    override val id: RdId get() = RdId(166763792325724572L)
    
    override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): RdIntentionPreviewInfoWithFileTypeString {
      // The preview comes first and has no null marker, so every written value must carry one; the
      // cast narrows the polymorphic result to RdIntentionPreviewInfo.
      val previewInfo = ctx.serializers.readPolymorphic(ctx, buffer, RdIntentionPreviewInfo) as RdIntentionPreviewInfo
      val fileTypeStringForHighlighting = buffer.readNullable { buffer.readString() }
      return RdIntentionPreviewInfoWithFileTypeString(previewInfo, fileTypeStringForHighlighting)
    }
    
    override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: RdIntentionPreviewInfoWithFileTypeString)  {
      ctx.serializers.writePolymorphic(ctx, buffer, value.previewInfo)
      // Only the string is wrapped in writeNullable, matching the readNullable call in read, so a
      // null string round-trips while the preview never may be null.
      buffer.writeNullable(value.fileTypeStringForHighlighting) { buffer.writeString(it) }
    }
  }
  //equals trait
  override fun equals(other: Any?): Boolean  {
    if (this === other) return true
    // The exact class check keeps instances of any other class, subclasses included, from ever
    // comparing equal.
    if (other == null || other::class != this::class) return false
    
    other as RdIntentionPreviewInfoWithFileTypeString
    
    if (previewInfo != other.previewInfo) return false
    if (fileTypeStringForHighlighting != other.fileTypeStringForHighlighting) return false
    
    return true
  }
  //hash code trait
  override fun hashCode(): Int  {
    var __r = 0
    __r = __r*31 + previewInfo.hashCode()
    // A null string adds 0, so the result is then just the preview's hash times 31.
    __r = __r*31 + if (fileTypeStringForHighlighting != null) fileTypeStringForHighlighting.hashCode() else 0
    return __r
  }
  //pretty print
  override fun print(printer: PrettyPrinter)  {
    printer.println("RdIntentionPreviewInfoWithFileTypeString (")
    printer.indent {
      print("previewInfo = "); previewInfo.print(printer); println()
      print("fileTypeStringForHighlighting = "); fileTypeStringForHighlighting.print(printer); println()
    }
    printer.print(")")
  }
}
