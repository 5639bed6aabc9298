/*
 * Defines a popup-menu model that is sent over an rd protocol connection and extends
 * RdPopupMenuModelBase with an expandSubmenu property, a list of context pairs and a polymorphic
 * window context. The companion marshaller rebuilds an instance by reading fields in exactly the
 * order the private write method emits them, then restores the id read first. The public
 * constructor creates fresh reactive members with empty or default values, and the private one
 * accepts already-built members for read and deepClone. Besides serialization, print gives a debug
 * dump and deepClone copies the reactive members.
 */
package com.jetbrains.ide.model.popups

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.AbstractPolymorphic
import com.jetbrains.rd.framework.FrameworkMarshallers
import com.jetbrains.rd.framework.IMarshaller
import com.jetbrains.rd.framework.RdId
import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.framework.nullable
import com.jetbrains.rd.framework.readBool
import com.jetbrains.rd.framework.readList
import com.jetbrains.rd.framework.readNullable
import com.jetbrains.rd.framework.writeBool
import com.jetbrains.rd.framework.writeList
import com.jetbrains.rd.framework.writeNullable
import com.jetbrains.rd.framework.base.deepClonePolymorphic
import com.jetbrains.rd.framework.base.withId
import com.jetbrains.rd.framework.impl.RdCall
import com.jetbrains.rd.framework.impl.RdOptionalProperty
import com.jetbrains.rd.framework.impl.RdProperty
import com.jetbrains.rd.util.reactive.IProperty
import com.jetbrains.rd.util.string.PrettyPrinter
import com.jetbrains.rd.util.string.print
import kotlin.reflect.KClass

/**
 * Takes every member already constructed, so read can pass deserialized members and deepClone can
 * pass cloned ones; the base-class members go on to the base constructor in its parameter order.
 */
