/*
 * Describes one code vision provider as an rd model that is sent between two protocol peers. The
 * display name, ordering constraints, anchor, group id and click-info flag are plain values
 * written once, while the enabled flag, the two click signals and the popup are reactive members
 * registered as bindable children, so they come alive when the model is bound. The companion
 * marshaller writes and reads every field in one fixed order, starting with the rd id, and both
 * methods must change together. Callers build instances through the public constructor, which
 * creates fresh reactive members; read and deepClone pass existing ones to the private
 * constructor.
 */
package com.jetbrains.rd.ide.model

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.FrameworkMarshallers
import com.jetbrains.rd.framework.IMarshaller
import com.jetbrains.rd.framework.RdId
import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.framework.readBool
import com.jetbrains.rd.framework.readEnum
import com.jetbrains.rd.framework.readList
import com.jetbrains.rd.framework.writeBool
import com.jetbrains.rd.framework.writeEnum
import com.jetbrains.rd.framework.writeList
import com.jetbrains.rd.framework.base.RdBindableBase
import com.jetbrains.rd.framework.base.deepClonePolymorphic
import com.jetbrains.rd.framework.base.withId
import com.jetbrains.rd.framework.impl.RdOptionalProperty
import com.jetbrains.rd.framework.impl.RdSignal
import com.jetbrains.rd.util.reactive.IOptProperty
import com.jetbrains.rd.util.reactive.ISignal
import com.jetbrains.rd.util.string.PrettyPrinter
import com.jetbrains.rd.util.string.print
import kotlin.reflect.KClass

