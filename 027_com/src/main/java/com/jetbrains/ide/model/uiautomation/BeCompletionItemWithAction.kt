/*
 * Defines a completion element that carries a left icon and left text, a reactive right icon and
 * right text, and an insertText signal for sending strings. The companion marshaller rebuilds an
 * instance from a buffer in a fixed field order: id, nullable left icon, polymorphic left text,
 * right-icon property, right-text optional property, then the signal. The private write method
 * emits the same order, so the two must change together. The public constructor creates fresh
 * reactive members with the right icon null and the right text unset. The private constructor
 * takes existing members and is used by read and deepClone.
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
import com.jetbrains.rd.framework.nullable
import com.jetbrains.rd.framework.readNullable
import com.jetbrains.rd.framework.writeNullable
import com.jetbrains.rd.framework.base.deepClonePolymorphic
import com.jetbrains.rd.framework.base.withId
import com.jetbrains.rd.framework.impl.RdOptionalProperty
import com.jetbrains.rd.framework.impl.RdProperty
import com.jetbrains.rd.framework.impl.RdSignal
import com.jetbrains.rd.ide.model.IconModel
import com.jetbrains.rd.util.reactive.ISignal
import com.jetbrains.rd.util.string.PrettyPrinter
import com.jetbrains.rd.util.string.print
import kotlin.reflect.KClass

/**
 * #### Original declaration
 * ```kotlin
 * class BeCompletionItemWithAction : BeCompletionElement
 * ```
 */
class BeCompletionItemWithAction private constructor(
    private val _insertText: RdSignal<String>,
    leftIcon: IconModel?,
    leftText: BeAbstractText,
    _rightIcon: RdProperty<IconModel?>,
    _rightText: RdOptionalProperty<BeRichText>
) : BeCompletionElement(leftIcon,leftText,_rightIcon,_rightText)
{
    //companion
    
    companion object : IMarshaller<BeCompletionItemWithAction> {
        @Suppress("UNCHECKED_CAST")
        override val _type: KClass<BeCompletionItemWithAction> = BeCompletionItemWithAction::class as KClass<BeCompletionItemWithAction>

        /**
         * Type id that polymorphic serializers use to tell this class apart; both ends of the
         * connection must use the same value.
         */
        override val id: RdId get() = RdId(-4291652758103409951)
        private val __StringSerializer: UniversalMarshaller<String> = FrameworkMarshallers.String
        @Suppress("UNCHECKED_CAST")
        private val __IconModelNullableSerializer = (AbstractPolymorphic(IconModel) as ISerializer<IconModel>).nullable()

        override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): BeCompletionItemWithAction  {
            val _id =   RdId.read(buffer)
            // readNullable reads a presence marker first and yields null when the icon was absent,
            // mirroring the writeNullable call in write.
            val leftIcon = buffer.readNullable { ctx.serializers.readPolymorphic(ctx, buffer, IconModel) }
            val leftText = ctx.serializers.readPolymorphic(ctx, buffer, BeAbstractText) as BeAbstractText
            val _rightIcon = RdProperty.read(ctx, buffer, __IconModelNullableSerializer)
            val _rightText = RdOptionalProperty.read(ctx, buffer, BeRichText)
            // The signal is read last, after the inherited fields, although it is the first
            // constructor argument; this matches its position in write.
            val _insertText = RdSignal.read(ctx, buffer, __StringSerializer)
            
            val res = BeCompletionItemWithAction(_insertText,leftIcon,leftText,_rightIcon,_rightText)
            // Reusing the id read from the buffer gives the rebuilt element the same identity as
            // the one that was written.
            res.withId(_id)
            return res
        }
        
        override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: BeCompletionItemWithAction)  {
            // Delegates to the instance method, which can reach the private signal.
            value.write(ctx, buffer)
        }
    }
    
    //fields
    val insertText: ISignal<String> get() = _insertText
    //methods
    private fun write(ctx: SerializationCtx, buffer: AbstractBuffer)  {
        // The id goes first so that read can take it before any field.
        rdid.write(buffer)
        buffer.writeNullable(leftIcon) { ctx.serializers.writePolymorphic(ctx, buffer, it) }
        ctx.serializers.writePolymorphic(ctx, buffer, leftText)
        RdProperty.write(ctx, buffer, _rightIcon)
        RdOptionalProperty.write(ctx, buffer, _rightText)
        RdSignal.write(ctx, buffer, _insertText)
    }
    //initializer
    init {
        // Registering the signal under the name insertText puts it into binding alongside this
        // element; left out, it would not be bound with it.
        bindableChildren.add("insertText" to _insertText)
    }
    
    //secondary constructor
    constructor(
        leftIcon: IconModel?,
        leftText: BeAbstractText
    ) : this(
        RdSignal<String>(__StringSerializer),
        leftIcon,
        leftText,
        RdProperty<IconModel?>(null, __IconModelNullableSerializer),
        RdOptionalProperty<BeRichText>(BeRichText)
    )
    
    //pretty print
    override fun print(printer: PrettyPrinter)  {
        printer.println("BeCompletionItemWithAction (")
        printer.indent {
            // This class's own signal is printed first, followed by the inherited fields in the
            // order in which they are serialized.
            print("insertText = "); _insertText.print(printer); println()
            print("leftIcon = "); leftIcon.print(printer); println()
            print("leftText = "); leftText.print(printer); println()
            print("rightIcon = "); _rightIcon.print(printer); println()
            print("rightText = "); _rightText.print(printer); println()
        }
        printer.print(")")
    }
    //deepClone
    override fun deepClone(): BeCompletionItemWithAction   {
        // leftIcon is passed by reference while the other members are deep-cloned; there is no
        // withId call here, so the clone does not take the original's id.
        return BeCompletionItemWithAction(_insertText.deepClonePolymorphic(), leftIcon, leftText.deepClonePolymorphic(), _rightIcon.deepClonePolymorphic(), _rightText.deepClonePolymorphic())
    }
}
