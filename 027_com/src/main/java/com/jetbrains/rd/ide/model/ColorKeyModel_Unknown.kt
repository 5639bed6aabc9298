/*
 * Carries a color key of an unrecognized subtype: the two known fields decoded by
 * ColorKeyModel.readUnknownInstance, the undecoded remainder, and the type id. Writing puts the
 * known fields back in the order that method reads them and then appends the raw bytes, so the
 * peer gets the same layout. Equality, hashing and printing use externalName and defaultColor.
 */
package com.jetbrains.rd.ide.model

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.IMarshaller
import com.jetbrains.rd.framework.IUnknownInstance
import com.jetbrains.rd.framework.RdId
import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.framework.writeNullable
import com.jetbrains.rd.util.string.PrettyPrinter
import com.jetbrains.rd.util.string.print
import kotlin.reflect.KClass

class ColorKeyModel_Unknown (
    externalName: String,
    defaultColor: AbstractColor?,
    override val unknownId: RdId,
    val unknownBytes: ByteArray
) : ColorKeyModel(externalName, defaultColor), IUnknownInstance {
    //companion
    
    companion object : IMarshaller<ColorKeyModel_Unknown> {
        override val _type: KClass<ColorKeyModel_Unknown> = ColorKeyModel_Unknown::class
        
        override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): ColorKeyModel_Unknown  {
            // Always throws; instances are made by ColorKeyModel.readUnknownInstance, which knows
            // the payload size.
            throw NotImplementedError("Unknown instances should not be read via serializer")
        }
        
        override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: ColorKeyModel_Unknown)  {
            buffer.writeString(value.externalName)
            // Matches the readNullable call on the read side, so a null color travels as an absent
            // value.
            buffer.writeNullable(value.defaultColor) { ctx.serializers.writePolymorphic(ctx, buffer, it) }
            // The raw bytes go last because they were captured after the known fields.
            buffer.writeByteArrayRaw(value.unknownBytes)
        }
    }
    //equals trait
    override fun equals(other: Any?): Boolean  {
        if (this === other) return true
        if (other == null || other::class != this::class) return false
        
        other as ColorKeyModel_Unknown
        
        // Equality rests on the two named fields, the same ones hashCode combines, so equal
        // objects hash alike.
        if (externalName != other.externalName) return false
        if (defaultColor != other.defaultColor) return false
        
        return true
    }
    //hash code trait
    override fun hashCode(): Int  {
        var __r = 0
        // Each step multiplies by 31 and adds the next hash. With field hashes 7 and 3: 0*31+7 =
        // 7, then 7*31+3 = 220.
        __r = __r*31 + externalName.hashCode()
        // Kotlin's hashCode on a nullable value gives 0 for null, so a missing defaultColor adds
        // nothing after the multiply.
        __r = __r*31 + defaultColor.hashCode()
        return __r
    }
    //pretty print
    override fun print(printer: PrettyPrinter)  {
        printer.println("ColorKeyModel_Unknown (")
        printer.indent {
            // Each field is printed as a "name = value" line inside the indented block.
            print("externalName = "); externalName.print(printer); println()
            print("defaultColor = "); defaultColor.print(printer); println()
        }
        printer.print(")")
    }
    
    /**
     * Reuses print with a single-line printer, so toString shows the same two fields.
     */
    override fun toString() = PrettyPrinter().singleLine().also { print(it) }.toString()
}
