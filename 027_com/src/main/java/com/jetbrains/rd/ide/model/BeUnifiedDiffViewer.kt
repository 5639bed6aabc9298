/*
 * Describes a unified diff viewer as a control exchanged over the rd protocol. It carries a nested
 * content control, an editor id, optional group, metadata and right-document values, and two
 * reactive properties for folding settings and diff state. The companion marshaller rebuilds an
 * instance by reading fields in exactly the order the private write emits them, then restores its
 * RdId. The init blocks register the nested control and both properties as bindable children so
 * they are bound together with the viewer.
 */
package com.jetbrains.rd.ide.model

import com.jetbrains.ide.model.uiautomation.BeControl
import com.jetbrains.ide.model.uiautomation.ControlVisibility
import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.FrameworkMarshallers
import com.jetbrains.rd.framework.IMarshaller
import com.jetbrains.rd.framework.RdId
import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.framework.base.deepClonePolymorphic
import com.jetbrains.rd.framework.base.withId
import com.jetbrains.rd.framework.nullable
import com.jetbrains.rd.framework.writeNullable
import com.jetbrains.rd.framework.impl.RdOptionalProperty
import com.jetbrains.rd.framework.impl.RdProperty
import com.jetbrains.rd.framework.impl.RdSignal
import com.jetbrains.rd.util.reactive.IOptProperty
import com.jetbrains.rd.util.reactive.IProperty
import com.jetbrains.rd.util.string.PrettyPrinter
import com.jetbrains.rd.util.string.print
import kotlin.reflect.KClass

/**
 * The private constructor takes already-built properties so that read and deepClone can pass in
 * deserialized or cloned ones. Callers use the public constructor, which creates fresh ones. The
 * last eight parameters are handed straight to BeControl.
 */
