/*
 * Stores editor settings that came in under an unrecognised RdId as the id plus its raw bytes, so
 * the object can be bound, cloned and written back without being interpreted. Instances are
 * created by BeEditorSettings.readUnknownInstance rather than by this class's own marshaller,
 * which only writes the bytes.
 */
package com.jetbrains.ide.model.uiautomation

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.IMarshaller
import com.jetbrains.rd.framework.IUnknownInstance
import com.jetbrains.rd.framework.RdId
import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.util.string.PrettyPrinter
import com.jetbrains.rd.util.string.print
import kotlin.reflect.KClass

class BeEditorSettings_Unknown (
    override val unknownId: RdId,
    val unknownBytes: ByteArray
) : BeEditorSettings(), IUnknownInstance {
    //companion
    
    companion object : IMarshaller<BeEditorSettings_Unknown> {
        override val _type: KClass<BeEditorSettings_Unknown> = BeEditorSettings_Unknown::class
        
        /**
         * Always throws NotImplementedError; the size needed to read these bytes is handed to
         * BeEditorSettings.readUnknownInstance instead.
         */
        override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): BeEditorSettings_Unknown  {
            throw NotImplementedError("Unknown instances should not be read via serializer")
        }
        
        override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: BeEditorSettings_Unknown)  {
            // Writes the bytes raw with nothing before them, so the receiving side must already
            // know their extent.
            buffer.writeByteArrayRaw(value.unknownBytes)
        }
    }
    //equals trait
    override fun equals(other: Any?): Boolean  {
        if (this === other) return true
        if (other == null || other::class != this::class) return false
        
        other as BeEditorSettings_Unknown
        
        return true
    }
    //hash code trait
    override fun hashCode(): Int  {
        // Returns the constant 0 to agree with equals, under which any two instances of this class
        // compare equal.
        var __r = 0
        return __r
    }
    //pretty print
    override fun print(printer: PrettyPrinter)  {
        // Prints the class name with an empty body.
        printer.println("BeEditorSettings_Unknown (")
        printer.indent {
        }
        printer.print(")")
    }
    
    //deepClone
    override fun deepClone(): BeEditorSettings_Unknown = BeEditorSettings_Unknown(unknownId, unknownBytes)
    
    override fun toString() = PrettyPrinter().singleLine().also { print(it) }.toString()
}
