/*
 * Defines a popup-line model that behaves like BeActionPopupLine but adds one more reactive
 * member, an RdCall that takes no argument and returns nullable
 * RdIntentionPreviewInfoStringFileType preview data. The companion object is the wire marshaller.
 * read and write handle the inherited fields in one fixed sequence and then the preview call, so
 * both sides must keep that exact order. The public secondary constructor builds fresh reactive
 * members with default values. print and deepClone go through every member, including the
 * inherited ones.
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
import com.jetbrains.rd.framework.writeBool
import com.jetbrains.rd.framework.readList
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
 * The private constructor receives every reactive member ready-made, either from read, from the
 * secondary constructor or from deepClone. It hands all of them except _previewItem to
 * BeActionPopupLine, so the base class owns them and this class only adds the preview call.
 */
class BeActionWithPreviewPopupLine private constructor(
    private val _previewItem: RdCall<Unit, RdIntentionPreviewInfoStringFileType?>,
    action: com.jetbrains.rd.ide.model.ActionRegistrationModel,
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
) : BeActionPopupLine(
    action,
    hasSubstep,
    _nextStep,
    _mnemonicString,
    _isSelected,
    columnElements,
    _isExpanded,
    _children,
    _signal,
    _enabled,
    _controlId,
    _uniqueId,
    _dataId,
    _focusable,
    _tooltip,
    _focus,
    _visible
) {
    /**
     * Runs once per instance, so every path that creates one, whether read, the secondary
     * constructor or deepClone, sets up the preview call the same way.
     */
    init {
        // Sets the call's async flag before the call is registered below, so the flag is already
        // in place by the time the parent binds its children.
        _previewItem.async = true
        // Registering the call under the key "previewItem" makes it bind and unbind together with
        // the rest of this line's bindable children. A call that is not registered here would
        // never be bound.
        bindableChildren.add("previewItem" to _previewItem)
    }
    
    
    /**
     * The companion object is the IMarshaller for this type, so the serializer registry can find
     * it through _type and id.
     */
    companion object : IMarshaller<BeActionWithPreviewPopupLine> {
        override val _type: KClass<com.jetbrains.rd.ide.model.BeActionWithPreviewPopupLine> = BeActionWithPreviewPopupLine::class
        
        /**
         * The getter returns the same fixed RdId on every access. Both sides must agree on this
         * value to match serialized data to this marshaller.
         */
        override val id: RdId get() = RdId(5788488017782609002)
        
        @Suppress("UNCHECKED_CAST")
        override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): com.jetbrains.rd.ide.model.BeActionWithPreviewPopupLine  {
            // The instance's RdId comes first on the wire, matching value.rdid.write in write. It
            // is attached to the new object at the end through withId.
            val _id = RdId.read(buffer)
            // The concrete subtype of the action is resolved from the data through the context's
            // serializer registry. The cast then narrows the result back to
            // ActionRegistrationModel.
            val action = ctx.serializers.readPolymorphic(ctx, buffer, ActionRegistrationModel) as ActionRegistrationModel
            val hasSubstep = buffer.readBool()
            val _nextStep = RdProperty.read(ctx, buffer, __StepPopupContentNullableSerializer)
            val _mnemonicString = RdOptionalProperty.read(ctx, buffer, __StringSerializer)
            val _isSelected = RdProperty.read(ctx, buffer, FrameworkMarshallers.Bool)
            // columnElements is a plain List, not a reactive RdList. Each element is read
            // polymorphically, so an empty list on the wire gives an empty list here.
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
            // The preview call is read last, after all the inherited fields, even though it is the
            // constructor's first argument. Moving this line out of step with write would misread
            // every field that follows it.
            val _previewItem = RdCall.read(ctx, buffer, FrameworkMarshallers.Void, __RdIntentionPreviewInfoStringFileTypeNullableSerializer)
            // withId gives the new instance the id read at the start, so it matches its
            // counterpart on the other side.
            return BeActionWithPreviewPopupLine(_previewItem, action, hasSubstep, _nextStep, _mnemonicString, _isSelected, columnElements, _isExpanded, _children, _signal, _enabled, _controlId, _uniqueId, _dataId, _focusable, _tooltip, _focus, _visible).withId(_id)
        }
        
        
        /**
         * Writes the same fields in the same order as read: rdid, the inherited members, then
         * _previewItem. Any change here has to be mirrored in read.
         */
        override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: com.jetbrains.rd.ide.model.BeActionWithPreviewPopupLine)  {
            value.rdid.write(buffer)
            ctx.serializers.writePolymorphic(ctx, buffer, value.action)
            buffer.writeBool(value.hasSubstep)
            RdProperty.write(ctx, buffer, value._nextStep)
            RdOptionalProperty.write(ctx, buffer, value._mnemonicString)
            RdProperty.write(ctx, buffer, value._isSelected)
            // Each element is written polymorphically so that read can recover its concrete
            // BeControl subtype.
            buffer.writeList(value.columnElements) { v -> ctx.serializers.writePolymorphic(ctx, buffer, v) }
            RdProperty.write(ctx, buffer, value._isExpanded)
            RdList.write(ctx, buffer, value._children)
            RdSignal.write(ctx, buffer, value._signal)
            RdProperty.write(ctx, buffer, value._enabled)
            RdProperty.write(ctx, buffer, value._controlId)
            RdOptionalProperty.write(ctx, buffer, value._uniqueId)
            RdOptionalProperty.write(ctx, buffer, value._dataId)
            RdOptionalProperty.write(ctx, buffer, value._focusable)
            RdProperty.write(ctx, buffer, value._tooltip)
            RdSignal.write(ctx, buffer, value._focus)
            RdOptionalProperty.write(ctx, buffer, value._visible)
            // Written last to match read, which reads _previewItem after _visible.
            RdCall.write(ctx, buffer, value._previewItem)
        }
        
        /**
         * These serializers are created once and shared by read and by the secondary constructor.
         * This keeps the call's value type identical on both paths.
         */
        private val __RdIntentionPreviewInfoStringFileTypeNullableSerializer = RdIntentionPreviewInfoStringFileType.nullable()
        /**
         * The step content is polymorphic and may be null. With these defaults, the secondary
         * constructor starts _nextStep at null.
         */
        private val __StepPopupContentNullableSerializer = AbstractPolymorphic(StepPopupContent).nullable()
        private val __StringSerializer = FrameworkMarshallers.String
        private val __StringNullableSerializer = FrameworkMarshallers.String.nullable()
    }
    //fields
    val previewItem: RdCall<Unit, RdIntentionPreviewInfoStringFileType?> get() = _previewItem
    //secondary constructor
    constructor(
        action: com.jetbrains.rd.ide.model.ActionRegistrationModel,
        hasSubstep: Boolean,
        columnElements: List<BeControl>
    ) : this(
        RdCall<Unit, RdIntentionPreviewInfoStringFileType?>(FrameworkMarshallers.Void, __RdIntentionPreviewInfoStringFileTypeNullableSerializer),
        action,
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
    
    /**
     * Prints one "name = value" line per member, indented inside "BeActionWithPreviewPopupLine ("
     * and ")". previewItem is printed first here, although it is serialized last.
     */
    override fun print(printer: PrettyPrinter)  {
        printer.println("BeActionWithPreviewPopupLine (")
        printer.indent {
            print("previewItem = "); _previewItem.print(printer); println()
            print("action = "); action.print(printer); println()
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
        printer.print(")")
    }
    /**
     * Each reactive member and columnElements are copied with deepClonePolymorphic. The action
     * reference and the hasSubstep value are passed to the clone as they are. Because the clone
     * goes through the private constructor, its init block runs again and sets up the cloned
     * call's async flag and registration.
     */
    override fun deepClone(): BeActionWithPreviewPopupLine   {
        return BeActionWithPreviewPopupLine(
            _previewItem.deepClonePolymorphic(),
            action,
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
