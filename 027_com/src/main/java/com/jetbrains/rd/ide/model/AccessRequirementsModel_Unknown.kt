/*
 * Keeps an AccessRequirementsModel value as nothing more than its unknownId and the raw bytes of
 * its body, so it can be written back out without being decoded. The companion's read always
 * throws, so instances have to be built elsewhere, by whatever code already holds the id and the
 * bytes. write copies unknownBytes straight to the buffer, with no id or length in front of them.
 * Equality and hashing look only at the class.
 */
package com.jetbrains.rd.ide.model

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.IMarshaller
import com.jetbrains.rd.framework.IUnknownInstance
import com.jetbrains.rd.framework.RdId
import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.util.string.PrettyPrinter
import com.jetbrains.rd.util.string.print
import kotlin.reflect.KClass

class AccessRequirementsModel_Unknown (
    override val unknownId: RdId,
    val unknownBytes: ByteArray
) : AccessRequirementsModel(), IUnknownInstance {
    //companion
    
    companion object : IMarshaller<AccessRequirementsModel_Unknown> {
        override val _type: KClass<AccessRequirementsModel_Unknown> = AccessRequirementsModel_Unknown::class
        
        /**
         * Always fails, because this marshaller has no way to learn the unknownId or the byte
         * count that the constructor needs.
         */
        override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): AccessRequirementsModel_Unknown  {
            throw NotImplementedError("Unknown instances should not be read via serializer")
        }
        
        override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: AccessRequirementsModel_Unknown)  {
            buffer.writeByteArrayRaw(value.unknownBytes)
        }
    }
    //equals trait
    override fun equals(other: Any?): Boolean  {
        if (this === other) return true
        if (other == null || other::class != this::class) return false
        
        other as AccessRequirementsModel_Unknown
        
        // Reached for any other instance of this exact class, whatever its unknownId and
        // unknownBytes hold.
        return true
    }
    //hash code trait
    override fun hashCode(): Int  {
        var __r = 0
        // A constant 0 keeps hashCode in line with equals, which treats all instances of the class
        // as equal.
        return __r
    }
    //pretty print
    override fun print(printer: PrettyPrinter)  {
        printer.println("AccessRequirementsModel_Unknown (")
        printer.indent {
        }
        printer.print(")")
    }
    
    override fun toString() = PrettyPrinter().singleLine().also { print(it) }.toString()
}
