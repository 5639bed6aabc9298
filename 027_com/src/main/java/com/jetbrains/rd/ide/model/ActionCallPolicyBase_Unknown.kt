/*
 * Wraps an ActionCallPolicyBase whose subtype is known only by unknownId. It keeps the decoded
 * frontendActionId and the raw bytes that followed it. write puts frontendActionId back first and
 * then those bytes, the same order in which ActionCallPolicyBase.readUnknownInstance consumed
 * them, so the body keeps the layout it was read with. The companion's read always throws, because
 * only the readUnknownInstance path can supply the id and the size. Equality and hashing depend on
 * frontendActionId alone.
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

class ActionCallPolicyBase_Unknown (
    frontendActionId: String,
    override val unknownId: RdId,
    val unknownBytes: ByteArray
) : ActionCallPolicyBase(frontendActionId), IUnknownInstance {
    //companion
    
    companion object : IMarshaller<ActionCallPolicyBase_Unknown> {
        override val _type: KClass<ActionCallPolicyBase_Unknown> = ActionCallPolicyBase_Unknown::class
        
        override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): ActionCallPolicyBase_Unknown  {
            // Always fails. Instances come from ActionCallPolicyBase.readUnknownInstance, which is
            // handed the id and the size by its caller.
            throw NotImplementedError("Unknown instances should not be read via serializer")
        }
        
        override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: ActionCallPolicyBase_Unknown)  {
            // Must be written before the raw bytes, mirroring the read order; reversing the two
            // would break that layout.
            buffer.writeString(value.frontendActionId)
            buffer.writeByteArrayRaw(value.unknownBytes)
        }
    }
    //equals trait
    override fun equals(other: Any?): Boolean  {
        if (this === other) return true
        if (other == null || other::class != this::class) return false
        
        other as ActionCallPolicyBase_Unknown
        
        // unknownId and unknownBytes take no part in the comparison, so two wrappers with the same
        // frontendActionId are equal.
        if (frontendActionId != other.frontendActionId) return false
        
        return true
    }
    //hash code trait
    override fun hashCode(): Int  {
        var __r = 0
        // Starting from 0, 0*31 + h is just h, so the result equals frontendActionId.hashCode(),
        // which fits equals.
        __r = __r*31 + frontendActionId.hashCode()
        return __r
    }
    //pretty print
    override fun print(printer: PrettyPrinter)  {
        printer.println("ActionCallPolicyBase_Unknown (")
        printer.indent {
            print("frontendActionId = "); frontendActionId.print(printer); println()
        }
        printer.print(")")
    }
    
    override fun toString() = PrettyPrinter().singleLine().also { print(it) }.toString()
}
