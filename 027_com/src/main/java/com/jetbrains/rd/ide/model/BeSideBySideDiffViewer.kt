/*
 * Models a side-by-side diff viewer as a control that can be serialized and kept in sync between
 * peers. It holds a content control, two editor ids with optional action groups, optional metadata
 * and four reactive properties: folding settings, line mapping, synchronized scrolling and active
 * side. These sit on top of the state inherited from BeControl. The companion reads fields in a
 * fixed order and builds the object through the private constructor, and writing goes through the
 * instance's private write in that same order. The public constructor creates fresh properties
 * with defaults, and deepClone copies the reactive parts.
 */
package com.jetbrains.rd.ide.model

import com.jetbrains.ide.model.uiautomation.BeControl
import com.jetbrains.ide.model.uiautomation.ControlVisibility
import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.FrameworkMarshallers
import com.jetbrains.rd.framework.IMarshaller
import com.jetbrains.rd.framework.RdId
import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.framework.nullable
import com.jetbrains.rd.framework.readNullable
import com.jetbrains.rd.framework.writeNullable
import com.jetbrains.rd.framework.base.deepClonePolymorphic
import com.jetbrains.rd.framework.base.withId
import com.jetbrains.rd.framework.impl.RdOptionalProperty
import com.jetbrains.rd.framework.impl.RdProperty
import com.jetbrains.rd.framework.impl.RdSignal
import com.jetbrains.rd.util.reactive.IOptProperty
import com.jetbrains.rd.util.reactive.IProperty
import com.jetbrains.rd.util.string.PrettyPrinter
import com.jetbrains.rd.util.string.print
import kotlin.reflect.KClass

/**
 * Takes already built reactive properties; only the companion's read, the public secondary
 * constructor and deepClone call it.
 */
