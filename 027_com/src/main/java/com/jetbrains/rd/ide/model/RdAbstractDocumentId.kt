/*
 * Identifies a document by a single descriptor string, as one kind of RdDocumentId. The companion
 * marshaller writes only that string. When the serialization context has a "Protocol" intern root,
 * the string travels as an intern id, and otherwise as a plain string. Two ids are equal exactly
 * when their descriptors are equal.
 */
package com.jetbrains.rd.ide.model

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.IMarshaller
import com.jetbrains.rd.framework.RdId
import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.framework.impl.readInternId
import com.jetbrains.rd.framework.impl.writeInternId
import com.jetbrains.rd.util.string.PrettyPrinter
import com.jetbrains.rd.util.string.print
import kotlin.reflect.KClass

class RdAbstractDocumentId (
    val descriptor: String
) : RdDocumentId() {
    //companion
    
    companion object : IMarshaller<RdAbstractDocumentId> {
        override val _type: KClass<RdAbstractDocumentId> = RdAbstractDocumentId::class
        /**
         * A fixed type tag, created on each access, that both sides must share for this class.
         */
        override val id: RdId get() = RdId(4545147706368022493)
        
        @Suppress("UNCHECKED_CAST")
        override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): RdAbstractDocumentId  {
            // If there is no "Protocol" root, a bare string is read. Otherwise a valid intern id
            // resolves through the root, and an invalid id is followed by the string itself.
            val descriptor = run { val _key = "Protocol"
                val _internRoot = ctx.internRoots[_key]
                if (_internRoot == null) buffer.readString()
                else {
                    val _id = buffer.readInternId()
                    if (_id.isValid) _internRoot.unIntern(_id) as String
                    else buffer.readString()
                }
            }
            return RdAbstractDocumentId(descriptor)
        }
        
        override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: RdAbstractDocumentId)  {
            // This mirrors read: it writes the intern id, then the string only when interning gave
            // an invalid id. Skipping that string would leave the reader's fallback with nothing
            // to read.
            run { val _internRoot = ctx.internRoots["Protocol"]
                if (_internRoot == null) buffer.writeString(value.descriptor)
                else {
                    val _id = _internRoot.intern(value.descriptor)
                    buffer.writeInternId(_id)
                    if (!_id.isValid) buffer.writeString(value.descriptor)
                }
            }
        }
        
        
    }
    //equals trait
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        // Subclasses never compare equal, because the classes must match exactly.
        if (other == null || other::class != this::class) return false
        
        other as RdAbstractDocumentId
        
        if (descriptor != other.descriptor) return false
        
        return true
    }
    //hash code trait
    override fun hashCode(): Int  {
        var __r = 0
        // Starting from 0, 0*31 + h is just h, so the hash equals the descriptor's own string
        // hash.
        __r = __r*31 + descriptor.hashCode()
        return __r
    }
    //pretty print
    override fun print(printer: PrettyPrinter)  {
        printer.println("RdAbstractDocumentId (")
        printer.indent {
            print("descriptor = "); descriptor.print(printer); println()
        }
        printer.print(")")
    }
    
    /**
     * The single-line printer turns print's output into one line, for example RdAbstractDocumentId
     * ( descriptor = ... ).
     */
    override fun toString() = PrettyPrinter().singleLine().also { print(it) }.toString()
}
