/*
 * Identifies an image icon by a numeric identity, a path and optional plugin and module strings,
 * and carries the marshaller that moves it across an rd protocol connection. Every string field
 * passes through the serialization context's interning keyed by "Protocol", and the two optional
 * ones are wrapped in a null marker. read decodes in exactly the order write encodes.
 * ImageIconModel serializes this value as its first field, and equality and hashing here cover all
 * four fields.
 */
package com.jetbrains.rd.ide.model

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.IMarshaller
import com.jetbrains.rd.framework.RdId
import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.framework.readInterned
import com.jetbrains.rd.framework.readNullable
import com.jetbrains.rd.framework.writeInterned
import com.jetbrains.rd.framework.writeNullable
import com.jetbrains.rd.util.string.IPrintable
import com.jetbrains.rd.util.string.PrettyPrinter
import com.jetbrains.rd.util.string.print
import kotlin.reflect.KClass

data class ImageIconModelId(
  val identity: Long,
  val path: String,
  val plugin: String?,
  val module: String?
) : IPrintable {
  
  
  companion object : IMarshaller<ImageIconModelId> {
    override val _type: KClass<ImageIconModelId> = ImageIconModelId::class
    
    @Suppress("UNCHECKED_CAST")
    override val id: RdId get() = RdId(-6300072165352090301L)
    
    override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): ImageIconModelId  {
      val identity = buffer.readLong()
      // path is non-null, so it is read without a null marker; plugin and module below each carry
      // one.
      val path = ctx.readInterned(buffer, "Protocol") { _, _ -> buffer.readString() }
      val plugin = buffer.readNullable { ctx.readInterned(buffer, "Protocol") { _, _ -> buffer.readString() } }
      val module = buffer.readNullable { ctx.readInterned(buffer, "Protocol") { _, _ -> buffer.readString() } }
      return ImageIconModelId(identity, path, plugin, module)
    }
    
    override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: ImageIconModelId)  {
      buffer.writeLong(value.identity)
      // Must stay in lockstep with read: the identity as a long, then path, plugin and module,
      // each interned under the same "Protocol" key.
      ctx.writeInterned(buffer, value.path, "Protocol") { _, _, v -> buffer.writeString(v) }
      buffer.writeNullable(value.plugin) { ctx.writeInterned(buffer, it, "Protocol") { _, _, v -> buffer.writeString(v) } }
      buffer.writeNullable(value.module) { ctx.writeInterned(buffer, it, "Protocol") { _, _, v -> buffer.writeString(v) } }
    }
    
    
  }
  //equals trait
  override fun equals(other: Any?): Boolean  {
    if (this === other) return true
    // Requires the exact same class, so a subclass instance never compares equal even with
    // identical fields.
    if (other == null || other::class != this::class) return false
    
    other as ImageIconModelId
    
    if (identity != other.identity) return false
    if (path != other.path) return false
    if (plugin != other.plugin) return false
    if (module != other.module) return false
    
    return true
  }
  //hash code trait
  override fun hashCode(): Int  {
    var __r = 0
    __r = __r*31 + identity.hashCode()
    __r = __r*31 + path.hashCode()
    // Nulls add 0. For identity 1L the first step yields 1, and each later field multiplies the
    // running value by 31 before adding its own hash.
    __r = __r*31 + if (plugin != null) plugin.hashCode() else 0
    __r = __r*31 + if (module != null) module.hashCode() else 0
    return __r
  }
  //pretty print
  override fun print(printer: PrettyPrinter)  {
    // The output is a header line, one indented line per field, then a closing parenthesis.
    printer.println("ImageIconModelId (")
    printer.indent {
      print("identity = "); identity.print(printer); println()
      print("path = "); path.print(printer); println()
      print("plugin = "); plugin.print(printer); println()
      print("module = "); module.print(printer); println()
    }
    printer.print(")")
  }
}
