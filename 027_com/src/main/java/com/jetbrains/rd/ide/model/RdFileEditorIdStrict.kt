/*
 * Pairs an optional RdFileEditorId with an isUnknown flag and serializes both through the
 * companion marshaller. write hands the nullable id to writeNullable, which delegates a non-null
 * value to RdFileEditorId's marshaller, and then writes isUnknown. read takes a boolean first,
 * reads an RdFileEditorId only when that boolean is true, and then reads isUnknown. Equality,
 * hashing and printing cover both fields, and a null id hashes as 0.
 */
package com.jetbrains.rd.ide.model

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.IMarshaller
import com.jetbrains.rd.framework.RdId
import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.framework.readBool
import com.jetbrains.rd.framework.writeBool
import com.jetbrains.rd.framework.writeNullable
import com.jetbrains.rd.util.string.IPrintable
import com.jetbrains.rd.util.string.PrettyPrinter
import com.jetbrains.rd.util.string.print
import kotlin.reflect.KClass

data class RdFileEditorIdStrict (
    val id: com.jetbrains.rd.ide.model.RdFileEditorId?,
    val isUnknown: kotlin.Boolean
 ) : IPrintable {
    //companion
    
    companion object : IMarshaller<RdFileEditorIdStrict> {
        override val _type: KClass<com.jetbrains.rd.ide.model.RdFileEditorIdStrict> = RdFileEditorIdStrict::class
        /**
         * In instance code, an unqualified id names the nullable RdFileEditorId property rather
         * than this RdId, because member properties shadow companion ones.
         */
        override val id: RdId get() = RdId(2407613558076335986)
        
        override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): RdFileEditorIdStrict  {
            // The leading boolean is a presence flag, and read relies on writeNullable producing
            // it. When the flag is false, the next value read is isUnknown.
            val id_ = if(buffer.readBoolean()) com.jetbrains.rd.ide.model.RdFileEditorId.read(ctx, buffer) else null
            val isUnknown_ = buffer.readBool()
            return RdFileEditorIdStrict(id_, isUnknown_)
        }
        
        override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: RdFileEditorIdStrict)  {
            buffer.writeNullable(value.id) { com.jetbrains.rd.ide.model.RdFileEditorId.write(ctx, buffer, it) }
            buffer.writeBool(value.isUnknown)
        }
        
        
    }
    //equals trait
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other == null || other::class != this::class) return false
        
        other as RdFileEditorIdStrict
        
        if (id != other.id) return false
        if (isUnknown != other.isUnknown) return false
        
        return true
    }
    //hash code trait
    override fun hashCode(): Int {
        var __r = 0
        // Example: a null id with isUnknown true gives 0*31 + 0 = 0, then 0*31 + 1231 = 1231,
        // since a Boolean true hashes to 1231.
        __r = __r*31 + if (id != null) id.hashCode() else 0
        __r = __r*31 + isUnknown.hashCode()
        return __r
    }
    //pretty print
    override fun print(printer: PrettyPrinter)  {
        printer.println("RdFileEditorIdStrict (")
        printer.indent {
            print("id = "); id.print(printer); println()
            print("isUnknown = "); isUnknown.print(printer); println()
        }
        printer.print(")")
    }
}