class BeUnifiedDiffViewer private constructor(
    val content: BeControl,
    val editorId: TextControlId,
    val group: ActionRegistrationModel?,
    val metadata: DiffExtensionData?,
    val rightDocumentId: RdDocumentId?,
    private val _foldingSettings: RdOptionalProperty<DiffFoldingSettings>,
    private val _state: RdProperty<UnifiedDiffState?>,
    _enabled: RdProperty<Boolean>,
    _controlId: RdProperty<String>,
    _uniqueId: RdOptionalProperty<Int>,
    _dataId: RdOptionalProperty<Int>,
    _focusable: RdOptionalProperty<Boolean>,
    _tooltip: RdProperty<String?>,
    _focus: RdSignal<Unit>,
    _visible: RdOptionalProperty<ControlVisibility>
) : BeControl(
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
     * Only the two properties added by this class are flagged here; the inherited BeControl
     * properties are not touched in this block.
     */
    init {
        _foldingSettings.optimizeNested = true
        _state.optimizeNested = true
    }
    
    /**
     * The field order is a wire contract with read: the id first, then the eight inherited
     * BeControl members, then this class's own fields. Reordering or inserting a field on only one
     * side makes every later field read from the wrong bytes.
     */
    private fun write(ctx: SerializationCtx, buffer: AbstractBuffer)  {
        rdid.write(buffer)
        RdProperty.write(ctx, buffer, _enabled)
        RdProperty.write(ctx, buffer, _controlId)
        RdOptionalProperty.write(ctx, buffer, _uniqueId)
        RdOptionalProperty.write(ctx, buffer, _dataId)
        RdOptionalProperty.write(ctx, buffer, _focusable)
        RdProperty.write(ctx, buffer, _tooltip)
        RdSignal.write(ctx, buffer, _focus)
        RdOptionalProperty.write(ctx, buffer, _visible)
        ctx.serializers.writePolymorphic(ctx, buffer, content)
        ctx.serializers.writePolymorphic(ctx, buffer, editorId)
        // writeNullable writes a presence flag before the value, which is why read checks
        // buffer.readBoolean() before each of the three optional fields.
        buffer.writeNullable(group, { ctx.serializers.writePolymorphic(ctx, buffer, it) })
        // metadata goes through DiffExtensionData's own writer rather than the polymorphic
        // serializers, so read must call DiffExtensionData.read directly to stay symmetric.
        buffer.writeNullable(metadata, { DiffExtensionData.write(ctx, buffer, it) })
        buffer.writeNullable(rightDocumentId, { ctx.serializers.writePolymorphic(ctx, buffer, it) })
        RdOptionalProperty.write(ctx, buffer, _foldingSettings)
        RdProperty.write(ctx, buffer, _state)
    }
    
    /**
     * The companion serves as the marshaller for this type; id is the fixed RdId under which this
     * type is looked up during polymorphic serialization.
     */
    companion object : IMarshaller<BeUnifiedDiffViewer> {
        override val _type: KClass<BeUnifiedDiffViewer> = BeUnifiedDiffViewer::class
        override val id: RdId get() = RdId(-9212618640852503405L)
        
        @Suppress("UNCHECKED_CAST")
        override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): BeUnifiedDiffViewer  {
            val _id = RdId.read(buffer)
            val _enabled = RdProperty.read(ctx, buffer, FrameworkMarshallers.Bool)
            val _controlId = RdProperty.read(ctx, buffer, __StringSerializer)
            val _uniqueId = RdOptionalProperty.read(ctx, buffer, FrameworkMarshallers.Int)
            val _dataId = RdOptionalProperty.read(ctx, buffer, FrameworkMarshallers.Int)
            val _focusable = RdOptionalProperty.read(ctx, buffer, FrameworkMarshallers.Bool)
            val _tooltip = RdProperty.read(ctx, buffer, __StringNullableSerializer)
            val _focus = RdSignal.read(ctx, buffer, FrameworkMarshallers.Void)
            val _visible = RdOptionalProperty.read(ctx, buffer, ControlVisibility.marshaller)
            val content = ctx.serializers.readPolymorphic(ctx, buffer, BeControl) as BeControl
            val editorId = ctx.serializers.readPolymorphic(ctx, buffer, TextControlId) as TextControlId
            val group = if (buffer.readBoolean()) ctx.serializers.readPolymorphic(ctx, buffer, ActionRegistrationModel) as ActionRegistrationModel else null
            val metadata = if (buffer.readBoolean()) DiffExtensionData.read(ctx, buffer) else null
            val rightDocumentId = if (buffer.readBoolean()) ctx.serializers.readPolymorphic(ctx, buffer, RdDocumentId) as RdDocumentId else null
            val _foldingSettings = RdOptionalProperty.read(ctx, buffer, DiffFoldingSettings)
            val _state = RdProperty.read(ctx, buffer, __UnifiedDiffStateNullableSerializer)
            // The RdId read at the start is reattached with withId, so the rebuilt viewer keeps
            // the identity it had on the sending side.
            return BeUnifiedDiffViewer(content, editorId, group, metadata, rightDocumentId, _foldingSettings, _state, _enabled, _controlId, _uniqueId, _dataId, _focusable, _tooltip, _focus, _visible).withId(_id) as BeUnifiedDiffViewer
        }
        
        
        override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: BeUnifiedDiffViewer)  {
            value.write(ctx, buffer)
        }
        
        /**
         * These serializers live in the companion so that both read and the public constructor's
         * delegation call can use them before any instance exists.
         */
        private val __UnifiedDiffStateNullableSerializer = UnifiedDiffState.nullable()
        private val __StringSerializer = FrameworkMarshallers.String
        private val __StringNullableSerializer = FrameworkMarshallers.String.nullable()
    }
    
    
    /**
     * These expose the properties only through their reactive interfaces; the backing Rd objects
     * stay private to this class.
     */
    val foldingSettings: IOptProperty<DiffFoldingSettings> get() = _foldingSettings
    val state: IProperty<UnifiedDiffState?> get() = _state
    /**
     * This runs after the first init block. Only content and the two properties are registered as
     * children; editorId, group, metadata and rightDocumentId are plain values and are not bound.
     */
    init {
        bindableChildren.add("content" to content)
        bindableChildren.add("foldingSettings" to _foldingSettings)
        bindableChildren.add("state" to _state)
    }
    /**
     * New viewers start with enabled set to true, controlId as an empty string, tooltip and state
     * as null, and foldingSettings, uniqueId, dataId, focusable and visible unset.
     */
    constructor(
        content: BeControl,
        editorId: TextControlId,
        group: ActionRegistrationModel?,
        metadata: DiffExtensionData?,
        rightDocumentId: RdDocumentId?
    ) : this(
        content,
        editorId,
        group,
        metadata,
        rightDocumentId,
        RdOptionalProperty<DiffFoldingSettings>(DiffFoldingSettings),
        RdProperty<UnifiedDiffState?>(null, __UnifiedDiffStateNullableSerializer),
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
     * Prints this class's fields first and the inherited BeControl properties after them, one per
     * line inside an indented block.
     */
    override fun print(printer: PrettyPrinter)  {
        printer.println("BeUnifiedDiffViewer (")
        printer.indent {
            print("content = "); content.print(printer); println()
            print("editorId = "); editorId.print(printer); println()
            print("group = "); group.print(printer); println()
            print("metadata = "); metadata.print(printer); println()
            print("rightDocumentId = "); rightDocumentId.print(printer); println()
            print("foldingSettings = "); _foldingSettings.print(printer); println()
            print("state = "); _state.print(printer); println()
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
     * content and every property are deep-cloned, but editorId, group, metadata and
     * rightDocumentId are passed as the same references, so the clone shares them. No withId call
     * is made here, so the clone does not take over this viewer's RdId.
     */
    override fun deepClone(): BeUnifiedDiffViewer   {
        return BeUnifiedDiffViewer(
            content.deepClonePolymorphic(),
            editorId,
            group,
            metadata,
            rightDocumentId,
            _foldingSettings.deepClonePolymorphic(),
            _state.deepClonePolymorphic(),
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