class CodeVisionProviderModel private constructor(
    val displayName: String,
    val orderingConstraints: List<CodeVisionRelativeOrdering>,
    val anchor: CodeVisionAnchorKind,
    val groupId: String,
    private val _isEnabled: RdOptionalProperty<Boolean>,
    val useClickInfoEvents: Boolean = false,
    private val _clicked: RdSignal<CodeVisionProviderClickedArguments>,
    private val _extraActionClicked: RdSignal<CodeVisionExtraActionClickedArguments>,
    private val _popup: RdOptionalProperty<CodeVisionPopupModel>
) : RdBindableBase() {
    //companion
    
    companion object : IMarshaller<CodeVisionProviderModel> {
        override val _type: KClass<CodeVisionProviderModel> = CodeVisionProviderModel::class
        /**
         * The serializers look this marshaller up by this fixed type id, so changing it stops the
         * two peers from recognising the type.
         */
        override val id: RdId get() = RdId(7914095079935599600)
        
        @Suppress("UNCHECKED_CAST")
        override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): CodeVisionProviderModel  {
            // The rd id is read first because write puts it first, and it is attached with withId
            // only after construction so the instance carries the sender's id.
            val _id = RdId.read(buffer)
            val displayName = buffer.readString()
            // readList reads a count and then that many elements; each element is read
            // polymorphically so the concrete ordering subclass, After or Before, is rebuilt from
            // the type id stored with it.
            val orderingConstraints = buffer.readList { ctx.serializers.readPolymorphic<CodeVisionRelativeOrdering>(ctx, buffer, CodeVisionRelativeOrdering) }
            val anchor = buffer.readEnum<CodeVisionAnchorKind>()
            val groupId = buffer.readString()
            // Each reactive member is read with the marshaller for its own value type: Bool for
            // isEnabled and the argument or popup model companions for the rest.
            val _isEnabled = RdOptionalProperty.read(ctx, buffer, FrameworkMarshallers.Bool)
            val useClickInfoEvents = buffer.readBool()
            val _clicked = RdSignal.read(ctx, buffer, CodeVisionProviderClickedArguments)
            val _extraActionClicked = RdSignal.read(ctx, buffer, CodeVisionExtraActionClickedArguments)
            val _popup = RdOptionalProperty.read(ctx, buffer, CodeVisionPopupModel)
            // The private constructor is used so the deserialized reactive members are kept
            // instead of being replaced by new empty ones.
            return CodeVisionProviderModel(displayName, orderingConstraints, anchor, groupId, _isEnabled, useClickInfoEvents, _clicked, _extraActionClicked, _popup).withId(_id)
        }
        
        override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: CodeVisionProviderModel)  {
            value.rdid.write(buffer)
            buffer.writeString(value.displayName)
            // writePolymorphic stores each element's type id next to its data, and the
            // readPolymorphic call in read depends on that.
            buffer.writeList(value.orderingConstraints) { v -> ctx.serializers.writePolymorphic(ctx, buffer, v)  }
            buffer.writeEnum(value.anchor)
            buffer.writeString(value.groupId)
            // From here on the order matches read exactly; swapping two writes would make the peer
            // read a signal where it expects a Boolean.
            RdOptionalProperty.write(ctx, buffer, value._isEnabled)
            buffer.writeBool(value.useClickInfoEvents)
            RdSignal.write(ctx, buffer, value._clicked)
            RdSignal.write(ctx, buffer, value._extraActionClicked)
            RdOptionalProperty.write(ctx, buffer, value._popup)
        }
        
        
    }
    //fields
    val isEnabled: IOptProperty<Boolean> get() = _isEnabled
    /**
     * These getters expose the interface types rather than the RdSignal and RdOptionalProperty
     * instances behind them.
     */
    val clicked: ISignal<CodeVisionProviderClickedArguments> get() = _clicked
    val extraActionClicked: ISignal<CodeVisionExtraActionClickedArguments> get() = _extraActionClicked
    val popup: IOptProperty<CodeVisionPopupModel> get() = _popup
    //initializer
    init {
        // This flag is set only on the Boolean property, whose value is a plain flag; the popup
        // property, which holds a model type, keeps its default.
        _isEnabled.optimizeNested = true
    }
    
    init {
        // Only the four reactive members are registered, under these names, so binding the parent
        // also binds each of them; the plain fields are not children.
        bindableChildren.add("isEnabled" to _isEnabled)
        bindableChildren.add("clicked" to _clicked)
        bindableChildren.add("extraActionClicked" to _extraActionClicked)
        bindableChildren.add("popup" to _popup)
    }
    
    //secondary constructor
    constructor(
        displayName: String,
        orderingConstraints: List<CodeVisionRelativeOrdering>,
        anchor: CodeVisionAnchorKind,
        groupId: String,
        useClickInfoEvents: Boolean = false
    ) : this(
        displayName,
        orderingConstraints,
        anchor,
        groupId,
        RdOptionalProperty(FrameworkMarshallers.Bool),
        useClickInfoEvents,
        RdSignal(CodeVisionProviderClickedArguments),
        RdSignal(CodeVisionExtraActionClickedArguments),
        RdOptionalProperty(CodeVisionPopupModel))
    
    //pretty print
    override fun print(printer: PrettyPrinter)  {
        // Fields print in declaration order, and reactive members print through their own print
        // rather than a raw value.
        printer.println("CodeVisionProviderModel (")
        printer.indent {
            print("displayName = "); displayName.print(printer); println()
            print("orderingConstraints = "); orderingConstraints.print(printer); println()
            print("anchor = "); anchor.print(printer); println()
            print("groupId = "); groupId.print(printer); println()
            print("isEnabled = "); _isEnabled.print(printer); println()
            print("useClickInfoEvents = "); useClickInfoEvents.print(printer); println()
            print("clicked = "); _clicked.print(printer); println()
            print("extraActionClicked = "); _extraActionClicked.print(printer); println()
            print("popup = "); _popup.print(printer); println()
        }
        printer.print(")")
    }
    //deepClone
    override fun deepClone(): CodeVisionProviderModel   {
        // The plain fields are passed by reference, so the clone shares the same
        // orderingConstraints list, while each reactive member is deep-cloned; no rd id is copied
        // here.
        return CodeVisionProviderModel(
            displayName,
            orderingConstraints,
            anchor,
            groupId,
            _isEnabled.deepClonePolymorphic(),
            useClickInfoEvents,
            _clicked.deepClonePolymorphic(),
            _extraActionClicked.deepClonePolymorphic(),
            _popup.deepClonePolymorphic()
        )
    }
}
