/*
 * Describes an editable-text control whose popup holds a nested BeControl, with two optional
 * Boolean flags for the expanded and editable states, on top of every field inherited from
 * BeControlWithEditableText. The companion marshaller reads the id, then the inherited fields,
 * then this class's three fields, and the private write emits them in that same order, so the two
 * lists must change together. Both init blocks run on every construction, whether through read,
 * deepClone or the no-argument constructor, and register the three own properties as bindable
 * children. deepClone rebuilds the object from copies of every property.
 */
package com.jetbrains.ide.model.uiautomation

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.AbstractPolymorphic
import com.jetbrains.rd.framework.FrameworkMarshallers
import com.jetbrains.rd.framework.IMarshaller
import com.jetbrains.rd.framework.ISerializer
import com.jetbrains.rd.framework.RdId
import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.framework.UniversalMarshaller
import com.jetbrains.rd.framework.base.deepClonePolymorphic
import com.jetbrains.rd.framework.base.withId
import com.jetbrains.rd.framework.impl.RdOptionalProperty
import com.jetbrains.rd.framework.impl.RdProperty
import com.jetbrains.rd.framework.impl.RdSignal
import com.jetbrains.rd.framework.list
import com.jetbrains.rd.framework.nullable
import com.jetbrains.rd.util.reactive.IOptProperty
import com.jetbrains.rd.util.string.PrettyPrinter
import kotlin.reflect.KClass

/**
 * Editable text control with a popup that shows a custom [BeControl] ([popupContent]),
 * plus flags telling whether the popup is expanded and whether the text is editable.
 */
