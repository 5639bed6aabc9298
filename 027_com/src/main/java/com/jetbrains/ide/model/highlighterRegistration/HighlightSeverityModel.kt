/*
 * Describes a highlighting severity and serializes it for rd. It holds an identifier, an integer
 * value, an optional icon, two display names and an optional count-message template. The
 * companion's read and the instance's private write walk the six fields in the same order, which
 * is the wire layout, so adding or reordering a field means editing both. Nullable fields go
 * through readNullable/writeNullable, and the icon is decoded polymorphically as an IconModel
 * subtype. equals and hashCode cover every field, so two severities differ if any field differs,
 * including a null one.
 */
package com.jetbrains.ide.model.highlighterRegistration

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.IMarshaller
import com.jetbrains.rd.framework.RdId
import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.framework.readNullable
import com.jetbrains.rd.framework.writeNullable
import com.jetbrains.rd.ide.model.IconModel
import com.jetbrains.rd.util.string.IPrintable
import com.jetbrains.rd.util.string.PrettyPrinter
import com.jetbrains.rd.util.string.print
import kotlin.reflect.KClass

data class HighlightSeverityModel (
  val id: String,
  val value: Int,
  val icon: IconModel?,
  val displayName: String,
  val displayCapitalizedName: String,
  val countMessageTemplate: String?
) : IPrintable {
  //companion
  
  companion object : IMarshaller<HighlightSeverityModel> {
    override val _type: KClass<HighlightSeverityModel> = HighlightSeverityModel::class
    
    /**
     * The buffer is consumed in sequence, so this order must match write exactly; any mismatch
     * shifts every field after it.
     */
    override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): HighlightSeverityModel  {
      val id = buffer.readString()
      val value = buffer.readInt()
      // readNullable wraps the polymorphic read, so an icon written as null by writeNullable comes
      // back as null instead of being decoded as an IconModel.
      val icon = buffer.readNullable { ctx.serializers.readPolymorphic<IconModel>(ctx, buffer, IconModel) }
      val displayName = buffer.readString()
      val displayCapitalizedName = buffer.readString()
      // The template is optional on the wire like the icon, while displayName and
      // displayCapitalizedName are always present as strings.
      val countMessageTemplate = buffer.readNullable { buffer.readString() }
      val _result = HighlightSeverityModel(id, value, icon, displayName, displayCapitalizedName, countMessageTemplate)
      return _result
    }
    
    override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: HighlightSeverityModel)  {
      value.write(ctx, buffer)
    }
    
    
    /**
     * Fixed identifier for this marshaller, distinct from the one used for
     * DemoTextTagAndTextAttributesKey.
     */
    override val id: RdId get() = RdId(-4783606074551877173)
    
  }
  //methods
  private fun write(ctx: SerializationCtx, buffer: AbstractBuffer)  {
    buffer.writeString(id)
    buffer.writeInt(value)
    buffer.writeNullable(icon) { ctx.serializers.writePolymorphic(ctx, buffer, it) }
    buffer.writeString(displayName)
    buffer.writeString(displayCapitalizedName)
    buffer.writeNullable(countMessageTemplate) { buffer.writeString(it) }
    
  }
  //equals trait
  override fun equals(other: Any?): Boolean  {
    if (this === other) return true
    // Comparing exact runtime classes, instead of using an is check, rejects any object whose
    // class differs from this one.
    if (other == null || other::class != this::class) return false
    
    other as HighlightSeverityModel
    
    if (id != other.id) return false
    if (value != other.value) return false
    if (icon != other.icon) return false
    if (displayName != other.displayName) return false
    if (displayCapitalizedName != other.displayCapitalizedName) return false
    if (countMessageTemplate != other.countMessageTemplate) return false
    
    return true
  }
  //hash code trait
  override fun hashCode(): Int  {
    var __r = 0
    __r = __r*31 + id.hashCode()
    __r = __r*31 + value.hashCode()
    // A null icon adds 0. For example, with id hash 1, value 3 and a null icon, the running result
    // is (1*31+3)*31+0 = 1054 before the remaining fields are folded in.
    __r = __r*31 + (icon?.hashCode() ?: 0)
    __r = __r*31 + displayName.hashCode()
    __r = __r*31 + displayCapitalizedName.hashCode()
    __r = __r*31 + (countMessageTemplate?.hashCode() ?: 0)
    return __r
  }
  //pretty print
  override fun print(printer: PrettyPrinter)  {
    printer.println("HighlightSeverityModel (")
    printer.indent {
      print("id = "); id.print(printer); println()
      print("value = "); value.print(printer); println()
      print("icon = "); icon.print(printer); println()
      print("displayName = "); displayName.print(printer); println()
      print("displayCapitalizedName = "); displayCapitalizedName.print(printer); println()
      print("countMessageTemplate = "); countMessageTemplate.print(printer); println()
    }
    printer.print(")")
  }
}