class RdPopupMenuModel private constructor(
    private val _expandSubmenu: RdProperty<com.jetbrains.ide.model.popups.RdExpandSubmenuRequest?>,
    val timestamps: List<com.jetbrains.ide.model.uicontext.ContextPair>,
    val context: com.jetbrains.ide.model.popups.RdPopupWindowContextBase,
    _items: RdOptionalProperty<com.jetbrains.ide.model.popups.RdPopupMenuModelItems>,
    _executeItem: RdCall<Int, Boolean>,
    _previewItem: RdCall<Int, com.jetbrains.ide.model.popups.RdIntentionPreviewInfo?>,
    _previewItemFetchingFileType: RdCall<Int, com.jetbrains.ide.model.popups.RdIntentionPreviewInfoWithFileTypeString?>,
    _selectedItem: RdOptionalProperty<com.jetbrains.ide.model.popups.RdPopupSelection>,
    toolbar: com.jetbrains.ide.model.popups.RdTitleModel,
    filter: com.jetbrains.ide.model.popups.RdFilterModel,
    footer: kotlin.String?,
    modal: kotlin.Boolean,
    useProtocolSearch: kotlin.Boolean,
    _isPrepared: RdOptionalProperty<kotlin.Boolean>
) : RdPopupMenuModelBase(
    _items,
    _executeItem,
    _previewItem,
    _previewItemFetchingFileType,
    _selectedItem,
    toolbar,
    filter,
    footer,
    modal,
    useProtocolSearch,
    _isPrepared
) {
    init {
        // Only the member this class adds is registered here under the name "expandSubmenu"; the
        // other reactive members are handed to the base constructor.
        bindableChildren.add("expandSubmenu" to _expandSubmenu)
    }
    
    /**
     * The id goes first, then the base-class members, then the three members this class adds; read
     * consumes them in this same sequence, so moving or dropping any line on one side misaligns
     * every field after it.
     */
    private fun write(ctx: SerializationCtx, buffer: AbstractBuffer)  {
        rdid.write(buffer)
        RdOptionalProperty.write(ctx, buffer, _items)
        RdCall.write(ctx, buffer, _executeItem)
        RdCall.write(ctx, buffer, _previewItem)
        RdCall.write(ctx, buffer, _previewItemFetchingFileType)
        RdOptionalProperty.write(ctx, buffer, _selectedItem)
        RdTitleModel.write(ctx, buffer, toolbar)
        RdFilterModel.write(ctx, buffer, filter)
        // A null footer is written as an absence marker with no string, matching readNullable on
        // the read side.
        buffer.writeNullable(footer) { buffer.writeString(it) }
        buffer.writeBool(modal)
        buffer.writeBool(useProtocolSearch)
        RdOptionalProperty.write(ctx, buffer, _isPrepared)
        RdProperty.write(ctx, buffer, _expandSubmenu)
        buffer.writeList(timestamps) { v -> com.jetbrains.ide.model.uicontext.ContextPair.write(ctx, buffer, v) }
        // Written polymorphically so the concrete subtype of RdPopupWindowContextBase travels with
        // the value.
        ctx.serializers.writePolymorphic(ctx, buffer, context)
    }
    
    companion object : IMarshaller<RdPopupMenuModel> {
        /**
         * Fixed type id that the serializer registry uses to find this marshaller; both ends of
         * the connection must use the same value.
         */
        override val id: RdId get() = RdId(-5567898954009804093L)
        
        /**
         * The nullable serializers are created once and reused by both read and the public
         * constructor, so the property and calls use the same marshaller on each side.
         */
        private val __RdExpandSubmenuRequestNullableSerializer = RdExpandSubmenuRequest.nullable()
        
        /**
         * Unlike the other two nullable serializers, this one wraps the type in
         * AbstractPolymorphic, so each preview value is written with its concrete subtype.
         */
        private val __RdIntentionPreviewInfoNullableSerializer = AbstractPolymorphic(RdIntentionPreviewInfo).nullable()
        
        private val __RdIntentionPreviewInfoWithFileTypeStringNullableSerializer = RdIntentionPreviewInfoWithFileTypeString.nullable()
        
        override val _type: KClass<com.jetbrains.ide.model.popups.RdPopupMenuModel> = com.jetbrains.ide.model.popups.RdPopupMenuModel::class
        
        /**
         * Mirrors write step by step: id, the base members, footer, the two flags, isPrepared,
         * then expandSubmenu, timestamps and context. The result is built through the private
         * constructor and given the id from the stream by withId.
         */
        override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): RdPopupMenuModel  {
            val _id = RdId.read(buffer)
            val _items = RdOptionalProperty.read(ctx, buffer, RdPopupMenuModelItems)
            val _executeItem = RdCall.read(ctx, buffer, FrameworkMarshallers.Int, FrameworkMarshallers.Bool)
            val _previewItem = RdCall.read(ctx, buffer, FrameworkMarshallers.Int, __RdIntentionPreviewInfoNullableSerializer)
            val _previewItemFetchingFileType = RdCall.read(ctx, buffer, FrameworkMarshallers.Int, __RdIntentionPreviewInfoWithFileTypeStringNullableSerializer)
            val _selectedItem = RdOptionalProperty.read(ctx, buffer, RdPopupSelection)
            val toolbar = RdTitleModel.read(ctx, buffer)
            val filter = RdFilterModel.read(ctx, buffer)
            // Returns null when the stream holds the absence marker that write uses for a null
            // footer.
            val footer = buffer.readNullable { buffer.readString() }
            val modal = buffer.readBool()
            val useProtocolSearch = buffer.readBool()
            val _isPrepared = RdOptionalProperty.read(ctx, buffer, FrameworkMarshallers.Bool)
            val _expandSubmenu = RdProperty.read(ctx, buffer, __RdExpandSubmenuRequestNullableSerializer)
            val timestamps = buffer.readList { com.jetbrains.ide.model.uicontext.ContextPair.read(ctx, buffer) }
            // readPolymorphic returns a general type, so the result is cast back to the declared
            // context type.
            val context = ctx.serializers.readPolymorphic(ctx, buffer, com.jetbrains.ide.model.popups.RdPopupWindowContextBase) as com.jetbrains.ide.model.popups.RdPopupWindowContextBase
            return RdPopupMenuModel(_expandSubmenu, timestamps, context, _items, _executeItem, _previewItem, _previewItemFetchingFileType, _selectedItem, toolbar, filter, footer, modal, useProtocolSearch, _isPrepared).withId(_id)
        }
        
        
        override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: RdPopupMenuModel)  {
            value.write(ctx, buffer)
        }
        
        
    }
    /**
     * Exposes the private RdProperty as a plain IProperty, so callers can read, set and observe
     * the submenu request without depending on the protocol type.
     */
    val expandSubmenu get() = _expandSubmenu as IProperty<com.jetbrains.ide.model.popups.RdExpandSubmenuRequest?>
    
    /**
     * Callers supply only plain values. expandSubmenu starts as null, the optional properties
     * start with no value, and toolbar and filter start as new default models.
     */
    constructor(timestamps: List<com.jetbrains.ide.model.uicontext.ContextPair>, context: com.jetbrains.ide.model.popups.RdPopupWindowContextBase, footer: kotlin.String?, modal: kotlin.Boolean, useProtocolSearch: kotlin.Boolean) : this(
        RdProperty<com.jetbrains.ide.model.popups.RdExpandSubmenuRequest?>(null, __RdExpandSubmenuRequestNullableSerializer),
        timestamps,
        context,
        RdOptionalProperty<com.jetbrains.ide.model.popups.RdPopupMenuModelItems>(RdPopupMenuModelItems),
        RdCall<Int, Boolean>(FrameworkMarshallers.Int, FrameworkMarshallers.Bool),
        RdCall<Int, com.jetbrains.ide.model.popups.RdIntentionPreviewInfo?>(FrameworkMarshallers.Int, __RdIntentionPreviewInfoNullableSerializer),
        RdCall<Int, com.jetbrains.ide.model.popups.RdIntentionPreviewInfoWithFileTypeString?>(FrameworkMarshallers.Int, __RdIntentionPreviewInfoWithFileTypeStringNullableSerializer),
        RdOptionalProperty<com.jetbrains.ide.model.popups.RdPopupSelection>(RdPopupSelection),
        RdTitleModel(),
        RdFilterModel(),
        footer,
        modal,
        useProtocolSearch,
        RdOptionalProperty<kotlin.Boolean>(FrameworkMarshallers.Bool)
    )
    /**
     * Debug output only; the field order here does not follow the wire order and can change
     * without affecting serialization.
     */
    override fun print(printer: PrettyPrinter)  {
        printer.println("RdPopupMenuModel (")
        printer.indent {
            print("expandSubmenu = "); _expandSubmenu.print(printer); println()
            print("timestamps = "); timestamps.print(printer); println()
            print("context = "); context.print(printer); println()
            print("items = "); _items.print(printer); println()
            print("executeItem = "); _executeItem.print(printer); println()
            print("previewItem = "); _previewItem.print(printer); println()
            print("previewItemFetchingFileType = "); _previewItemFetchingFileType.print(printer); println()
            print("selectedItem = "); _selectedItem.print(printer); println()
            print("toolbar = "); toolbar.print(printer); println()
            print("filter = "); filter.print(printer); println()
            print("footer = "); footer.print(printer); println()
            print("modal = "); modal.print(printer); println()
            print("useProtocolSearch = "); useProtocolSearch.print(printer); println()
            print("isPrepared = "); _isPrepared.print(printer); println()
        }
        printer.print(")")
    }
    /**
     * Reactive members and the nested toolbar and filter models are cloned, but the timestamps
     * list and the context object are passed by reference, so the clone shares them with the
     * original. footer and the two flags are plain values.
     */
    override fun deepClone(): RdPopupMenuModel   {
        return RdPopupMenuModel(
            _expandSubmenu.deepClonePolymorphic(),
            timestamps,
            context,
            _items.deepClonePolymorphic(),
            _executeItem.deepClonePolymorphic(),
            _previewItem.deepClonePolymorphic(),
            _previewItemFetchingFileType.deepClonePolymorphic(),
            _selectedItem.deepClonePolymorphic(),
            toolbar.deepClonePolymorphic(),
            filter.deepClonePolymorphic(),
            footer,
            modal,
            useProtocolSearch,
            _isPrepared.deepClonePolymorphic()
        )
    }
}
