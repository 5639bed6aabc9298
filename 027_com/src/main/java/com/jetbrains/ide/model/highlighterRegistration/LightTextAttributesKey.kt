/*
 * Defines a text attributes key that carries only its external name and crosses the rd protocol as
 * one string. The companion marshaller writes that string and reads it back to rebuild the key.
 * Equality, hashing and printing also use only the name, so two LightTextAttributesKey values with
 * the same name are interchangeable.
 */
package com.jetbrains.ide.model.highlighterRegistration

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.IMarshaller
import com.jetbrains.rd.framework.RdId
import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.util.string.PrettyPrinter
import com.jetbrains.rd.util.string.print
import kotlin.reflect.KClass

class LightTextAttributesKey (
    externalName: String
) : TextAttributesKeyModel(externalName) {
    
    /**
     * Serializer registered under a fixed RdId; read must consume exactly what write produced,
     * here a single string.
     */
    companion object : IMarshaller<LightTextAttributesKey> {
        override val _type: KClass<LightTextAttributesKey> = LightTextAttributesKey::class
        override val id: RdId get() = RdId(7887059346599578328)
        
        override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): LightTextAttributesKey {
            val externalName = buffer.readString()
            return LightTextAttributesKey(externalName)
        }
        
        override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: LightTextAttributesKey)  {
            buffer.writeString(value.externalName)
        }
        
        
    }
    
    //equals trait
    override fun equals(other: Any?): Boolean  {
        if (this === other) return true
        // Exact class comparison, so a TextAttributesKeyModel_Unknown with the same name is never
        // equal to this key.
        if (other == null || other::class != this::class) return false
        
        other as LightTextAttributesKey
        
        if (externalName != other.externalName) return false
        
        return true
    }
    //hash code trait
    override fun hashCode(): Int  {
        var result = 0
        // Starting from 0, the result is just externalName.hashCode(), which keeps it consistent
        // with the name-only equals.
        result = result*31 + externalName.hashCode()
        return result
    }
    //pretty print
    override fun print(printer: PrettyPrinter)  {
        printer.println("LightTextAttributesKey (")
        printer.indent {
            print("externalName = "); externalName.print(printer); println()
        }
        printer.print(")")
    }
    
    override fun toString(): String {
        val printer = PrettyPrinter().singleLine()
        this.print(printer)
        return printer.toString()
    }
}
