/*
 * Models a popup submenu that can be sent over the protocol. It extends the base popup menu model
 * with one reactive property, holding a nullable request to expand a submenu. The companion
 * marshaller's read and the instance's private write handle the same fields in the same order,
 * from the id first to expandSubmenu last, so a change to one must be matched in the other. The
 * public secondary constructor makes fresh properties and calls from the footer, modal and search
 * flags. The private primary constructor, used by read and deepClone, takes members that were
 * already built or decoded.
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
import com.jetbrains.rd.framework.readNullable
import com.jetbrains.rd.framework.writeBool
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

class RdPopupSubmenuModel private constructor(
    private val _expandSubmenu: RdProperty<RdExpandSubmenuRequest?>,
    _items: RdOptionalProperty<RdPopupMenuModelItems>,
    _executeItem: RdCall<Int, Boolean>,
    _previewItem: RdCall<Int, RdIntentionPreviewInfo?>,
    _previewItemFetchingFileType: RdCall<Int, RdIntentionPreviewInfoWithFileTypeString?>,
    _selectedItem: RdOptionalProperty<RdPopupSelection>,
    toolbar: RdTitleModel,
    filter: RdFilterModel,
    footer: String?,
    modal: Boolean,
    useProtocolSearch: Boolean,
    _isPrepared: RdOptionalProperty<Boolean>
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
    //companion
    
    companion object : IMarshaller<RdPopupSubmenuModel> {
        /**
         * Gives the framework the concrete class this marshaller reads and writes.
         */
        override val _type: KClass<RdPopupSubmenuModel> = RdPopupSubmenuModel::class
        
        /**
         * Fixed type id that identifies this model in the stream; both ends must use the same
         * value.
         */
        @Suppress("UNCHECKED_CAST")
        override val id: RdId get() = RdId(10213365470245489)
        
        /**
         * Serializers are shared by read and by the secondary constructor, so locally built
         * properties and decoded ones use the same marshallers.
         */
        private val expandSubmenuRequestSerializer = (RdExpandSubmenuRequest).nullable()
        /**
         * Wraps the preview info marshaller as polymorphic, so a subtype written with its type id
         * can be read back as that subtype, and null is also allowed.
         */
        private val intentionPreviewInfoSerializer = AbstractPolymorphic(RdIntentionPreviewInfo).nullable()
        private val intentionPreviewInfoWithFileTypeStringSerializer = (RdIntentionPreviewInfoWithFileTypeString).nullable()
        
        override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): RdPopupSubmenuModel  {
            // The id comes first because write puts rdid first; withId below gives it back to the
            // new instance.
            val _id = RdId.read(buffer)
            val _items = RdOptionalProperty.read(ctx, buffer, RdPopupMenuModelItems)
            val _executeItem = RdCall.read(ctx, buffer, FrameworkMarshallers.Int, FrameworkMarshallers.Bool)
            val _previewItem = RdCall.read(ctx, buffer, FrameworkMarshallers.Int, intentionPreviewInfoSerializer)
            val _previewItemFetchingFileType = RdCall.read(ctx, buffer, FrameworkMarshallers.Int, intentionPreviewInfoWithFileTypeStringSerializer)
            val _selectedItem = RdOptionalProperty.read(ctx, buffer, RdPopupSelection)
            val toolbar = RdTitleModel.read(ctx, buffer)
            val filter = RdFilterModel.read(ctx, buffer)
            // A nullable footer is stored as a presence flag, followed by the string only when it
            // is present.
            val footer = buffer.readNullable { buffer.readString() }
            val modal = buffer.readBool()
            val useProtocolSearch = buffer.readBool()
            val _isPrepared = RdOptionalProperty.read(ctx, buffer, FrameworkMarshallers.Bool)
            // expandSubmenu comes first in the constructor but is read last, because the order
            // follows write and not the parameter list.
            val _expandSubmenu = RdProperty.read(ctx, buffer, expandSubmenuRequestSerializer)
            // withId returns the base type, so the result is cast back to this class.
            return RdPopupSubmenuModel(_expandSubmenu, _items, _executeItem, _previewItem, _previewItemFetchingFileType, _selectedItem, toolbar, filter, footer, modal, useProtocolSearch, _isPrepared).withId(_id) as RdPopupSubmenuModel
        }
        
        override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: RdPopupSubmenuModel)  {
            // Hands off to the instance's private write, which the companion may call and which
            // holds the field order.
            value.write(ctx, buffer)
        }
        
        
    }
    //fields
    val expandSubmenu : IProperty<RdExpandSubmenuRequest?> get() = _expandSubmenu
    //methods
    private fun write(ctx: SerializationCtx, buffer: AbstractBuffer) {
        // Writes the identity first so that read can restore it with withId.
        rdid.write(buffer)
        RdOptionalProperty.write(ctx, buffer, _items)
        RdCall.write(ctx, buffer, _executeItem)
        RdCall.write(ctx, buffer, _previewItem)
        RdCall.write(ctx, buffer, _previewItemFetchingFileType)
        RdOptionalProperty.write(ctx, buffer, _selectedItem)
        RdTitleModel.write(ctx, buffer, toolbar)
        RdFilterModel.write(ctx, buffer, filter)
        buffer.writeNullable(footer) { buffer.writeString(it) }
        buffer.writeBool(modal)
        buffer.writeBool(useProtocolSearch)
        RdOptionalProperty.write(ctx, buffer, _isPrepared)
        // Written last, in the same place where read decodes it.
        RdProperty.write(ctx, buffer, _expandSubmenu)
    }
    //initializer
    init {
        // Registers the new property as a bindable child, so it is bound along with the inherited
        // members when the model is bound.
        bindableChildren.add("expandSubmenu" to _expandSubmenu)
    }
    
    //secondary constructor
    constructor(
        footer: String?,
        modal: Boolean,
        useProtocolSearch: Boolean
    ) : this(
        RdProperty(null, expandSubmenuRequestSerializer),
        RdOptionalProperty(RdPopupMenuModelItems),
        RdCall(FrameworkMarshallers.Int, FrameworkMarshallers.Bool),
        RdCall(FrameworkMarshallers.Int, intentionPreviewInfoSerializer),
        RdCall(FrameworkMarshallers.Int, intentionPreviewInfoWithFileTypeStringSerializer),
        RdOptionalProperty(RdPopupSelection),
        RdTitleModel(),
        RdFilterModel(),
        footer,
        modal,
        useProtocolSearch,
        RdOptionalProperty(FrameworkMarshallers.Bool)
    )
    //pretty print
    override fun print(printer: PrettyPrinter)  {
        // The printed order puts expandSubmenu first and differs from the stream order; it only
        // affects diagnostic output.
        printer.println("RdPopupSubmenuModel (")
        printer.indent {
            print("expandSubmenu = "); _expandSubmenu.print(printer); println()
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
    //deepClone
    override fun deepClone(): RdPopupSubmenuModel   {
        // Each reactive member and sub-model is cloned polymorphically. footer, modal and
        // useProtocolSearch are passed as they are, and the clone is not given this model's rdid.
        return RdPopupSubmenuModel(
            _expandSubmenu.deepClonePolymorphic(),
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
