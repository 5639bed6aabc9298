/*
 * Defines a completion element with only display data: a left icon and left text, a reactive right
 * icon and right text, and no signal. The companion marshaller reads the id, nullable left icon,
 * polymorphic left text, right-icon property and right-text optional property in that order. The
 * private write method emits the same sequence, so the two must change together. The public
 * constructor starts the right icon at null with the right text unset, while read and deepClone go
 * through the private constructor with existing members.
 */
package com.jetbrains.ide.model.uiautomation

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.AbstractPolymorphic
import com.jetbrains.rd.framework.IMarshaller
import com.jetbrains.rd.framework.ISerializer
import com.jetbrains.rd.framework.RdId
import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.framework.nullable
import com.jetbrains.rd.framework.readNullable
import com.jetbrains.rd.framework.writeNullable
import com.jetbrains.rd.framework.base.deepClonePolymorphic
import com.jetbrains.rd.framework.base.withId
import com.jetbrains.rd.framework.impl.RdOptionalProperty
import com.jetbrains.rd.framework.impl.RdProperty
import com.jetbrains.rd.ide.model.IconModel
import com.jetbrains.rd.util.string.PrettyPrinter
import com.jetbrains.rd.util.string.print
import kotlin.reflect.KClass

/**
 * #### Original declaration
 * ```kotlin
 * class BeCompletionNoActionItem : BeCompletionElement
 * ```
 */
class BeCompletionNoActionItem private constructor(
    leftIcon: IconModel?,
    leftText: BeAbstractText,
    _rightIcon: RdProperty<IconModel?>,
    _rightText: RdOptionalProperty<BeRichText>
) : BeCompletionElement(leftIcon,leftText,_rightIcon,_rightText)
{
    //companion
    
    companion object : IMarshaller<BeCompletionNoActionItem> {
        @Suppress("UNCHECKED_CAST")
        override val _type: KClass<BeCompletionNoActionItem> = BeCompletionNoActionItem::class as KClass<BeCompletionNoActionItem>

        /**
         * Type id that polymorphic serializers use to pick this class; it has to differ from the
         * ids of the other completion element types.
         */
        override val id: RdId get() = RdId(-247193035821429668)
        @Suppress("UNCHECKED_CAST")
        private val __IconModelNullableSerializer = (AbstractPolymorphic(IconModel) as ISerializer<IconModel>).nullable()

        override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): BeCompletionNoActionItem  {
            val _id =   RdId.read(buffer)
            // A presence marker comes first, so a missing left icon reads back as null, matching
            // writeNullable in write.
            val leftIcon = buffer.readNullable { ctx.serializers.readPolymorphic(ctx, buffer, IconModel) }
            val leftText = ctx.serializers.readPolymorphic(ctx, buffer, BeAbstractText) as BeAbstractText
            val _rightIcon = RdProperty.read(ctx, buffer, __IconModelNullableSerializer)
            val _rightText = RdOptionalProperty.read(ctx, buffer, BeRichText)
            
            // Unlike the element with an action, there is no signal to read, so construction
            // follows right after the right text.
            val res = BeCompletionNoActionItem(leftIcon,leftText,_rightIcon,_rightText)
            // The element keeps the id it was written with, so both sides refer to the same
            // object.
            res.withId(_id)
            return res
        }
        
        override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: BeCompletionNoActionItem)  {
            // Delegates to the instance write, which reads the inherited members directly.
            value.write(ctx, buffer)
        }
    }
    
    //methods
    private fun write(ctx: SerializationCtx, buffer: AbstractBuffer)  {
        // The id is written first because read takes it before any field.
        rdid.write(buffer)
        buffer.writeNullable(leftIcon) { ctx.serializers.writePolymorphic(ctx, buffer, it) }
        ctx.serializers.writePolymorphic(ctx, buffer, leftText)
        RdProperty.write(ctx, buffer, _rightIcon)
        RdOptionalProperty.write(ctx, buffer, _rightText)
    }
    //secondary constructor
    constructor(
        leftIcon: IconModel?,
        leftText: BeAbstractText
    ) : this(
        leftIcon,
        leftText,
        RdProperty<IconModel?>(null, __IconModelNullableSerializer),
        RdOptionalProperty<BeRichText>(BeRichText)
    )
    
    //pretty print
    override fun print(printer: PrettyPrinter)  {
        printer.println("BeCompletionNoActionItem (")
        printer.indent {
            print("leftIcon = "); leftIcon.print(printer); println()
            print("leftText = "); leftText.print(printer); println()
            print("rightIcon = "); _rightIcon.print(printer); println()
            print("rightText = "); _rightText.print(printer); println()
        }
        printer.print(")")
    }
    //deepClone
    override fun deepClone(): BeCompletionNoActionItem   {
        // leftIcon is shared by reference while the text and the reactive members are deep-cloned;
        // without a withId call, the clone carries no id of its own.
        return BeCompletionNoActionItem(leftIcon, leftText.deepClonePolymorphic(), _rightIcon.deepClonePolymorphic(), _rightText.deepClonePolymorphic())
    }
}
