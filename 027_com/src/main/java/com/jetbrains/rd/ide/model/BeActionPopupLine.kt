/*
 * Defines a popup list line that adds an ActionRegistrationModel to the reactive line state
 * inherited from BeListPopupLine, and lets that line travel over the rd protocol. The companion
 * object is the marshaller. read rebuilds a line from a buffer, and write hands off to the private
 * instance write, which emits the inherited state and then the action. readUnknownInstance reads
 * the known fields of a value tagged with another type id and keeps the remaining payload bytes in
 * BeActionPopupLine_Unknown. The public constructor builds fresh reactive members with default
 * values. print and deepClone walk the same fields that write emits.
 */
package com.jetbrains.rd.ide.model

import com.jetbrains.ide.model.uiautomation.BeControl
import com.jetbrains.ide.model.uiautomation.BeTreeGridLine
import com.jetbrains.ide.model.uiautomation.ControlVisibility
import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.AbstractPolymorphic
import com.jetbrains.rd.framework.FrameworkMarshallers
import com.jetbrains.rd.framework.IAbstractDeclaration
import com.jetbrains.rd.framework.IMarshaller
import com.jetbrains.rd.framework.RdId
import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.framework.nullable
import com.jetbrains.rd.framework.readBool
import com.jetbrains.rd.framework.readList
import com.jetbrains.rd.framework.writeBool
import com.jetbrains.rd.framework.base.deepClonePolymorphic
import com.jetbrains.rd.framework.base.withId
import com.jetbrains.rd.framework.impl.RdList
import com.jetbrains.rd.framework.impl.RdOptionalProperty
import com.jetbrains.rd.framework.impl.RdProperty
import com.jetbrains.rd.framework.impl.RdSignal
import com.jetbrains.rd.util.string.PrettyPrinter
import com.jetbrains.rd.util.string.print
import kotlin.reflect.KClass

/**
 * The protected constructor takes every reactive member already built, so read and deepClone can
 * pass in deserialized or cloned parts. The action is the only field this class adds beyond
 * BeListPopupLine.
 */