@Suppress("EXPERIMENTAL_API_USAGE")
class BeValueEditorWithCustomBeControlPopup private constructor(
    private val _isExpanded: RdOptionalProperty<Boolean>,
    private val _popupContent: RdOptionalProperty<BeControl>,
    private val _isEditable: RdOptionalProperty<Boolean>,
    _text: RdProperty<String>,
    textSettings: BeTextSettings,
    _placeholder: RdProperty<String>,
    _leftActions: RdOptionalProperty<List<BeAbstractButton>>,
    _rightActions: RdOptionalProperty<List<BeAbstractButton>>,
    _validationResult: RdOptionalProperty<ValidationResult>,
    _validationStyle: RdOptionalProperty<ValidationStyle>,
    _handledByParent: RdProperty<Boolean>,
    _revalidate: RdSignal<ValidationTrigger>,
    _enabled: RdProperty<Boolean>,
    _controlId: RdProperty<String>,
    _uniqueId: RdOptionalProperty<Int>,
    _dataId: RdOptionalProperty<Int>,
    _focusable: RdOptionalProperty<Boolean>,
    _tooltip: RdProperty<String?>,
    _focus: RdSignal<Unit>,
    _visible: RdOptionalProperty<ControlVisibility>
) : BeControlWithEditableText(_text, textSettings, _placeholder, _leftActions, _rightActions, _validationResult, _validationStyle,
                              _handledByParent, _revalidate, _enabled, _controlId, _uniqueId, _dataId, _focusable, _tooltip, _focus, _visible) {
    //companion
    
    companion object : IMarshaller<BeValueEditorWithCustomBeControlPopup> {
        /**
         * Kotlin class handled by this marshaller, paired with the constant id below.
         */
        override val _type: KClass<BeValueEditorWithCustomBeControlPopup> = BeValueEditorWithCustomBeControlPopup::class
        /**
         * The getter builds a new RdId from the same constant on every access rather than storing
         * one.
         */
        override val id: RdId get() = RdId(1262441404771598769)
        
        /**
         * Needed for the cast at the end of read, because withId returns a wider type than this
         * class.
         */
        @Suppress("UNCHECKED_CAST")
        override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): BeValueEditorWithCustomBeControlPopup  {
            // The id comes first, and the order of every read below must match the write calls
            // field for field, or each value would be decoded with the wrong serializer.
            val _id = RdId.read(buffer)
            val _text = RdProperty.read(ctx, buffer, __StringSerializer)
            // textSettings is a plain value rather than a reactive property, so it is read through
            // its own companion with no element serializer.
            val textSettings = BeTextSettings.read(ctx, buffer)
            val _placeholder = RdProperty.read(ctx, buffer, __StringSerializer)
            // Both action lists share one polymorphic list serializer, so each element can be any
            // BeAbstractButton subtype.
            val _leftActions = RdOptionalProperty.read(ctx, buffer, __BeAbstractButtonListSerializer)
            val _rightActions = RdOptionalProperty.read(ctx, buffer, __BeAbstractButtonListSerializer)
            val _validationResult = RdOptionalProperty.read(ctx, buffer, ValidationResult)
            val _validationStyle = RdOptionalProperty.read(ctx, buffer, ValidationStyle.marshaller)
            val _handledByParent = RdProperty.read(ctx, buffer, FrameworkMarshallers.Bool)
            val _revalidate = RdSignal.read(ctx, buffer, ValidationTrigger.marshaller)
            val _enabled = RdProperty.read(ctx, buffer, FrameworkMarshallers.Bool)
            val _controlId = RdProperty.read(ctx, buffer, __StringSerializer)
            val _uniqueId = RdOptionalProperty.read(ctx, buffer, FrameworkMarshallers.Int)
            val _dataId = RdOptionalProperty.read(ctx, buffer, FrameworkMarshallers.Int)
            val _focusable = RdOptionalProperty.read(ctx, buffer, FrameworkMarshallers.Bool)
            // Only the tooltip uses the nullable string serializer, so it can carry null while
            // controlId and placeholder cannot.
            val _tooltip = RdProperty.read(ctx, buffer, __StringNullableSerializer)
            val _focus = RdSignal.read(ctx, buffer, FrameworkMarshallers.Void)
            val _visible = RdOptionalProperty.read(ctx, buffer, ControlVisibility.marshaller)
            // This class's own fields come after all inherited ones, matching the last three write
            // calls.
            val _isExpanded = RdOptionalProperty.read(ctx, buffer, FrameworkMarshallers.Bool)
            // Polymorphic, so the popup can hold any BeControl subtype.
            val _popupContent = RdOptionalProperty.read(ctx, buffer, AbstractPolymorphic(BeControl))
            val _isEditable = RdOptionalProperty.read(ctx, buffer, FrameworkMarshallers.Bool)
            // The constructor takes the own fields first, then the inherited ones, which is a
            // different order from the buffer, so arguments are matched by name here. withId
            // attaches the id read first.
            return BeValueEditorWithCustomBeControlPopup(_isExpanded, _popupContent, _isEditable, _text, textSettings, _placeholder, _leftActions, _rightActions, _validationResult, _validationStyle, _handledByParent, _revalidate, _enabled, _controlId, _uniqueId, _dataId, _focusable, _tooltip, _focus, _visible).withId(_id) as BeValueEditorWithCustomBeControlPopup
        }
        
        
        /**
         * Delegates to the private instance write, which can see the backing properties.
         */
        override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: BeValueEditorWithCustomBeControlPopup)  {
            value.write(ctx, buffer)
        }
        
        /**
         * Shared by read, the no-argument constructor and the text, placeholder and controlId
         * fields.
         */
        private val __StringSerializer: UniversalMarshaller<String> = FrameworkMarshallers.String
        /**
         * Wraps the polymorphic BeAbstractButton serializer into a list serializer used for both
         * left and right actions.
         */
        private val __BeAbstractButtonListSerializer: ISerializer<List<BeAbstractButton>> = AbstractPolymorphic(BeAbstractButton).list()
        /**
         * Wraps the string marshaller so null is a valid value; used for the tooltip.
         */
        private val __StringNullableSerializer: ISerializer<String?> = FrameworkMarshallers.String.nullable()
    }
    //fields
    val isExpanded: IOptProperty<Boolean> get() = _isExpanded
    /**
     * The public getters return the backing properties typed as IOptProperty, so they may hold no
     * value until one is set.
     */
    val popupContent: IOptProperty<BeControl> get() = _popupContent
    val isEditable: IOptProperty<Boolean> get() = _isEditable
    //initializer
    init {
        // Set on the two Boolean flags, but not on _popupContent.
        _isExpanded.optimizeNested = true
        _isEditable.optimizeNested = true
    }
    
    init {
        // Each child is registered as a name and property pair, and the name matches the public
        // getter.
        bindableChildren.add("isExpanded" to _isExpanded)
        bindableChildren.add("popupContent" to _popupContent)
        bindableChildren.add("isEditable" to _isEditable)
    }
    
    //secondary constructor
    constructor(
    ) : this(
        RdOptionalProperty<Boolean>(FrameworkMarshallers.Bool),
        RdOptionalProperty<BeControl>(AbstractPolymorphic(BeControl)),
        RdOptionalProperty<Boolean>(FrameworkMarshallers.Bool),
        RdProperty<String>("", __StringSerializer),
        BeTextSettings(),
        RdProperty<String>("", __StringSerializer),
        RdOptionalProperty<List<BeAbstractButton>>(__BeAbstractButtonListSerializer),
        RdOptionalProperty<List<BeAbstractButton>>(__BeAbstractButtonListSerializer),
        RdOptionalProperty<ValidationResult>(ValidationResult),
        RdOptionalProperty<ValidationStyle>(ValidationStyle.marshaller),
        RdProperty<Boolean>(false, FrameworkMarshallers.Bool),
        RdSignal<ValidationTrigger>(ValidationTrigger.marshaller),
        RdProperty<Boolean>(true, FrameworkMarshallers.Bool),
        RdProperty<String>("", __StringSerializer),
        RdOptionalProperty<Int>(FrameworkMarshallers.Int),
        RdOptionalProperty<Int>(FrameworkMarshallers.Int),
        RdOptionalProperty<Boolean>(FrameworkMarshallers.Bool),
        RdProperty<String?>(null, __StringNullableSerializer),
        RdSignal<Unit>(FrameworkMarshallers.Void),
        RdOptionalProperty<ControlVisibility>(ControlVisibility.marshaller)
    )
    
    // inherited fields first, then this class's own fields
    private fun write(ctx: SerializationCtx, buffer: AbstractBuffer)  {
        // The id is written first so read can restore it with withId before any field is read.
        rdid.write(buffer)
        RdProperty.write(ctx, buffer, _text)
        // Written through the BeTextSettings companion, because it is a value rather than a
        // property.
        BeTextSettings.write(ctx, buffer, textSettings)
        RdProperty.write(ctx, buffer, _placeholder)
        RdOptionalProperty.write(ctx, buffer, _leftActions)
        RdOptionalProperty.write(ctx, buffer, _rightActions)
        RdOptionalProperty.write(ctx, buffer, _validationResult)
        RdOptionalProperty.write(ctx, buffer, _validationStyle)
        RdProperty.write(ctx, buffer, _handledByParent)
        RdSignal.write(ctx, buffer, _revalidate)
        RdProperty.write(ctx, buffer, _enabled)
        RdProperty.write(ctx, buffer, _controlId)
        RdOptionalProperty.write(ctx, buffer, _uniqueId)
        RdOptionalProperty.write(ctx, buffer, _dataId)
        RdOptionalProperty.write(ctx, buffer, _focusable)
        RdProperty.write(ctx, buffer, _tooltip)
        RdSignal.write(ctx, buffer, _focus)
        RdOptionalProperty.write(ctx, buffer, _visible)
        // The own fields go last, and their order must stay in step with the last three reads.
        RdOptionalProperty.write(ctx, buffer, _isExpanded)
        RdOptionalProperty.write(ctx, buffer, _popupContent)
        RdOptionalProperty.write(ctx, buffer, _isEditable)
    }
    
    //pretty print
    override fun print(printer: PrettyPrinter)  {
        // Printing lists the own fields first and then the inherited ones, which is not the order
        // used on the wire.
        printer.println("BeValueEditorWithCustomBeControlPopup (")
        // Each field is printed on its own indented line as the name, an equals sign and that
        // property's own print output.
        printer.indent {
            print("isExpanded = "); _isExpanded.print(printer); println()
            print("popupContent = "); _popupContent.print(printer); println()
            print("isEditable = "); _isEditable.print(printer); println()
            print("text = "); _text.print(printer); println()
            print("textSettings = "); textSettings.print(printer); println()
            print("placeholder = "); _placeholder.print(printer); println()
            print("leftActions = "); _leftActions.print(printer); println()
            print("rightActions = "); _rightActions.print(printer); println()
            print("validationResult = "); _validationResult.print(printer); println()
            print("validationStyle = "); _validationStyle.print(printer); println()
            print("handledByParent = "); _handledByParent.print(printer); println()
            print("revalidate = "); _revalidate.print(printer); println()
            print("enabled = "); _enabled.print(printer); println()
            print("controlId = "); _controlId.print(printer); println()
            print("uniqueId = "); _uniqueId.print(printer); println()
            print("dataId = "); _dataId.print(printer); println()
            print("focusable = "); _focusable.print(printer); println()
            print("tooltip = "); _tooltip.print(printer); println()
            print("focus = "); _focus.print(printer); println()
            print("visible = "); _visible.print(printer); println()
        }
        // The closing parenthesis is printed without a line break, so the caller decides what
        // follows.
        printer.print(")")
    }
    //deepClone
    override fun deepClone(): BeValueEditorWithCustomBeControlPopup   {
        // Passes a copy of each property in primary-constructor order, own fields first. Unlike
        // read, it does not call withId, so the clone does not take the id that read would attach.
        return BeValueEditorWithCustomBeControlPopup(
            _isExpanded.deepClonePolymorphic(),
            _popupContent.deepClonePolymorphic(),
            _isEditable.deepClonePolymorphic(),
            _text.deepClonePolymorphic(),
            textSettings.deepClonePolymorphic(),
            _placeholder.deepClonePolymorphic(),
            _leftActions.deepClonePolymorphic(),
            _rightActions.deepClonePolymorphic(),
            _validationResult.deepClonePolymorphic(),
            _validationStyle.deepClonePolymorphic(),
            _handledByParent.deepClonePolymorphic(),
            _revalidate.deepClonePolymorphic(),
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
