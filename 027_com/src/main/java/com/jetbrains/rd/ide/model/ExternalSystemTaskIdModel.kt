/*
 * Identifies an external-system task by its project system id, task type and numeric id, and
 * provides the marshaller that sends it over the rd protocol. The companion's read takes fields in
 * the order string, enum, long, and the private instance write emits them in that same order, so
 * the two must change together. Equality and hashing cover all three fields, and print shows one
 * field per indented line.
 */
package com.jetbrains.rd.ide.model

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.IMarshaller
import com.jetbrains.rd.framework.RdId
import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.framework.readEnum
import com.jetbrains.rd.framework.writeEnum
import com.jetbrains.rd.util.string.IPrintable
import com.jetbrains.rd.util.string.PrettyPrinter
import com.jetbrains.rd.util.string.print
import kotlin.reflect.KClass

data class ExternalSystemTaskIdModel (
    val projectSystemId: String,
    val externalSystemTaskType: ExternalSystemTaskTypeModel,
    val id: Long
) : IPrintable {
    companion object : IMarshaller<ExternalSystemTaskIdModel> {
        override val _type: KClass<ExternalSystemTaskIdModel> = ExternalSystemTaskIdModel::class
        
        @Suppress("DEPRECATION")
        override val id: RdId get() = RdId(3759039218001605244)
        
        override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): ExternalSystemTaskIdModel  {
            val projectSystemId = buffer.readString()
            // readEnum rejects ordinals outside the enum's range
            val externalSystemTaskType = buffer.readEnum<ExternalSystemTaskTypeModel>()
            // Read after the enum so the order mirrors write; swapping steps would misread the
            // stream.
            val id = buffer.readLong()
            return ExternalSystemTaskIdModel(projectSystemId, externalSystemTaskType, id)
        }
        
        override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: ExternalSystemTaskIdModel)  {
            // Delegates to the private instance method so the field layout is defined in one
            // place.
            value.write(ctx, buffer)
        }
    }
    
    private fun write(ctx: SerializationCtx, buffer: AbstractBuffer)  {
        buffer.writeString(projectSystemId)
        buffer.writeEnum(externalSystemTaskType)
        buffer.writeLong(id)
    }
    
    override fun equals(other: Any?): Boolean  {
        if (this === other) return true
        if (other == null || other::class != this::class) return false
        
        other as ExternalSystemTaskIdModel
        
        if (projectSystemId != other.projectSystemId) return false
        if (externalSystemTaskType != other.externalSystemTaskType) return false
        if (id != other.id) return false
        
        return true
    }
    
    override fun hashCode(): Int  {
        var __r = 0
        __r = __r*31 + projectSystemId.hashCode()
        __r = __r*31 + externalSystemTaskType.hashCode()
        // Long.hashCode xors the high and low 32-bit halves, so for id = 5 this step adds 5.
        __r = __r*31 + id.hashCode()
        return __r
    }
    
    override fun print(printer: PrettyPrinter)  {
        printer.println("ExternalSystemTaskIdModel (")
        printer.indent {
            print("projectSystemId = "); projectSystemId.print(printer); println()
            print("externalSystemTaskType = "); externalSystemTaskType.print(printer); println()
            print("id = "); id.print(printer); println()
        }
        printer.print(")")
    }
    
}
