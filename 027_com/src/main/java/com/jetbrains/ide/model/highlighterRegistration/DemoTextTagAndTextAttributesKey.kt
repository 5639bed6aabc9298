/*
 * Pairs a tag string with a text-attributes key model and converts the pair to and from an rd
 * buffer. The companion object is the marshaller: its read rebuilds the pair field by field, and
 * its write passes the work to the private instance write. Both sides must keep the same field
 * order. Equality, hashing and pretty-printing all use both fields.
 */
package com.jetbrains.ide.model.highlighterRegistration

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.IMarshaller
import com.jetbrains.rd.framework.RdId
import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.framework.readInterned
import com.jetbrains.rd.framework.writeInterned
import com.jetbrains.rd.util.string.IPrintable
import com.jetbrains.rd.util.string.PrettyPrinter
import com.jetbrains.rd.util.string.print
import kotlin.reflect.KClass

data class DemoTextTagAndTextAttributesKey (
  val demoTextTag: String,
  val textAttributesKey: TextAttributesKeyModel
) : IPrintable {
  //companion
  
  companion object : IMarshaller<DemoTextTagAndTextAttributesKey> {
    override val _type: KClass<DemoTextTagAndTextAttributesKey> = DemoTextTagAndTextAttributesKey::class
    
    /**
     * Reads the tag string first, then the key. The key goes through the "Protocol" interning
     * scope and is decoded polymorphically, so the concrete TextAttributesKeyModel subtype comes
     * back. This order mirrors the private write and must change together with it.
     */
    override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): DemoTextTagAndTextAttributesKey  {
      val demoTextTag = buffer.readString()
      val textAttributesKey = ctx.readInterned(buffer, "Protocol") { _, _ -> ctx.serializers.readPolymorphic<TextAttributesKeyModel>(ctx, buffer, TextAttributesKeyModel) }
      val _result = DemoTextTagAndTextAttributesKey(demoTextTag, textAttributesKey)
      return _result
    }
    
    override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: DemoTextTagAndTextAttributesKey)  {
      value.write(ctx, buffer)
    }
    
    
    /**
     * Fixed identifier for this marshaller; the getter builds a new RdId on each access, but
     * always with the same value.
     */
    override val id: RdId get() = RdId(-5787081507393310565)
    
  }
  //methods
  private fun write(ctx: SerializationCtx, buffer: AbstractBuffer)  {
    buffer.writeString(demoTextTag)
    // Uses the same "Protocol" interning scope as read; writePolymorphic receives the value that
    // writeInterned hands back, not the field itself.
    ctx.writeInterned(buffer, textAttributesKey, "Protocol") { _, _, internedValue -> ctx.serializers.writePolymorphic(ctx, buffer, internedValue) }
    
  }
  //equals trait
  override fun equals(other: Any?): Boolean  {
    if (this === other) return true
    if (other == null || other::class != this::class) return false
    
    other as DemoTextTagAndTextAttributesKey
    
    if (demoTextTag != other.demoTextTag) return false
    if (textAttributesKey != other.textAttributesKey) return false
    
    return true
  }
  //hash code trait
  override fun hashCode(): Int  {
    var __r = 0
    // Since __r starts at 0, this step just gives the tag's hash, so the result is tagHash*31 +
    // keyHash; for hashes 2 and 5 that is 67.
    __r = __r*31 + demoTextTag.hashCode()
    __r = __r*31 + textAttributesKey.hashCode()
    return __r
  }
  //pretty print
  override fun print(printer: PrettyPrinter)  {
    printer.println("DemoTextTagAndTextAttributesKey (")
    printer.indent {
      print("demoTextTag = "); demoTextTag.print(printer); println()
      print("textAttributesKey = "); textAttributesKey.print(printer); println()
    }
    printer.print(")")
  }
}
