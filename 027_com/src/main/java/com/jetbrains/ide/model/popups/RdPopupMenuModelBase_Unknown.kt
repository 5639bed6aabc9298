package com.jetbrains.ide.model.popups

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.AbstractPolymorphic
import com.jetbrains.rd.framework.FrameworkMarshallers
import com.jetbrains.rd.framework.IMarshaller
import com.jetbrains.rd.framework.IUnknownInstance
import com.jetbrains.rd.framework.RdId
import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.framework.nullable
import com.jetbrains.rd.framework.writeBool
import com.jetbrains.rd.framework.writeNullable
import com.jetbrains.rd.framework.base.deepClonePolymorphic
import com.jetbrains.rd.framework.impl.RdCall
import com.jetbrains.rd.framework.impl.RdOptionalProperty
import com.jetbrains.rd.util.string.PrettyPrinter
import com.jetbrains.rd.util.string.print
import kotlin.reflect.KClass

class RdPopupMenuModelBase_Unknown (_items: RdOptionalProperty<RdPopupMenuModelItems>, _executeItem: RdCall<Int, Boolean>, _previewItem: RdCall<Int, RdIntentionPreviewInfo?>, _previewItemFetchingFileType: RdCall<Int, RdIntentionPreviewInfoWithFileTypeString?>, _selectedItem: RdOptionalProperty<RdPopupSelection>, toolbar: RdTitleModel, filter: RdFilterModel, footer: String?, modal: Boolean, useProtocolSearch: Boolean, _isPrepared: RdOptionalProperty<Boolean>, override val unknownId: RdId, val unknownBytes: ByteArray
) : RdPopupMenuModelBase (_items, _executeItem, _previewItem, _previewItemFetchingFileType, _selectedItem, toolbar, filter, footer, modal, useProtocolSearch, _isPrepared), IUnknownInstance {
    /**
     * Builds new, empty properties and calls for every reactive member and keeps only the plain
     * values, the id and the raw bytes from the caller.
     */
    constructor(footer: String?, modal: Boolean, useProtocolSearch: Boolean, unknownId : RdId, unknownBytes: ByteArray) : this(
        RdOptionalProperty(RdPopupMenuModelItems) ,
        RdCall(FrameworkMarshallers.Int, FrameworkMarshallers.Bool) ,
        RdCall(FrameworkMarshallers.Int, __RdIntentionPreviewInfoNullableSerializer) ,
        RdCall(FrameworkMarshallers.Int, __RdIntentionPreviewInfoWithFileTypeStringNullableSerializer) ,
        RdOptionalProperty(RdPopupSelection) ,
        RdTitleModel() ,
        RdFilterModel() ,
        footer, modal, useProtocolSearch, RdOptionalProperty(FrameworkMarshallers.Bool) ,
        unknownId, unknownBytes
    )

    /**
     * Writes rdid first, then each field in the order readUnknownInstance expects, and finally
     * unknownBytes with no length prefix. The reader therefore relies on the size it is given to
     * know where the object ends.
     */
    private fun write(ctx: SerializationCtx, buffer: AbstractBuffer) {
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
        buffer.writeByteArrayRaw(unknownBytes)
    }

    /**
     * Prints the known fields only. unknownId and unknownBytes do not appear in the output.
     */
    override fun print(printer: PrettyPrinter) {
        printer.println("RdPopupMenuModelBase_Unknown (")
        printer.indent {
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
     * Reactive members are cloned polymorphically. The plain values are passed along as they are,
     * and unknownBytes is the same array reference, so both instances share it.
     */
    override fun deepClone(): RdPopupMenuModelBase_Unknown   {
        return RdPopupMenuModelBase_Unknown(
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
            _isPrepared.deepClonePolymorphic(),
            unknownId,
            unknownBytes
        )
    }

    /**
     * Marshaller for this class, registered under a fixed RdId. Only its write path is usable.
     */
    companion object : IMarshaller<RdPopupMenuModelBase_Unknown> {
        override val _type: KClass<RdPopupMenuModelBase_Unknown> = RdPopupMenuModelBase_Unknown::class

        /**
         * These are repeated here because the matching serializers in the base companion are
         * private and cannot be reached from this class.
         */
        private val __RdIntentionPreviewInfoNullableSerializer = AbstractPolymorphic(RdIntentionPreviewInfo).nullable()
        private val __RdIntentionPreviewInfoWithFileTypeStringNullableSerializer = RdIntentionPreviewInfoWithFileTypeString.nullable()
        
        override val id: RdId get() = RdId(
            1326601917368163103L
        )


        /**
         * Always throws, because unknown instances come only from the base declaration's
         * readUnknownInstance, which needs the already known unknownId and size.
         */
        override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): RdPopupMenuModelBase_Unknown  {
            throw NotImplementedError("Unknown instances should not be read via serializer")
        }


        /**
         * Delegates to the instance's private write so the field order is kept in one place.
         */
        override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: RdPopupMenuModelBase_Unknown)  {
            value.write(ctx, buffer)
        }
        
    }
}
