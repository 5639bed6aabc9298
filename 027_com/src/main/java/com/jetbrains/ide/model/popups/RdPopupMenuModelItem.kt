/*
 * Defines a popup menu entry that can be copied between two sides of a protocol connection. The
 * companion object acts as the marshaller for the type. Its read and write methods handle the
 * eighteen fields in one fixed order. A nested list of entries is handled by recursing into the
 * same methods. Equality, hashing, pretty-printing and toString all cover the same fields, so two
 * entries compare equal exactly when every field matches.
 */
package com.jetbrains.ide.model.popups

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.IMarshaller
import com.jetbrains.rd.framework.RdId
import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.framework.readBool
import com.jetbrains.rd.framework.readEnum
import com.jetbrains.rd.framework.readList
import com.jetbrains.rd.framework.readNullable
import com.jetbrains.rd.framework.writeBool
import com.jetbrains.rd.framework.writeList
import com.jetbrains.rd.framework.writeNullable
import com.jetbrains.rd.ide.model.IconModel
import com.jetbrains.rd.ide.model.RichAttributedTextModel
import com.jetbrains.rd.util.string.IPrintable
import com.jetbrains.rd.util.string.PrettyPrinter
import com.jetbrains.rd.util.string.print
import kotlin.reflect.KClass

/**
 * The defaults on kind, customizableActionProperties and mnemonic only help Kotlin callers. read
 * always passes all eighteen values explicitly, so a decoded entry never relies on them. subItems
 * makes the type recursive, letting an entry hold a tree of further entries.
 */