open class BeActionPopupLine protected constructor(
    val action: ActionRegistrationModel,
    hasSubstep: Boolean,
    _nextStep: RdProperty<StepPopupContent?>,
    _mnemonicString: RdOptionalProperty<String>,
    _isSelected: RdProperty<Boolean>,
    columnElements: List<BeControl>,
    _isExpanded: RdProperty<Boolean>,
    _children: RdList<BeTreeGridLine>,
    _signal: RdSignal<kotlin.Unit>,
    _enabled: RdProperty<Boolean>,
    _controlId: RdProperty<String>,
    _uniqueId: RdOptionalProperty<Int>,
    _dataId: RdOptionalProperty<Int>,
    _focusable: RdOptionalProperty<Boolean>,
    _tooltip: RdProperty<String?>,
    _focus: RdSignal<kotlin.Unit>,
    _visible: RdOptionalProperty<ControlVisibility>
) : BeListPopupLine(hasSubstep, _nextStep, _mnemonicString, _isSelected, columnElements, _isExpanded, _children, _signal, _enabled, _controlId, _uniqueId, _dataId, _focusable, _tooltip, _focus, _visible)  {
    //companion
    
    companion object : IMarshaller<BeActionPopupLine>, IAbstractDeclaration<BeActionPopupLine> {
        /**
         * This is the IAbstractDeclaration member that gives the Kotlin class this companion
         * declares.
         */
        override val _type: KClass<BeActionPopupLine> = BeActionPopupLine::class
        /**
         * The constant must not change, because both peers match this id to choose this class's
         * marshaller for polymorphic values.
         */
        override val id: RdId get() = RdId(8748981550085759636L)
        
        /**
         * Fields come off the buffer in exactly the order the instance write puts them on: id,
         * hasSubstep, the inherited properties, lists and signals, and the action last. If one
         * side is reordered or a field is added to one side only, every later read is misaligned.
         */
        override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): BeActionPopupLine  {
            val _id = RdId.read(buffer)
            // hasSubstep is a plain Boolean rather than a property, so it is transferred once and
            // cannot change reactively afterwards.
            val hasSubstep = buffer.readBool()
            val _nextStep = RdProperty.read(ctx, buffer, __StepPopupContentNullableSerializer)
            val _mnemonicString = RdOptionalProperty.read(ctx, buffer, __StringSerializer)
            val _isSelected = RdProperty.read(ctx, buffer, FrameworkMarshallers.Bool)
            // The column controls arrive as a count followed by that many polymorphic BeControl
            // values, which matches the writeInt and forEach in write.
            val columnElements = buffer.readList { ctx.serializers.readPolymorphic<BeControl>(ctx, buffer, BeControl) }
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
            // The action is read after all the inherited state, matching the last call in write.
            // It is polymorphic, so its concrete subtype comes from the type id stored in the
            // buffer.
            val action = ctx.serializers.readPolymorphic<ActionRegistrationModel>(ctx, buffer, ActionRegistrationModel)
            // withId gives the new object the RdId the sender wrote, so both sides refer to the
            // same entity and its reactive members.
            return BeActionPopupLine(action, hasSubstep, _nextStep, _mnemonicString, _isSelected, columnElements, _isExpanded, _children, _signal, _enabled, _controlId, _uniqueId, _dataId, _focusable, _tooltip, _focus, _visible).withId(_id)
        }
        
        @Suppress("DuplicatedCode")
        override fun readUnknownInstance(ctx: SerializationCtx, buffer: AbstractBuffer, unknownId: RdId, size: Int): BeActionPopupLine  {
            // The start position is recorded so the leftover length can be computed from size,
            // which covers the whole object payload from here.
            val objectStartPosition = buffer.position
            val _id = RdId.read(buffer)
            val action = ctx.serializers.readPolymorphic<ActionRegistrationModel>(ctx, buffer, ActionRegistrationModel)
            val hasSubstep = buffer.readBool()
            val _nextStep = RdProperty.read(ctx, buffer, __StepPopupContentNullableSerializer)
            val _mnemonicString = RdOptionalProperty.read(ctx, buffer, __StringSerializer)
            val _isSelected = RdProperty.read(ctx, buffer, FrameworkMarshallers.Bool)
            val columnElements = buffer.readList { ctx.serializers.readPolymorphic<BeControl>(ctx, buffer, BeControl) }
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
            // The leftover length is start plus size minus the current position. For example,
            // start 100, size 60 and position 140 after the known fields give a 20-byte array,
            // which the next line fills.
            val unknownBytes = ByteArray(objectStartPosition + size - buffer.position)
            buffer.readByteArrayRaw(unknownBytes)
            return BeActionPopupLine_Unknown(action, hasSubstep, _nextStep, _mnemonicString, _isSelected, columnElements, _isExpanded, _children, _signal, _enabled, _controlId, _uniqueId, _dataId, _focusable, _tooltip, _focus, _visible, unknownId, unknownBytes).withId(_id)
        }
        
        
        /**
         * This delegates to the private instance write, which has direct access to the protected
         * reactive members.
         */
        override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: BeActionPopupLine)  {
            value.write(ctx, buffer)
        }
        
        /**
         * These serializers are shared by read, readUnknownInstance and the public constructor.
         * nextStep may hold null or any polymorphic StepPopupContent.
         */
        private val __StepPopupContentNullableSerializer = AbstractPolymorphic(StepPopupContent).nullable()
        private val __StringSerializer = FrameworkMarshallers.String
        /**
         * Only the tooltip is a nullable String. The mnemonic and controlId use the non-null
         * String marshaller.
         */
        private val __StringNullableSerializer = FrameworkMarshallers.String.nullable()
        
    }
    
    //constructors
    constructor(action: ActionRegistrationModel, hasSubstep: Boolean, columnElements: List<BeControl>) : this(
        action,
        hasSubstep,
        RdProperty<StepPopupContent?>(null, __StepPopupContentNullableSerializer),
        RdOptionalProperty<String>(__StringSerializer),
        RdProperty<Boolean>(false, FrameworkMarshallers.Bool),
        columnElements,
        RdProperty<Boolean>(false, FrameworkMarshallers.Bool),
        RdList<BeTreeGridLine>(AbstractPolymorphic(BeTreeGridLine)),
        RdSignal<kotlin.Unit>( FrameworkMarshallers.Void),
        RdProperty<Boolean>(true, FrameworkMarshallers.Bool),
        RdProperty<String>("", __StringSerializer),
        RdOptionalProperty<Int>( FrameworkMarshallers.Int),
        RdOptionalProperty<Int>( FrameworkMarshallers.Int),
        RdOptionalProperty<Boolean>( FrameworkMarshallers.Bool),
        RdProperty<String?>(null, __StringNullableSerializer),
        RdSignal<kotlin.Unit>( FrameworkMarshallers.Void),
        RdOptionalProperty<ControlVisibility>( ControlVisibility.marshaller)
    )
    
    
    
    
    /**
     * This emits the layout that read expects: the RdId first, then hasSubstep, then each
     * inherited member in declaration order, then the action.
     */
    private fun write(ctx: SerializationCtx, buffer: AbstractBuffer)  {
        rdid.write(buffer)
        buffer.writeBool(hasSubstep)
        RdProperty.write(ctx, buffer, _nextStep)
        RdOptionalProperty.write(ctx, buffer, _mnemonicString)
        RdProperty.write(ctx, buffer, _isSelected)
        // The count is written before the elements so readList on the other side knows how many
        // polymorphic controls follow. An empty list is written as just the count 0.
        buffer.writeInt(columnElements.size); columnElements.forEach { ctx.serializers.writePolymorphic(ctx, buffer, it) }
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
        // The action is written polymorphically, so the concrete ActionRegistrationModel subtype's
        // id travels with it.
        ctx.serializers.writePolymorphic(ctx, buffer, action)
    }
    
    //pretty print
    override fun print(printer: PrettyPrinter)  {
        // The printed labels drop the leading underscore of the backing members. Each value is
        // printed through its own print method.
        printer.println("BeActionPopupLine (")
        // Inside the indent block, print and println act on the printer, so every field appears
        // one per line at the deeper indentation.
        printer.indent {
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
        // The closing parenthesis is printed without a line break, leaving the caller to decide
        // what follows it.
        printer.print(")")
    }
    //deepClone
    override fun deepClone(): BeActionPopupLine   {
        // Each reactive member and the column list are copied with deepClonePolymorphic. The
        // action and hasSubstep are passed through as they are. The copy is built through the
        // protected constructor, and no withId call is made on it.
        return BeActionPopupLine(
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
