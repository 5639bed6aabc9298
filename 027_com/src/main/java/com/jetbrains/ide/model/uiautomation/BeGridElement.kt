/*
 * Wraps a control together with a size and an alignment as a bindable protocol node. The companion
 * marshaller writes the node's id first, then the polymorphic content, size and alignment. Read
 * consumes them in that same order and attaches the id after construction. The init block
 * registers the content as a bindable child, so binding this element also reaches its content.
 * deepClone copies the content polymorphically and passes the same size and alignment values to
 * the new element.
 */
package com.jetbrains.ide.model.uiautomation

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.IMarshaller
import com.jetbrains.rd.framework.RdId
import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.framework.base.RdBindableBase
import com.jetbrains.rd.framework.base.deepClonePolymorphic
import com.jetbrains.rd.framework.base.withId
import com.jetbrains.rd.framework.readEnum
import com.jetbrains.rd.framework.writeEnum
import com.jetbrains.rd.util.string.PrettyPrinter
import com.jetbrains.rd.util.string.print
import kotlin.reflect.KClass

/**
 * alignment defaults to Stretch only for direct construction; read always passes the deserialized
 * value.
 */
class BeGridElement (
    val content: BeControl,
    val size: BeUnitSize,
    val alignment: BeAlignment = BeAlignment.Stretch
) : RdBindableBase() {
    
    companion object : IMarshaller<BeGridElement> {
        override val _type: KClass<BeGridElement> = BeGridElement::class
        override val id: RdId get() = RdId(2037845578718157632)
        
        @Suppress("UNCHECKED_CAST")
        override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): BeGridElement  {
            // The id comes first because write emits rdid first. It is applied through withId only
            // after the element exists.
            val _id = RdId.read(buffer)
            // The concrete control subtype is resolved by the serializer registry from the stream
            // and then cast to BeControl.
            val content = ctx.serializers.readPolymorphic(ctx, buffer, BeControl.Companion) as BeControl
            val size = BeUnitSize.read(ctx, buffer)
            val alignment = buffer.readEnum<BeAlignment>()
            val _res = BeGridElement(content, size, alignment)
            _res.withId(_id)
            return _res
        }
        
        override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: BeGridElement)  {
            value.rdid.write(buffer)
            ctx.serializers.writePolymorphic(ctx, buffer, value.content)
            BeUnitSize.write(ctx, buffer, value.size)
            buffer.writeEnum(value.alignment)
        }
    }
    //pretty print
    override fun print(printer: PrettyPrinter) {
        printer.println("BeGridElement (")
        printer.indent {
            print("content = "); content.print(printer); println()
            print("size = "); size.print(printer); println()
            print("alignment = "); alignment.print(printer); println()
        }
        printer.print(")")
    }
    //deepClone
    override fun deepClone(): BeGridElement   {
        // Only content goes through deepClonePolymorphic. size and alignment are passed as the
        // same values, so the clone receives a new, unbound control tree.
        return BeGridElement(
            content.deepClonePolymorphic(),
            size,
            alignment
        )
    }
    init {
        // Adding content under the name "content" makes it a bindable child of this element.
        bindableChildren.add("content" to content)
    }
}
