/*
 * Holds an image icon's id, pixel width and height, flags and optional sources as one immutable
 * value, and moves it to and from an rd protocol buffer through its companion marshaller. read
 * must consume fields in exactly the order write emits them: the id (delegated to
 * ImageIconModelId's marshaller), three ints, then the nullable, interned sources. Equality,
 * hashing and pretty printing all cover the same five fields.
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
import com.jetbrains.rd.util.string.PrettyPrinter
import com.jetbrains.rd.util.string.print
import kotlin.reflect.KClass

class ImageIconModel(
  val id: ImageIconModelId,
  val width: Int,
  val height: Int,
  val flags: Int,
  val imageSources: ImageIconSources?
) : IconModel() {
  
  
  /**
   * The companion is the marshaller for this type and reports the constant RdId below as its type
   * id, so both ends of the connection must use the same value.
   */
  companion object : IMarshaller<ImageIconModel> {
    override val _type: KClass<ImageIconModel> = ImageIconModel::class
    
    @Suppress("UNCHECKED_CAST")
    override val id: RdId get() = RdId(1241142864334827016L)
    
    override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): ImageIconModel  {
      val id = ImageIconModelId.read(ctx, buffer)
      val width = buffer.readInt()
      val height = buffer.readInt()
      val flags = buffer.readInt()
      // A null marker is read first; only when present are the sources read through the context's
      // interning under the "Protocol" key, matching write below.
      val imageSources = buffer.readNullable { ctx.readInterned(buffer, "Protocol") { _, _ -> ImageIconSources.read(ctx, buffer) } }
      return ImageIconModel(id, width, height, flags, imageSources)
    }
    
    override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: ImageIconModel)  {
      ImageIconModelId.write(ctx, buffer, value.id)
      buffer.writeInt(value.width)
      buffer.writeInt(value.height)
      buffer.writeInt(value.flags)
      // Mirrors read field by field; reordering or dropping any write shifts every later field the
      // reader decodes.
      buffer.writeNullable(value.imageSources) { ctx.writeInterned(buffer, it, "Protocol") { _, _, v -> ImageIconSources.write(ctx, buffer, v) } }
    }
    
    
  }
  //equals trait
  override fun equals(other: Any?): Boolean  {
    if (this === other) return true
    // Uses an exact class match, not an is-check, so an instance of a subclass never equals an
    // ImageIconModel.
    if (other == null || other::class != this::class) return false
    
    other as ImageIconModel
    
    if (id != other.id) return false
    if (width != other.width) return false
    if (height != other.height) return false
    if (flags != other.flags) return false
    if (imageSources != other.imageSources) return false
    
    return true
  }
  //hash code trait
  override fun hashCode(): Int  {
    var __r = 0
    __r = __r*31 + id.hashCode()
    __r = __r*31 + width.hashCode()
    __r = __r*31 + height.hashCode()
    __r = __r*31 + flags.hashCode()
    // Null sources contribute 0; each field is folded as running*31 plus its hash, in the same
    // order equals compares them.
    __r = __r*31 + if (imageSources != null) imageSources.hashCode() else 0
    return __r
  }
  //pretty print
  override fun print(printer: PrettyPrinter)  {
    printer.println("ImageIconModel (")
    printer.indent {
      print("id = "); id.print(printer); println()
      print("width = "); width.print(printer); println()
      print("height = "); height.print(printer); println()
      print("flags = "); flags.print(printer); println()
      print("imageSources = "); imageSources.print(printer); println()
    }
    printer.print(")")
  }
  
  /**
   * Produces the same field listing as print, but on a single line.
   */
  override fun toString() = PrettyPrinter().singleLine().also { print(it) }.toString()
}
