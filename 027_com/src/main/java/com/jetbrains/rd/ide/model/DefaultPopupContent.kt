/*
 * Carries a popup's body as a protocol entity: a polymorphic control plus an optional initial
 * size. The entity's RdId goes first, then the control through the polymorphic serializers, then a
 * presence flag and the size. write emits the same order that read consumes. Because the control
 * is registered as a bindable child, it binds along with this popup content.
 */
package com.jetbrains.rd.ide.model

import com.jetbrains.ide.model.uiautomation.BeControl
import com.jetbrains.ide.model.uiautomation.BeControlSizeCustom
import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.IMarshaller
import com.jetbrains.rd.framework.RdId
import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.framework.base.deepClonePolymorphic
import com.jetbrains.rd.framework.base.withId
import com.jetbrains.rd.framework.writeNullable
import com.jetbrains.rd.util.string.PrettyPrinter
import com.jetbrains.rd.util.string.print
import kotlin.reflect.KClass

class DefaultPopupContent (
    val content: BeControl,
    val firstTimeSize: BeControlSizeCustom?
) : BePopupContent() {
    //companion
    
    companion object : IMarshaller<DefaultPopupContent> {
        override val _type: KClass<DefaultPopupContent> = DefaultPopupContent::class
        override val id: RdId get() = RdId(-7320317305231571973)
        
        @Suppress("UNCHECKED_CAST")
        override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): DefaultPopupContent  {
            val _id = RdId.read(buffer)
            val content = ctx.serializers.readPolymorphic<BeControl>(ctx, buffer, BeControl)
            val firstTimeSize  = if (buffer.readBoolean()) BeControlSizeCustom.read(ctx, buffer) else null
            val _result = DefaultPopupContent(content, firstTimeSize)
            // Restores the id read off the wire, so the rebuilt object keeps the identity the
            // sender gave it.
            _result.withId(_id)
            return _result
        }
        
        override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: DefaultPopupContent)  {
            value.write(ctx, buffer)
        }
        
        
    }
    //methods
    private fun write(ctx: SerializationCtx, buffer: AbstractBuffer)  {
        rdid.write(buffer)
        ctx.serializers.writePolymorphic(ctx, buffer, content)
        // writeNullable writes the flag that read checks with readBoolean before it calls
        // BeControlSizeCustom.read.
        buffer.writeNullable(firstTimeSize) { BeControlSizeCustom.write(ctx,buffer, it)  }
    }
    //initializer
    init {
        bindableChildren.add("content" to content)
    }
    //pretty print
    override fun print(printer: PrettyPrinter)  {
        printer.println("DefaultPopupContent (")
        printer.indent {
            print("content = "); content.print(printer); println()
            print("firstTimeSize = "); firstTimeSize.print(printer); println()
        }
        printer.print(")")
    }
    //deepClone
    override fun deepClone(): DefaultPopupContent   {
        // Only the control is cloned, and the clone gets the same firstTimeSize reference as the
        // original.
        return DefaultPopupContent(
            content.deepClonePolymorphic(),
            firstTimeSize
        )
    }
}
