/*
 * Has the same shape as BackendCallPolicy in this package: a single frontend action id serialised
 * as one string. It differs in having its own RdId constant and its own class, so the two types
 * stay distinct both in the stream and in equals. The id is handed to ActionCallPolicyBase, and
 * every member here reads it back through the inherited frontendActionId.
 */
package com.jetbrains.rd.ide.model

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.IMarshaller
import com.jetbrains.rd.framework.RdId
import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.util.string.PrettyPrinter
import com.jetbrains.rd.util.string.print
import kotlin.reflect.KClass

class BackendFirstCallPolicy (
    frontendActionId: String
) : ActionCallPolicyBase(frontendActionId)
{
    //companion
    
    companion object : IMarshaller<BackendFirstCallPolicy> {
        override val _type: KClass<BackendFirstCallPolicy> = BackendFirstCallPolicy::class
        override val id: RdId get() = RdId(-308964730267524417)
        
        override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): BackendFirstCallPolicy  {
            // readString takes the same single string that write emits; the payload holds nothing
            // else.
            val frontendActionId = buffer.readString()
            return BackendFirstCallPolicy(frontendActionId)
        }
        
        override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: BackendFirstCallPolicy)  {
            buffer.writeString(value.frontendActionId)
        }
        
        
    }
    //equals trait
    override fun equals(other: Any?): Boolean  {
        if (this === other) return true
        // The class check makes a BackendCallPolicy with the same id compare unequal to this one.
        if (other?.javaClass != javaClass) return false
        
        other as BackendFirstCallPolicy
        
        if (frontendActionId != other.frontendActionId) return false
        
        return true
    }
    //hash code trait
    override fun hashCode(): Int  {
        var __r = 0
        __r = __r*31 + frontendActionId.hashCode()
        return __r
    }
    //pretty print
    override fun print(printer: PrettyPrinter)  {
        printer.println("BackendFirstCallPolicy (")
        printer.indent {
            print("frontendActionId = "); frontendActionId.print(printer); println()
        }
        printer.print(")")
    }
    
    override fun toString() = PrettyPrinter().singleLine().also { print(it) }.toString()
}