data class RdPopupMenuModelItem(
  val itemId: Int,
  val icon: IconModel?,
  val optionalIcon: IconModel?,
  val text: RichAttributedTextModel,
  val optionalText: RichAttributedTextModel?,
  val actionId: String?,
  val typeKey: Char?,
  val tooltip: String?,
  val isSeparator: Boolean,
  val isEnabled: Boolean,
  val canExpand: Boolean,
  val isStaticMenu: Boolean,
  val isGroupHeader: Boolean,
  val subItems: List<RdPopupMenuModelItem>?,
  val kind: RdPopupMenuItemKind = RdPopupMenuItemKind.Other,
  val priority: RdPopupMenuItemPriority?,
  val customizableActionProperties: RdCustomizableIntentionActionProperties? = null,
  val mnemonic: Char? = null
) : IPrintable {
  /**
   * read and write must stay mirror images. Each field is consumed in the same order and with the
   * same encoding it was produced, and the buffer has no field names to realign a mismatch.
   * Adding, removing or reordering a field in one method without the other shifts every later
   * value.
   */
  companion object : IMarshaller<RdPopupMenuModelItem> {
    override val _type: KClass<RdPopupMenuModelItem> = RdPopupMenuModelItem::class
    
    /**
     * A getter, so each access builds a new RdId from the same constant; callers get equal ids
     * every time.
     */
    override val id: RdId get() = RdId(-4805871403351418762L)
    
    override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): RdPopupMenuModelItem  {
      val itemId = buffer.readInt()
      // Icons go through the polymorphic serializers rather than a fixed reader, so the concrete
      // IconModel subtype travels with the data and is restored on this side.
      val icon = buffer.readNullable { ctx.serializers.readPolymorphic<IconModel>(ctx, buffer, IconModel) }
      val optionalIcon = buffer.readNullable { ctx.serializers.readPolymorphic<IconModel>(ctx, buffer, IconModel) }
      val text = RichAttributedTextModel.read(ctx, buffer)
      val optionalText = buffer.readNullable { RichAttributedTextModel.read(ctx, buffer) }
      val actionId = buffer.readNullable { buffer.readString() }
      val typeKey = buffer.readNullable { buffer.readChar() }
      val tooltip = buffer.readNullable { buffer.readString() }
      val isSeparator = buffer.readBool()
      val isEnabled = buffer.readBool()
      val canExpand = buffer.readBool()
      val isStaticMenu = buffer.readBool()
      val isGroupHeader = buffer.readBool()
      // An absent list (null) and an empty list are distinct. The nullable wrapper records whether
      // a list exists, and readList then handles its length, which may be zero.
      val subItems = buffer.readNullable {  // Nullable<List>
        // Recursion mirrors the nesting: an item with sub-items that themselves have sub-items is
        // decoded depth-first, one level per nested call.
        buffer.readList { RdPopupMenuModelItem.read(ctx, buffer) }  // List<RdPopupMenuModelItem>
      }
      // kind is stored by enum position, not name. Reordering or inserting constants in
      // RdPopupMenuItemKind changes which kind an existing position decodes to.
      val kind = buffer.readEnum<RdPopupMenuItemKind>()  // RdPopupMenuItemKind
      val priority = buffer.readNullable { buffer.readEnum<RdPopupMenuItemPriority>() }
      val customizableActionProperties = buffer.readNullable { RdCustomizableIntentionActionProperties.read(ctx, buffer) }
      val mnemonic = buffer.readNullable { buffer.readChar() }
      return RdPopupMenuModelItem(itemId, icon, optionalIcon, text, optionalText, actionId, typeKey, tooltip, isSeparator, isEnabled, canExpand, isStaticMenu, isGroupHeader, subItems, kind, priority, customizableActionProperties, mnemonic)
    }
    
    /**
     * Writes fields in exactly the order read consumes them; see the note on the companion object.
     */
    override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: RdPopupMenuModelItem)  {
      buffer.writeInt(value.itemId)
      buffer.writeNullable(value.icon) { ctx.serializers.writePolymorphic(ctx, buffer, it) }
      buffer.writeNullable(value.optionalIcon) { ctx.serializers.writePolymorphic(ctx, buffer, it) }
      RichAttributedTextModel.write(ctx, buffer, value.text)
      buffer.writeNullable(value.optionalText) { RichAttributedTextModel.write(ctx, buffer, it) }
      buffer.writeNullable(value.actionId) { buffer.writeString(it) }
      buffer.writeNullable(value.typeKey) { buffer.writeChar(it) }
      buffer.writeNullable(value.tooltip) { buffer.writeString(it) }
      buffer.writeBool(value.isSeparator)
      buffer.writeBool(value.isEnabled)
      buffer.writeBool(value.canExpand)
      buffer.writeBool(value.isStaticMenu)
      buffer.writeBool(value.isGroupHeader)
      buffer.writeNullable(value.subItems) { it: List<RdPopupMenuModelItem> ->  // Nullable<List>
        buffer.writeList(it) { it: RdPopupMenuModelItem ->   // List<RdPopupMenuModelItem>
          RdPopupMenuModelItem.write(ctx, buffer, it)
        }
      }
      buffer.writeInt(value.kind.ordinal)  // RdPopupMenuItemKind
      // priority uses the same ordinal scheme as kind, inside a nullable wrapper, so null and the
      // first constant (ordinal 0) stay distinguishable.
      buffer.writeNullable(value.priority) { buffer.writeInt(it.ordinal) }
      buffer.writeNullable(value.customizableActionProperties) { RdCustomizableIntentionActionProperties.write(ctx, buffer, it) }
      buffer.writeNullable(value.mnemonic) { buffer.writeChar(it) }
    }
    
    
  }
  
  /**
   * Compares every field, including subItems, so list equality recurses through the whole tree of
   * nested entries.
   */
  override fun equals(other: Any?): Boolean  {
    if (this === other) return true
    if (other == null || other.javaClass != javaClass) return false
    
    other as RdPopupMenuModelItem
    
    if (itemId != other.itemId) return false
    if (icon != other.icon) return false
    if (optionalIcon != other.optionalIcon) return false
    if (text != other.text) return false
    if (optionalText != other.optionalText) return false
    if (actionId != other.actionId) return false
    if (typeKey != other.typeKey) return false
    if (tooltip != other.tooltip) return false
    if (isSeparator != other.isSeparator) return false
    if (isEnabled != other.isEnabled) return false
    if (canExpand != other.canExpand) return false
    if (isStaticMenu != other.isStaticMenu) return false
    if (isGroupHeader != other.isGroupHeader) return false
    if (subItems != other.subItems) return false
    if (kind != other.kind) return false
    if (priority != other.priority) return false
    if (customizableActionProperties != other.customizableActionProperties) return false
    if (mnemonic != other.mnemonic) return false
    
    return true
  }
  
  /**
   * Folds fields in declaration order with multiplier 31, and a null field contributes 0. For
   * example, itemId 1 gives 0*31+1 = 1, and a null icon then gives 1*31+0 = 31. This matches
   * equals, so equal entries hash equally.
   */
  override fun hashCode(): Int  {
    var __r = 0
    __r = __r*31 + itemId.hashCode()
    __r = __r*31 + if (icon != null) icon.hashCode() else 0
    __r = __r*31 + if (optionalIcon != null) optionalIcon.hashCode() else 0
    __r = __r*31 + text.hashCode()
    __r = __r*31 + if (optionalText != null) optionalText.hashCode() else 0
    __r = __r*31 + if (actionId != null) actionId.hashCode() else 0
    __r = __r*31 + if (typeKey != null) typeKey.hashCode() else 0
    __r = __r*31 + if (tooltip != null) tooltip.hashCode() else 0
    __r = __r*31 + isSeparator.hashCode()
    __r = __r*31 + isEnabled.hashCode()
    __r = __r*31 + canExpand.hashCode()
    __r = __r*31 + isStaticMenu.hashCode()
    __r = __r*31 + isGroupHeader.hashCode()
    __r = __r*31 + if (subItems != null) subItems.hashCode() else 0
    __r = __r*31 + kind.hashCode()
    __r = __r*31 + if (priority != null) priority.hashCode() else 0
    __r = __r*31 + if (customizableActionProperties != null) customizableActionProperties.hashCode() else 0
    __r = __r*31 + if (mnemonic != null) mnemonic.hashCode() else 0
    return __r
  }
  
  /**
   * Multi-line form for PrettyPrinter. Fields appear one per line inside an indented block between
   * the opening line and the closing parenthesis, and nested models print through their own print.
   */
  override fun print(printer: PrettyPrinter)  {
    printer.println("RdPopupMenuModelItem (")
    printer.indent {
      print("itemId = "); itemId.print(printer); println()
      print("icon = "); icon.print(printer); println()
      print("optionalIcon = "); optionalIcon.print(printer); println()
      print("text = "); text.print(printer); println()
      print("optionalText = "); optionalText.print(printer); println()
      print("actionId = "); actionId.print(printer); println()
      print("typeKey = "); typeKey.print(printer); println()
      print("tooltip = "); tooltip.print(printer); println()
      print("isSeparator = "); isSeparator.print(printer); println()
      print("isEnabled = "); isEnabled.print(printer); println()
      print("canExpand = "); canExpand.print(printer); println()
      print("isStaticMenu = "); isStaticMenu.print(printer); println()
      print("isGroupHeader = "); isGroupHeader.print(printer); println()
      print("subItems = "); subItems.print(printer); println()
      print("kind = "); kind.print(printer); println()
      print("priority = "); priority.print(printer); println()
      print("customizableActionProperties = "); customizableActionProperties.print(printer); println()
      print("mnemonic = "); mnemonic.print(printer); println()
    }
    printer.print(")")
  }
  /**
   * Single-line form relying on each field's own toString. Null fields appear as the text null,
   * and subItems expands every nested entry inline.
   */
  override fun toString() = "RdPopupMenuModelItem(itemId=$itemId, icon=$icon, optionalIcon=$optionalIcon, text=$text, optionalText=$optionalText, actionId=$actionId, typeKey=$typeKey, tooltip=$tooltip, isSeparator=$isSeparator, isEnabled=$isEnabled, canExpand=$canExpand, isStaticMenu=$isStaticMenu, isGroupHeader=$isGroupHeader, subItems=$subItems, kind=$kind, priority=$priority, customizableActionProperties=$customizableActionProperties, mnemonic=$mnemonic)"
}
