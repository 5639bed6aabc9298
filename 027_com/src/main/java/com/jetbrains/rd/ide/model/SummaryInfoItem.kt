/*
 * Holds a required rich text body and an optional documentation body, both
 * RichAttributedTextBlockModel, and serializes them in that order. The optional part goes behind a
 * boolean presence flag: write emits it through writeNullable, and read checks it with readBoolean
 * before reading a body. Both sides must keep that flag-then-body layout. equals, hashCode and
 * print each treat a null documentation body as a normal value.
 */
package com.jetbrains.rd.ide.model

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.IMarshaller
import com.jetbrains.rd.framework.RdId
import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.framework.writeNullable
import com.jetbrains.rd.util.string.IPrintable
import com.jetbrains.rd.util.string.PrettyPrinter
import com.jetbrains.rd.util.string.print
import kotlin.reflect.KClass

data class SummaryInfoItem (
  val htmlTextBody: RichAttributedTextBlockModel,
  val htmlDocumentationBody: RichAttributedTextBlockModel?
) : IPrintable {
  //companion
  
  companion object : IMarshaller<SummaryInfoItem> {
    override val _type: KClass<SummaryInfoItem> = SummaryInfoItem::class
    override val id: RdId get() = RdId(-8562108373906587116L)
    
    override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): SummaryInfoItem {
      val htmlTextBody = RichAttributedTextBlockModel.read(ctx, buffer)
      // A false flag means no body follows, so the field becomes null without reading further. A
      // true flag reads one full block through the same marshaller used for htmlTextBody.
      val htmlDocumentationBody = if (buffer.readBoolean()) RichAttributedTextBlockModel.read(ctx, buffer) else null
      return SummaryInfoItem(htmlTextBody, htmlDocumentationBody)
    }
    
    override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: SummaryInfoItem) {
      RichAttributedTextBlockModel.write(ctx, buffer, value.htmlTextBody)
      // This must produce the flag-then-body layout that read decodes. The lambda serializes the
      // body only when it is present.
      buffer.writeNullable(value.htmlDocumentationBody) { v -> RichAttributedTextBlockModel.write(ctx, buffer, v) }
    }
    
    
  }
  //equals trait
  override fun equals(other: Any?): Boolean  {
    if (this === other) return true
    if (other == null || other::class != this::class) return false
    
    other as SummaryInfoItem
    
    if (htmlTextBody != other.htmlTextBody) return false
    if (htmlDocumentationBody != other.htmlDocumentationBody) return false
    
    return true
  }
  //hash code trait
  override fun hashCode(): Int  {
    var __r = 0
    __r = __r*31 + htmlTextBody.hashCode()
    // A null documentation body adds 0, so with an htmlTextBody hash of 3 the result is 3*31+0=93,
    // while a body hashing to 4 gives 97.
    __r = __r*31 + if (htmlDocumentationBody != null) htmlDocumentationBody.hashCode() else 0
    return __r
  }
  //pretty print
  override fun print(printer: PrettyPrinter)  {
    printer.println("SummaryInfoItem (")
    printer.indent {
      print("htmlTextBody = "); htmlTextBody.print(printer); println()
      // htmlDocumentationBody may be null here; the imported print extension is what lets it be
      // printed without a null check.
      print("htmlDocumentationBody = "); htmlDocumentationBody.print(printer); println()
    }
    printer.print(")")
  }
}
