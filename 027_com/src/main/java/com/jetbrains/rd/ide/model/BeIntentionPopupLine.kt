/*
 * Models a single line of an intention popup for the rd protocol, adding a preview call to the
 * fields inherited from BeListPopupLine. The companion marshaller reads the entity id and then
 * every field in a fixed order. It builds the line through the private constructor and reattaches
 * the id. The instance write method emits the same fields in the same order, so the two sequences
 * must stay aligned. The public secondary constructor creates fresh reactive members with
 * defaults, and the init blocks configure the preview call and register it for binding. print and
 * deepClone walk all seventeen members.
 */
package com.jetbrains.rd.ide.model

import com.jetbrains.ide.model.popups.RdIntentionPreviewInfoStringFileType
import com.jetbrains.ide.model.uiautomation.BeControl
import com.jetbrains.ide.model.uiautomation.BeTreeGridLine
import com.jetbrains.ide.model.uiautomation.ControlVisibility
import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.AbstractPolymorphic
import com.jetbrains.rd.framework.FrameworkMarshallers
import com.jetbrains.rd.framework.IMarshaller
import com.jetbrains.rd.framework.RdId
import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.framework.nullable
import com.jetbrains.rd.framework.readBool
import com.jetbrains.rd.framework.readList
import com.jetbrains.rd.framework.writeBool
import com.jetbrains.rd.framework.writeList
import com.jetbrains.rd.framework.base.deepClonePolymorphic
import com.jetbrains.rd.framework.base.withId
import com.jetbrains.rd.framework.impl.RdCall
import com.jetbrains.rd.framework.impl.RdList
import com.jetbrains.rd.framework.impl.RdOptionalProperty
import com.jetbrains.rd.framework.impl.RdProperty
import com.jetbrains.rd.framework.impl.RdSignal
import com.jetbrains.rd.util.string.PrettyPrinter
import com.jetbrains.rd.util.string.print
import kotlin.reflect.KClass

/**
 * Every argument except _previewItem is passed straight to BeListPopupLine, so this type only adds
 * the preview call. The argument order here must match the order that read() and deepClone() use
 * when calling this constructor.
 */
