/*
 * Moves a forwarded port's key over rd as an Int followed by a UUID, read back in that order. As a
 * data class it gets equality and hashing from both fields, while printing and toString use rd's
 * pretty printer.
 */
package com.jetbrains.codeWithMe.model

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.IMarshaller
import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.framework.readGuid
import com.jetbrains.rd.framework.writeGuid
import com.jetbrains.rd.util.string.IPrintable
import com.jetbrains.rd.util.string.PrettyPrinter
import com.jetbrains.rd.util.string.print
import java.util.UUID
import kotlin.reflect.KClass

/**
 * A forwarded port: the port number on the host and the id of the forwarding that holds it.
 */
data class RdPortId (
    val hostPortNumber: Int,
    val uuid: UUID
) : IPrintable {
    //companion
    
    companion object : IMarshaller<RdPortId> {
        override val _type: KClass<RdPortId> = RdPortId::class
        
        @Suppress("UNCHECKED_CAST")
        override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): RdPortId  {
            // The port number is read first and the GUID second, mirroring write; swapping either
            // side would misread the buffer.
            val hostPortNumber = buffer.readInt()
            val uuid = buffer.readGuid()
            return RdPortId(hostPortNumber, uuid)
        }
        
        override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: RdPortId)  {
            buffer.writeInt(value.hostPortNumber)
            buffer.writeGuid(value.uuid)
        }
    }
    //pretty print
    override fun print(printer: PrettyPrinter)  {
        printer.println("RdPortId (")
        printer.indent {
            // Each field is printed on its own indented line.
            print("hostPortNumber = "); hostPortNumber.print(printer); println()
            print("uuid = "); uuid.print(printer); println()
        }
        printer.print(")")
    }
    
    /**
     * Replaces the data class's own toString with the single-line pretty-printed form.
     */
    override fun toString() = PrettyPrinter().singleLine().also { print(it) }.toString()
}
