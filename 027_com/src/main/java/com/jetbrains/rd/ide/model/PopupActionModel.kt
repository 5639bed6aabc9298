/*
 * Carries one popup action's data to the peer: a text range, a display offset, anchoring, a
 * caption, an optional icon, context timestamps and the text control it belongs to. It also holds
 * a signal that carries lists of RdDataConstant values. The companion marshaller writes fields in
 * a fixed order, and read consumes them in exactly that order, starting with the entity id. The
 * public constructor builds a fresh signal from the shared list serializer. The private primary
 * constructor takes an existing signal and is used only by read and deepClone. The signal is
 * registered as a bindable child, so it binds together with the model.
 */
package com.jetbrains.rd.ide.model

import com.jetbrains.ide.model.uicontext.ContextPair
import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.AbstractPolymorphic
import com.jetbrains.rd.framework.IMarshaller
import com.jetbrains.rd.framework.ISerializer
import com.jetbrains.rd.framework.RdId
import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.framework.list
import com.jetbrains.rd.framework.readBool
import com.jetbrains.rd.framework.readEnum
import com.jetbrains.rd.framework.readList
import com.jetbrains.rd.framework.readNullable
import com.jetbrains.rd.framework.writeBool
import com.jetbrains.rd.framework.writeList
import com.jetbrains.rd.framework.writeNullable
import com.jetbrains.rd.framework.base.RdBindableBase
import com.jetbrains.rd.framework.base.deepClonePolymorphic
import com.jetbrains.rd.framework.base.withId
import com.jetbrains.rd.framework.impl.RdSignal
import com.jetbrains.rd.util.reactive.ISignal
import com.jetbrains.rd.util.string.PrettyPrinter
import com.jetbrains.rd.util.string.print
import kotlin.reflect.KClass

/**
 * The primary constructor is private so that outside callers cannot supply their own signal; they
 * go through the public constructor instead.
 */
class PopupActionModel private constructor(
    val startOffset: Int,
    val endOffset: Int,
    val displayOffset: Int,
    val anchoring: PopupActionAnchoring,
    val escapeAndHighlight: Boolean,
    val caption: RichAttributedTextModel,
    val icon: IconModel?,
    val timestamps: List<ContextPair>,
    val textControlId: TextControlId,
    private val _actionExecuted: RdSignal<List<RdDataConstant>>
) : RdBindableBase() {
    //companion
    
    companion object : IMarshaller<PopupActionModel> {
        override val _type: KClass<PopupActionModel> = PopupActionModel::class
        /**
         * The getter returns the same constant on every call, and it identifies this type during
         * polymorphic serialization.
         */
        override val id: RdId get() = RdId(-7838716901591740294L)
        
        @Suppress("UNCHECKED_CAST")
        override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): PopupActionModel  {
            // The id comes first because write emits value.rdid before any field, and withId
            // attaches it so that both sides refer to the same entity.
            val _id = RdId.read(buffer)
            val startOffset = buffer.readInt()
            val endOffset = buffer.readInt()
            val displayOffset = buffer.readInt()
            // The enum travels as its ordinal, as written by write, so reordering
            // PopupActionAnchoring constants changes what existing values mean.
            val anchoring = buffer.readEnum<PopupActionAnchoring>()
            val escapeAndHighlight = buffer.readBool()
            val caption = RichAttributedTextModel.read(ctx, buffer)
            // writeNullable puts a presence marker before the icon, so a null icon round-trips as
            // null, and the polymorphic read picks the concrete IconModel subtype.
            val icon = buffer.readNullable { ctx.serializers.readPolymorphic(ctx, buffer, IconModel) as IconModel }
            val timestamps = buffer.readList { ContextPair.read(ctx, buffer) }
            val textControlId = ctx.serializers.readPolymorphic(ctx, buffer, TextControlId) as TextControlId
            // The signal is decoded with the same serializer that the public constructor gives a
            // new signal, so its values are read as polymorphic RdDataConstant lists.
            val actionExecuted = RdSignal.read(ctx, buffer, __RdDataConstantListSerializer)
            return PopupActionModel(startOffset, endOffset, displayOffset, anchoring, escapeAndHighlight, caption, icon, timestamps, textControlId, actionExecuted).withId(_id) as PopupActionModel
        }
        
        /**
         * Each list element is written polymorphically, so a list may mix concrete RdDataConstant
         * subtypes.
         */
        private val __RdDataConstantListSerializer: ISerializer<List<RdDataConstant>> = AbstractPolymorphic(RdDataConstant).list()
        
        
        /**
         * The order here must mirror read field by field, so a new field has to be added at the
         * same position in both methods.
         */
        override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: PopupActionModel)  {
            value.rdid.write(buffer)
            buffer.writeInt(value.startOffset)
            buffer.writeInt(value.endOffset)
            buffer.writeInt(value.displayOffset)
            buffer.writeInt(value.anchoring.ordinal)
            buffer.writeBool(value.escapeAndHighlight)
            RichAttributedTextModel.write(ctx, buffer, value.caption)
            buffer.writeNullable(value.icon) { ctx.serializers.writePolymorphic(ctx, buffer, it) }
            buffer.writeList(value.timestamps) { v -> ContextPair.write(ctx,buffer, v) }
            ctx.serializers.writePolymorphic(ctx, buffer, value.textControlId)
            RdSignal.write(ctx, buffer, value._actionExecuted)
        }
        
        
    }
    //fields
    
    val actionExecuted : ISignal<List<RdDataConstant>> get() = _actionExecuted
    //initializer
    init {
        // Registering the signal under "actionExecuted" ties it to this model's binding, so it is
        // not bound on its own.
        bindableChildren.add("actionExecuted" to _actionExecuted)
    }
    //secondary constructor
    constructor(
        startOffset: Int,
        endOffset: Int,
        displayOffset: Int,
        anchoring: PopupActionAnchoring,
        escapeAndHighlight: Boolean,
        caption: RichAttributedTextModel,
        icon: IconModel?,
        timestamps: List<ContextPair>,
        textControlId: TextControlId
    ) : this(
        startOffset,
        endOffset,
        displayOffset,
        anchoring,
        escapeAndHighlight,
        caption,
        icon,
        timestamps,
        textControlId,
        RdSignal<List<RdDataConstant>>(PopupActionModel.__RdDataConstantListSerializer)
    )
    
    //pretty print
    override fun print(printer: PrettyPrinter)  {
        printer.println("PopupActionModel (")
        printer.indent {
            print("startOffset = "); startOffset.print(printer); println()
            print("endOffset = "); endOffset.print(printer); println()
            print("displayOffset = "); displayOffset.print(printer); println()
            print("anchoring = "); anchoring.print(printer); println()
            print("escapeAndHighlight = "); escapeAndHighlight.print(printer); println()
            print("caption = "); caption.print(printer); println()
            print("icon = "); icon.print(printer); println()
            print("timestamps = "); timestamps.print(printer); println()
            print("textControlId = "); textControlId.print(printer); println()
            // This prints the signal object itself, not any values it has carried.
            print("actionExecuted = "); _actionExecuted.print(printer); println()
        }
        printer.print(")")
    }
    //deepClone
    override fun deepClone(): PopupActionModel   {
        // All fields except the signal are passed by reference, and the signal is deep-cloned so
        // that the copy gets its own instance.
        return PopupActionModel(
            startOffset,
            endOffset,
            displayOffset,
            anchoring,
            escapeAndHighlight,
            caption,
            icon,
            timestamps,
            textControlId,
            _actionExecuted.deepClonePolymorphic()
        )
    }
}