class BeIntentionPopupLine private constructor(
    private val _previewItem: RdCall<Unit, RdIntentionPreviewInfoStringFileType?>,
    hasSubstep: Boolean,
    _nextStep: RdProperty<StepPopupContent?>,
    _mnemonicString: RdOptionalProperty<String>,
    _isSelected: RdProperty<Boolean>,
    columnElements: List<BeControl>,
    _isExpanded: RdProperty<Boolean>,
    _children: RdList<BeTreeGridLine>,
    _signal: RdSignal<Unit>,
    _enabled: RdProperty<Boolean>,
    _controlId: RdProperty<String>,
    _uniqueId: RdOptionalProperty<Int>,
    _dataId: RdOptionalProperty<Int>,
    _focusable: RdOptionalProperty<Boolean>,
    _tooltip: RdProperty<String?>,
    _focus: RdSignal<Unit>,
    _visible: RdOptionalProperty<ControlVisibility>
) : BeListPopupLine(hasSubstep,_nextStep,_mnemonicString,_isSelected,columnElements,_isExpanded,_children,_signal,_enabled,_controlId,_uniqueId,_dataId,_focusable,_tooltip,_focus,_visible)
 {
    //companion
    
    companion object : IMarshaller<BeIntentionPopupLine> {
        /**
         * Ties this marshaller to the BeIntentionPopupLine class, so the serializer registry can
         * find it for values of that type.
         */
        override val _type: KClass<BeIntentionPopupLine> = BeIntentionPopupLine::class
        /**
         * Constant type id for this model. The reading side uses it to pick this marshaller for a
         * polymorphic value, so it must agree on both ends.
         */
        override val id: RdId get() = RdId(-141168285159692662)
        
        @Suppress("UNCHECKED_CAST")
        override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): BeIntentionPopupLine  {
            // The entity's own RdId comes first, matching rdid.write in write(). It is reattached
            // with withId only after the whole object has been constructed.
            val _id = RdId.read(buffer)
            val hasSubstep = buffer.readBool()
            // Allows nextStep to be null. Non-null values are read polymorphically, so any
            // registered StepPopupContent subtype can arrive.
            val _nextStep = RdProperty.read(ctx, buffer, __StepPopupContentNullableSerializer)
            val _mnemonicString = RdOptionalProperty.read(ctx, buffer, __StringSerializer)
            val _isSelected = RdProperty.read(ctx, buffer, FrameworkMarshallers.Bool)
            // columnElements is a plain List rather than an RdList. Each element is read
            // polymorphically and cast to BeControl, so the list does not change after reading.
            val columnElements = buffer.readList { ctx.serializers.readPolymorphic(ctx, buffer, BeControl) as BeControl }
            val _isExpanded = RdProperty.read(ctx, buffer, FrameworkMarshallers.Bool)
            val _children = RdList.read(ctx, buffer, AbstractPolymorphic(BeTreeGridLine))
            val _signal = RdSignal.read(ctx, buffer, FrameworkMarshallers.Void)
            val _enabled = RdProperty.read(ctx, buffer, FrameworkMarshallers.Bool)
            val _controlId = RdProperty.read(ctx, buffer, __StringSerializer)
            val _uniqueId = RdOptionalProperty.read(ctx, buffer, FrameworkMarshallers.Int)
            val _dataId = RdOptionalProperty.read(ctx, buffer, FrameworkMarshallers.Int)
            val _focusable = RdOptionalProperty.read(ctx, buffer, FrameworkMarshallers.Bool)
            val _tooltip = RdProperty.read(ctx, buffer, __StringNullableSerializer)
            val _focus = RdSignal.read(ctx, buffer, FrameworkMarshallers.Void)
            val _visible = RdOptionalProperty.read(ctx, buffer, ControlVisibility.marshaller)
            // _previewItem is read last although it is the first constructor argument, because
            // write() emits it after all the inherited fields. Moving either the read or the write
            // would misalign the stream.
            val _previewItem = RdCall.read(ctx, buffer, FrameworkMarshallers.Void, __RdIntentionPreviewInfoStringFileTypeNullableSerializer)
            // withId gives the new object the id read from the buffer, so both sides refer to the
            // same entity.
            return BeIntentionPopupLine(_previewItem,hasSubstep,_nextStep,_mnemonicString,_isSelected,columnElements,_isExpanded,_children,_signal,_enabled,_controlId,_uniqueId,_dataId,_focusable,_tooltip,_focus,_visible).withId(_id) 
        }
        
        override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: BeIntentionPopupLine)  {
            // Delegates to the private instance write, which has access to the protected fields of
            // the base class.
            value.write(ctx, buffer)
        }
        
        
        
        /**
         * The preview result may be null, so the call's response serializer is wrapped with
         * nullable().
         */
        private val __RdIntentionPreviewInfoStringFileTypeNullableSerializer = RdIntentionPreviewInfoStringFileType.nullable()
        /**
         * Wraps the polymorphic StepPopupContent serializer so that a null nextStep can also be
         * sent. The secondary constructor uses this same instance for its default property.
         */
        private val __StepPopupContentNullableSerializer = AbstractPolymorphic(StepPopupContent).nullable()
        private val __StringSerializer = FrameworkMarshallers.String
        /**
         * Used for the tooltip, which may be null. controlId uses the non-null __StringSerializer
         * and defaults to an empty string.
         */
        private val __StringNullableSerializer = FrameworkMarshallers.String.nullable()
    }
    //fields
    val previewItem: RdCall<Unit, RdIntentionPreviewInfoStringFileType?> get() = _previewItem
    //methods
    private fun write(ctx: SerializationCtx, buffer: AbstractBuffer) {
        // The write order below mirrors read() field by field. Any field that is added or
        // reordered must be changed in both places.
        rdid.write(buffer)
        buffer.writeBool(hasSubstep)
        RdProperty.write(ctx, buffer, _nextStep)
        RdOptionalProperty.write(ctx, buffer, _mnemonicString)
        RdProperty.write(ctx, buffer, _isSelected)
        // Each element is written with its concrete type, so readPolymorphic can restore the right
        // BeControl subtype.
        buffer.writeList(columnElements) { v -> ctx.serializers.writePolymorphic(ctx, buffer, v) }
        RdProperty.write(ctx, buffer, _isExpanded)
        RdList.write(ctx, buffer, _children)
        RdSignal.write(ctx, buffer, _signal)
        RdProperty.write(ctx, buffer, _enabled)
        RdProperty.write(ctx, buffer, _controlId)
        RdOptionalProperty.write(ctx, buffer, _uniqueId)
        RdOptionalProperty.write(ctx, buffer, _dataId)
        RdOptionalProperty.write(ctx, buffer, _focusable)
        RdProperty.write(ctx, buffer, _tooltip)
        RdSignal.write(ctx, buffer, _focus)
        RdOptionalProperty.write(ctx, buffer, _visible)
        // The preview call goes last, after all the inherited fields, because read() consumes it
        // last.
        RdCall.write(ctx, buffer, _previewItem)
    }
    //initializer
    init {
        // This runs for both the read path and the secondary constructor, so every instance's
        // preview call is marked async before it is bound.
        _previewItem.async = true
    }
    
    init {
        // Registers the call under the name previewItem in the base class's bindable children, so
        // it is bound along with the line's other members.
        bindableChildren.add("previewItem" to _previewItem)
    }
    //secondary constructor
    constructor(hasSubstep: Boolean, columnElements: List<BeControl>) : this(
        RdCall<Unit, RdIntentionPreviewInfoStringFileType?>(FrameworkMarshallers.Void, __RdIntentionPreviewInfoStringFileTypeNullableSerializer),
        hasSubstep,
        RdProperty<StepPopupContent?>(null, __StepPopupContentNullableSerializer),
        RdOptionalProperty<String>(__StringSerializer),
        RdProperty<Boolean>(false, FrameworkMarshallers.Bool),
        columnElements,
        RdProperty<Boolean>(false, FrameworkMarshallers.Bool),
        RdList<BeTreeGridLine>(AbstractPolymorphic(BeTreeGridLine)),
        RdSignal<Unit>(FrameworkMarshallers.Void),
        RdProperty<Boolean>(true, FrameworkMarshallers.Bool),
        RdProperty<String>("", __StringSerializer),
        RdOptionalProperty<Int>(FrameworkMarshallers.Int),
        RdOptionalProperty<Int>(FrameworkMarshallers.Int),
        RdOptionalProperty<Boolean>(FrameworkMarshallers.Bool),
        RdProperty<String?>(null, __StringNullableSerializer),
        RdSignal<Unit>(FrameworkMarshallers.Void),
        RdOptionalProperty<ControlVisibility>(ControlVisibility.marshaller)
    )
    //pretty print
    override fun print(printer: PrettyPrinter)  {
        // Prints the field list inside an indented block opened here and closed with the
        // parenthesis at the end.
        printer.println("BeIntentionPopupLine (")
        printer.indent {
            // previewItem is printed first, although write() puts it last. Print order does not
            // affect the wire format.
            print("previewItem = "); _previewItem.print(printer); println()
            print("hasSubstep = "); hasSubstep.print(printer); println()
            print("nextStep = "); _nextStep.print(printer); println()
            print("mnemonicString = "); _mnemonicString.print(printer); println()
            print("isSelected = "); _isSelected.print(printer); println()
            print("columnElements = "); columnElements.print(printer); println()
            print("isExpanded = "); _isExpanded.print(printer); println()
            print("children = "); _children.print(printer); println()
            print("signal = "); _signal.print(printer); println()
            print("enabled = "); _enabled.print(printer); println()
            print("controlId = "); _controlId.print(printer); println()
            print("uniqueId = "); _uniqueId.print(printer); println()
            print("dataId = "); _dataId.print(printer); println()
            print("focusable = "); _focusable.print(printer); println()
            print("tooltip = "); _tooltip.print(printer); println()
            print("focus = "); _focus.print(printer); println()
            print("visible = "); _visible.print(printer); println()
        }
        // Closes the parenthesis opened on the first printed line, without a trailing newline.
        printer.print(")")
    }
    //deepClone
    override fun deepClone(): BeIntentionPopupLine   {
        // Clones every reactive member and the column list into a new instance through the private
        // constructor, while hasSubstep, a plain Boolean, is passed through. Unlike read(), no
        // withId call follows, so the clone does not take this line's id.
        return BeIntentionPopupLine(
            _previewItem.deepClonePolymorphic(),
            hasSubstep,
            _nextStep.deepClonePolymorphic(),
            _mnemonicString.deepClonePolymorphic(),
            _isSelected.deepClonePolymorphic(),
            columnElements.deepClonePolymorphic(),
            _isExpanded.deepClonePolymorphic(),
            _children.deepClonePolymorphic(),
            _signal.deepClonePolymorphic(),
            _enabled.deepClonePolymorphic(),
            _controlId.deepClonePolymorphic(),
            _uniqueId.deepClonePolymorphic(),
            _dataId.deepClonePolymorphic(),
            _focusable.deepClonePolymorphic(),
            _tooltip.deepClonePolymorphic(),
            _focus.deepClonePolymorphic(),
            _visible.deepClonePolymorphic()
        )
    }
}
