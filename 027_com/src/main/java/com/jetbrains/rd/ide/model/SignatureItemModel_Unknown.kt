/*
 * Holds a SignatureItemModel of an unrecognised subtype: its three known fields plus the raw tail
 * that followed them. The companion writes the fields in the order the base reader takes them and
 * then the tail, so the object goes back out as it came in. Reading through the companion always
 * throws. Equality, hash and print cover the three fields only.
 */
package com.jetbrains.rd.ide.model

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.IMarshaller
import com.jetbrains.rd.framework.IUnknownInstance
import com.jetbrains.rd.framework.RdId
import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.framework.writeBool
import com.jetbrains.rd.util.string.PrettyPrinter
import com.jetbrains.rd.util.string.print
import kotlin.reflect.KClass

class SignatureItemModel_Unknown (
    currentArgumentIdx: Int,
    isDeprecated: Boolean,
    isDisabled: Boolean,
    override val unknownId: RdId,
    val unknownBytes: ByteArray
) : SignatureItemModel(currentArgumentIdx, isDeprecated, isDisabled), IUnknownInstance {
    //companion
    
    companion object : IMarshaller<SignatureItemModel_Unknown> {
        override val _type: KClass<SignatureItemModel_Unknown> = SignatureItemModel_Unknown::class
        
        override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): SignatureItemModel_Unknown  {
            // Instances come from SignatureItemModel.readUnknownInstance, not from here.
            throw NotImplementedError("Unknown instances should not be read via serializer")
        }
        
        override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: SignatureItemModel_Unknown)  {
            // The order is the int, then both flags, then the tail, the same as
            // SignatureItemModel.readUnknownInstance; changing one side alone shifts every later
            // byte.
            buffer.writeInt(value.currentArgumentIdx)
            buffer.writeBool(value.isDeprecated)
            buffer.writeBool(value.isDisabled)
            buffer.writeByteArrayRaw(value.unknownBytes)
        }
    }
    //equals trait
    override fun equals(other: Any?): Boolean  {
        if (this === other) return true
        if (other == null || other::class != this::class) return false
        
        other as SignatureItemModel_Unknown
        
        if (currentArgumentIdx != other.currentArgumentIdx) return false
        if (isDeprecated != other.isDeprecated) return false
        if (isDisabled != other.isDisabled) return false
        
        return true
    }
    //hash code trait
    override fun hashCode(): Int  {
        var __r = 0
        __r = __r*31 + currentArgumentIdx.hashCode()
        __r = __r*31 + isDeprecated.hashCode()
        // For example, index 2, not deprecated and disabled give ((2*31)+1237)*31+1231 = 41500,
        // using the JVM Boolean hashes 1231 for true and 1237 for false.
        __r = __r*31 + isDisabled.hashCode()
        return __r
    }
    //pretty print
    override fun print(printer: PrettyPrinter)  {
        printer.println("SignatureItemModel_Unknown (")
        printer.indent {
            print("currentArgumentIdx = "); currentArgumentIdx.print(printer); println()
            print("isDeprecated = "); isDeprecated.print(printer); println()
            print("isDisabled = "); isDisabled.print(printer); println()
        }
        printer.print(")")
    }
    
    override fun toString() = PrettyPrinter().singleLine().also { print(it) }.toString()
}