class BeSideBySideDiffViewer private constructor(
    val content: BeControl,
    val editorId1: TextControlId,
    val group1: ActionRegistrationModel?,
    val editorId2: TextControlId,
    val group2: ActionRegistrationModel?,
    val metadata: DiffExtensionData?,
    private val _foldingSettings: RdOptionalProperty<DiffFoldingSettings>,
    private val _mapping: RdProperty<SideBySideDiffMapping?>,
    private val _synchronizedScrolling: RdOptionalProperty<Boolean>,
    private val _activeSide: RdOptionalProperty<DiffSide>,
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
)
{
    
    /**
     * The companion object itself is the marshaller, so `BeSideBySideDiffViewer` can be passed
     * wherever an `IMarshaller` for this type is expected.
     */
    companion object : IMarshaller<BeSideBySideDiffViewer> {
        override val _type: KClass<BeSideBySideDiffViewer> = BeSideBySideDiffViewer::class
        /**
         * Fixed type id used to tag this type on the wire; both peers must use the same value to
         * recognise it.
         */
        override val id: RdId = RdId(4224995266864979890L)
        
        /**
         * The read order must match write field for field; any reordering or insertion on one side
         * only shifts every later read onto the wrong bytes.
         */
        override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): BeSideBySideDiffViewer  {
            // base control state comes first on the wire, then the viewer's own fields
            val _id = RdId.read(buffer)
            val _enabled = RdProperty.read(ctx, buffer, FrameworkMarshallers.Bool)
            val _controlId = RdProperty.read(ctx, buffer, __StringSerializer)
            val _uniqueId = RdOptionalProperty.read(ctx, buffer, FrameworkMarshallers.Int)
            val _dataId = RdOptionalProperty.read(ctx, buffer, FrameworkMarshallers.Int)
            val _focusable = RdOptionalProperty.read(ctx, buffer, FrameworkMarshallers.Bool)
            val _tooltip = RdProperty.read(ctx, buffer, __StringNullableSerializer)
            val _focus = RdSignal.read(ctx, buffer, FrameworkMarshallers.Void)
            val _visible = RdOptionalProperty.read(ctx, buffer, ControlVisibility.marshaller)
            // Read polymorphically, so the concrete BeControl subtype recorded by the writer is
            // recreated, not just the base type.
            val content = ctx.serializers.readPolymorphic<BeControl>(ctx, buffer, BeControl)
            val editorId1 = ctx.serializers.readPolymorphic<TextControlId>(ctx, buffer, TextControlId)
            // readNullable yields null when the writer marked the group as absent, and otherwise
            // reads the polymorphic value.
            val group1 = buffer.readNullable { ctx.serializers.readPolymorphic<ActionRegistrationModel>(ctx, buffer, ActionRegistrationModel) }
            val editorId2 = ctx.serializers.readPolymorphic<TextControlId>(ctx, buffer, TextControlId)
            val group2 = buffer.readNullable { ctx.serializers.readPolymorphic<ActionRegistrationModel>(ctx, buffer, ActionRegistrationModel) }
            // Metadata is read with DiffExtensionData's own reader, not polymorphically, so no
            // subtype information is expected here.
            val metadata = buffer.readNullable { DiffExtensionData.read(ctx, buffer) }
            val _foldingSettings = RdOptionalProperty.read(ctx, buffer, DiffFoldingSettings)
            // The mapping property always holds a value, and that value may be null, hence the
            // nullable serializer; the optional properties around it may instead hold no value at
            // all.
            val _mapping = RdProperty.read(ctx, buffer, __SideBySideDiffMappingNullableSerializer)
            val _synchronizedScrolling = RdOptionalProperty.read(ctx, buffer, FrameworkMarshallers.Bool)
            val _activeSide = RdOptionalProperty.read(ctx, buffer, DiffSide.marshaller)
            // withId gives the rebuilt object the id read first, so it matches the peer's
            // instance.
            return BeSideBySideDiffViewer(
                content,
                editorId1,
                group1,
                editorId2,
                group2,
                metadata,
                _foldingSettings,
                _mapping,
                _synchronizedScrolling,
                _activeSide,
                _enabled,
                _controlId,
                _uniqueId,
                _dataId,
                _focusable,
                _tooltip,
                _focus,
                _visible
            ).withId(_id)
        }
        
        /**
         * Delegates to the instance method, which can reach the private property fields.
         */
        override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: BeSideBySideDiffViewer)  {
            value.write(ctx, buffer)
        }
        
        
        /**
         * Shared by read and the secondary constructor so both use the same serializer instances.
         */
        private val __SideBySideDiffMappingNullableSerializer = SideBySideDiffMapping.nullable()
        private val __StringSerializer = FrameworkMarshallers.String
        private val __StringNullableSerializer = FrameworkMarshallers.String.nullable()
    }
    //fields
    val foldingSettings: IOptProperty<DiffFoldingSettings> get() = _foldingSettings
    /**
     * Typed as IProperty rather than IOptProperty because the mapping starts at null instead of
     * being unset.
     */
    val mapping: IProperty<SideBySideDiffMapping?> get() = _mapping
    val synchronizedScrolling: IOptProperty<Boolean> get() = _synchronizedScrolling
    val activeSide: IOptProperty<DiffSide> get() = _activeSide
    //initializer
    init {
        // Set in the first init block, so all four properties are already configured when the next
        // block registers them.
        _foldingSettings.optimizeNested = true
        _mapping.optimizeNested = true
        _synchronizedScrolling.optimizeNested = true
        _activeSide.optimizeNested = true
    }
    
    init {
        // Only content and the four viewer properties are registered here; editor ids, groups and
        // metadata are plain values and take no part in binding.
        bindableChildren.add("content" to content)
        bindableChildren.add("foldingSettings" to _foldingSettings)
        bindableChildren.add("mapping" to _mapping)
        bindableChildren.add("synchronizedScrolling" to _synchronizedScrolling)
        bindableChildren.add("activeSide" to _activeSide)
    }
    
    //secondary constructor
    constructor(
        content: BeControl,
        editorId1: TextControlId,
        group1: ActionRegistrationModel?,
        editorId2: TextControlId,
        group2: ActionRegistrationModel?,
        metadata: DiffExtensionData?
    ) : this(
        content,
        editorId1,
        group1,
        editorId2,
        group2,
        metadata,
        RdOptionalProperty<DiffFoldingSettings>(DiffFoldingSettings),
        RdProperty<SideBySideDiffMapping?>(null, __SideBySideDiffMappingNullableSerializer),
        RdOptionalProperty<Boolean>(FrameworkMarshallers.Bool),
        RdOptionalProperty<DiffSide>(DiffSide.marshaller),
        RdProperty<Boolean>(true, FrameworkMarshallers.Bool),
        RdProperty<String>("", __StringSerializer),
        RdOptionalProperty<Int>(FrameworkMarshallers.Int),
        RdOptionalProperty<Int>(FrameworkMarshallers.Int),
        RdOptionalProperty<Boolean>(FrameworkMarshallers.Bool),
        RdProperty<String?>(null, __StringNullableSerializer),
        RdSignal<Unit>(FrameworkMarshallers.Void),
        RdOptionalProperty<ControlVisibility>(ControlVisibility.marshaller)
    )
    
    //write
    private fun write(ctx: SerializationCtx, buffer: AbstractBuffer)  {
        // The id goes first because read takes it first and applies it with withId after the
        // object is built.
        rdid.write(buffer)
        RdProperty.write(ctx, buffer, _enabled)
        RdProperty.write(ctx, buffer, _controlId)
        RdOptionalProperty.write(ctx, buffer, _uniqueId)
        RdOptionalProperty.write(ctx, buffer, _dataId)
        RdOptionalProperty.write(ctx, buffer, _focusable)
        RdProperty.write(ctx, buffer, _tooltip)
        RdSignal.write(ctx, buffer, _focus)
        RdOptionalProperty.write(ctx, buffer, _visible)
        // Writes type information with the value, which read relies on to pick the right subtype.
        ctx.serializers.writePolymorphic(ctx, buffer, content)
        ctx.serializers.writePolymorphic(ctx, buffer, editorId1)
        // A null group is written as an absence marker only, and the lambda runs just for a
        // non-null value.
        buffer.writeNullable(group1) { ctx.serializers.writePolymorphic(ctx, buffer, it) }
        ctx.serializers.writePolymorphic(ctx, buffer, editorId2)
        buffer.writeNullable(group2) { ctx.serializers.writePolymorphic(ctx, buffer, it) }
        // Mirrors the non-polymorphic read of metadata; switching only one side to polymorphic
        // would break the stream.
        buffer.writeNullable(metadata) { DiffExtensionData.write(ctx, buffer, it) }
        // These four writes follow the same order as the reads of folding settings, mapping,
        // scrolling and active side.
        RdOptionalProperty.write(ctx, buffer, _foldingSettings)
        RdProperty.write(ctx, buffer, _mapping)
        RdOptionalProperty.write(ctx, buffer, _synchronizedScrolling)
        RdOptionalProperty.write(ctx, buffer, _activeSide)
    }
    
    //pretty print
    override fun print(printer: PrettyPrinter)  {
        // The printed order puts the viewer's fields before the base control's, unlike the wire
        // order; it affects only the text output.
        printer.println("BeSideBySideDiffViewer (")
        printer.indent {
            print("content = "); content.print(printer); println()
            print("editorId1 = "); editorId1.print(printer); println()
            print("group1 = "); group1.print(printer); println()
            print("editorId2 = "); editorId2.print(printer); println()
            print("group2 = "); group2.print(printer); println()
            print("metadata = "); metadata.print(printer); println()
            print("foldingSettings = "); _foldingSettings.print(printer); println()
            print("mapping = "); _mapping.print(printer); println()
            print("synchronizedScrolling = "); _synchronizedScrolling.print(printer); println()
            print("activeSide = "); _activeSide.print(printer); println()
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
    //deepClone
    override fun deepClone(): BeSideBySideDiffViewer   {
        // Content and every reactive property are cloned, while the editor ids, groups and
        // metadata are passed as the same references, so the clone shares those objects; no withId
        // call is made, so the clone does not take this instance's id.
        return BeSideBySideDiffViewer(
            content.deepClonePolymorphic(),
            editorId1,
            group1,
            editorId2,
            group2,
            metadata,
            _foldingSettings.deepClonePolymorphic(),
            _mapping.deepClonePolymorphic(),
            _synchronizedScrolling.deepClonePolymorphic(),
            _activeSide.deepClonePolymorphic(),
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
