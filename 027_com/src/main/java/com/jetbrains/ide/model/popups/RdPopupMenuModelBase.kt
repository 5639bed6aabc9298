/*
 * Defines the shared shape of a popup menu model that is synchronized between processes. It holds
 * reactive children (the item list, the selection, the prepared flag, an execute call and two
 * preview calls) plus fixed toolbar, filter, footer and flag values. An init block registers the
 * reactive children as named bindable children. When a subtype id is not recognized, the companion
 * rebuilds the object as RdPopupMenuModelBase_Unknown, keeping any trailing bytes so they can be
 * written back.
 */
package com.jetbrains.ide.model.popups

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.AbstractPolymorphic
import com.jetbrains.rd.framework.FrameworkMarshallers
import com.jetbrains.rd.framework.IAbstractDeclaration
import com.jetbrains.rd.framework.RdId
import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.framework.nullable
import com.jetbrains.rd.framework.readBool
import com.jetbrains.rd.framework.readNullable
import com.jetbrains.rd.framework.base.withId
import com.jetbrains.rd.framework.impl.RdCall
import com.jetbrains.rd.framework.impl.RdOptionalProperty
import com.jetbrains.rd.util.reactive.IOptProperty

/**
 * Abstract base to implement cross-process popup menu API.
 */
abstract class RdPopupMenuModelBase(
    protected val _items: RdOptionalProperty<RdPopupMenuModelItems>,
    protected val _executeItem: RdCall<Int, Boolean>,
    protected val _previewItem: RdCall<Int, RdIntentionPreviewInfo?>,
    protected val _previewItemFetchingFileType: RdCall<Int, RdIntentionPreviewInfoWithFileTypeString?>,
    protected val _selectedItem: RdOptionalProperty<RdPopupSelection>,
    val toolbar: RdTitleModel,
    val filter: RdFilterModel,
    val footer: String?,
    val modal: Boolean,
    val useProtocolSearch: Boolean,
    protected val _isPrepared: RdOptionalProperty<Boolean>
) : IRdPopupMenuModel() {
    /**
     * Only the two preview calls are flagged async; executeItem keeps the default setting.
     */
    init {
        _previewItem.async = true
        _previewItemFetchingFileType.async = true
    }

    init {
        _isPrepared.optimizeNested = true
    }

    /**
     * Only reactive members and the toolbar and filter models are registered under these names.
     * footer, modal and useProtocolSearch are plain values and are not bound.
     */
    init {
        bindableChildren.add("items" to _items)
        bindableChildren.add("executeItem" to _executeItem)
        bindableChildren.add("previewItem" to _previewItem)
        bindableChildren.add("previewItemFetchingFileType" to _previewItemFetchingFileType)
        bindableChildren.add("selectedItem" to _selectedItem)
        bindableChildren.add("toolbar" to toolbar)
        bindableChildren.add("filter" to filter)
        bindableChildren.add("isPrepared" to _isPrepared)
    }

    /**
     * Fallback reader used when the incoming type id does not match any known subclass of this
     * abstract declaration.
     */
    companion object : IAbstractDeclaration<RdPopupMenuModelBase> {
        /**
         * Fields are read in a fixed order that must match RdPopupMenuModelBase_Unknown.write
         * exactly. A change in one place without the other shifts every later field.
         */
        override fun readUnknownInstance(ctx: SerializationCtx, buffer: AbstractBuffer, unknownId: RdId, size: Int): RdPopupMenuModelBase  {
            // Recorded so the number of unread bytes can be worked out from size once the known
            // fields are consumed.
            val objectStartPosition = buffer.position
            val _id = RdId.read(buffer)
            val _items = RdOptionalProperty.read(ctx, buffer, RdPopupMenuModelItems)
            val _executeItem = RdCall.read(ctx, buffer, FrameworkMarshallers.Int, FrameworkMarshallers.Bool)
            val _previewItem = RdCall.read(ctx, buffer, FrameworkMarshallers.Int, __RdIntentionPreviewInfoNullableSerializer)
            val _previewItemFetchingFileType = RdCall.read(ctx, buffer, FrameworkMarshallers.Int, __RdIntentionPreviewInfoWithFileTypeStringNullableSerializer)
            val _selectedItem = RdOptionalProperty.read(ctx, buffer, RdPopupSelection)
            val toolbar = RdTitleModel.read(ctx, buffer)
            val filter = RdFilterModel.read(ctx, buffer)
            val footer = buffer.readNullable { buffer.readString() }
            val modal = buffer.readBool()
            val useProtocolSearch = buffer.readBool()
            val _isPrepared = RdOptionalProperty.read(ctx, buffer, FrameworkMarshallers.Bool)
            // The rest of the object is kept as raw bytes so it can be written back unchanged
            val unknownBytes = ByteArray(objectStartPosition + size - buffer.position)
            buffer.readByteArrayRaw(unknownBytes)
            // The id read first is reattached with withId so the rebuilt instance keeps its wire
            // identity.
            return RdPopupMenuModelBase_Unknown(_items, _executeItem, _previewItem, _previewItemFetchingFileType, _selectedItem, toolbar, filter, footer, modal, useProtocolSearch, _isPrepared, unknownId, unknownBytes).withId(_id)
        }

        /**
         * The preview info goes through AbstractPolymorphic, so its concrete type is resolved
         * while reading. The file-type variant uses its own marshaller directly. Both are wrapped
         * to allow null results.
         */
        private val __RdIntentionPreviewInfoNullableSerializer = AbstractPolymorphic(RdIntentionPreviewInfo).nullable()
        private val __RdIntentionPreviewInfoWithFileTypeStringNullableSerializer = RdIntentionPreviewInfoWithFileTypeString.nullable()
    }

    /**
     * Properties are exposed through the IOptProperty interface, while the calls stay as RdCall so
     * callers can still invoke or handle them.
     */
    val items: IOptProperty<RdPopupMenuModelItems>
        get() = _items

    val executeItem: RdCall<Int, Boolean>
        get() = _executeItem

    val previewItem: RdCall<Int, RdIntentionPreviewInfo?>
        get() = _previewItem

    val previewItemFetchingFileType: RdCall<Int, RdIntentionPreviewInfoWithFileTypeString?>
        get() = _previewItemFetchingFileType

    val selectedItem: IOptProperty<RdPopupSelection>
        get() = _selectedItem

    val isPrepared: IOptProperty<Boolean>
        get() = _isPrepared

}
