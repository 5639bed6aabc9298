/*
 * Holds an action id and its tooltip text as a bindable protocol object. Its marshaller writes the
 * object's RdId ahead of the two strings. Read then assigns that id back with withId, so the
 * receiving side gets the same id the sender had.
 */
package com.jetbrains.rd.ide.model

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.IMarshaller
import com.jetbrains.rd.framework.RdId
import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.framework.base.RdBindableBase
import com.jetbrains.rd.framework.base.withId
import com.jetbrains.rd.util.string.PrettyPrinter
import com.jetbrains.rd.util.string.print
import kotlin.reflect.KClass

class HoverTooltip (
    val actionId: String,
    val text: String
) : RdBindableBase() {
    
    companion object : IMarshaller<HoverTooltip> {
        @Suppress("UNCHECKED_CAST")
        override val _type: KClass<HoverTooltip> = HoverTooltip::class as KClass<HoverTooltip>
        override val id: RdId get() = RdId(-1557552873649351974)
    
        @Suppress("UNUSED_VARIABLE")
        override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): HoverTooltip  {
            // The id must be read first because the private write emits rdid before the strings.
            val _id = RdId.read(buffer)
            val actionId = buffer.readString()
            val text = buffer.readString()
            val res = HoverTooltip(actionId, text)
            res.withId(_id)
            return res
        }
        
        override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: HoverTooltip)  {
            value.write(ctx, buffer)
        }
    }
    private fun write(ctx: SerializationCtx, buffer: AbstractBuffer) {
        rdid.write(buffer)
        buffer.writeString(actionId)
        buffer.writeString(text)
    }
    override fun print(printer: PrettyPrinter)  {
        printer.println("HoverTooltip (")
        printer.indent {
            print("actionId = "); actionId.print(printer); println()
            print("text = "); text.print(printer); println()
        }
        printer.print(")")
    }
    /**
     * The copy takes both strings but never calls withId, so it does not carry this object's id.
     */
    override fun deepClone(): HoverTooltip   {
        return HoverTooltip(actionId, text)
    }
}
