/*
 * Represents a run configuration whose subtype this side does not recognise. The four base fields
 * are kept as values and whatever followed them as raw bytes, so the object can be sent on
 * unchanged. The companion refuses to read and passes writing to the private write, which puts the
 * fields out first and the kept bytes last. Equality, hash and print use the four base fields
 * only.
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
import com.jetbrains.rd.util.string.printToString
import kotlin.reflect.KClass

class RunConfiguration_Unknown (
    typeId: String,
    name: String,
    projectFilePath: String?,
    executor: RunConfigurationExecutorDescriptor,
    override val unknownId: RdId,
    val unknownBytes: ByteArray
) : RunConfiguration (
    typeId,
    name,
    projectFilePath,
    executor
), IUnknownInstance {
    
    
    /**
     * The fields must go out in the same order the peer reads them, and the tail last, or every
     * later byte is taken for the wrong field.
     */
    private fun write(ctx: SerializationCtx, buffer: AbstractBuffer)  {
        buffer.writeString(typeId)
        buffer.writeString(name)
        // The lambda runs only for a non-null path.
        buffer.writeNullable(projectFilePath) { buffer.writeString(it) }
        RunConfigurationExecutorDescriptor.write(ctx, buffer, executor)
        // The kept tail follows the known fields, the same place it was cut from on reading.
        buffer.writeByteArrayRaw(unknownBytes)
    }
    //equals trait
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other == null || other::class != this::class) return false
        
        other as RunConfiguration_Unknown
        
        if (typeId != other.typeId) return false
        if (name != other.name) return false
        if (projectFilePath != other.projectFilePath) return false
        // unknownId and unknownBytes are not compared, so two instances with equal base fields are
        // equal even if their kept bytes differ.
        if (executor != other.executor) return false
        
        return true
    }
    //hash code trait
    override fun hashCode(): Int {
        var __r = 0
        __r = __r*31 + typeId.hashCode()
        __r = __r*31 + name.hashCode()
        // A null path adds 0. For example, typeId hash 3, name hash 5, a null path and executor
        // hash 0 (its hashCode is always 0) give ((3*31+5)*31+0)*31+0 = 94178.
        __r = __r*31 + if (projectFilePath != null) projectFilePath.hashCode() else 0
        __r = __r*31 + executor.hashCode()
        return __r
    }
    //pretty print
    override fun print(printer: PrettyPrinter)  {
        printer.println("RunConfiguration_Unknown (")
        printer.indent {
            print("typeId = "); typeId.print(printer); println()
            print("name = "); name.print(printer); println()
            print("projectFilePath = "); projectFilePath.print(printer); println()
            print("executor = "); executor.print(printer); println()
        }
        printer.print(")")
    }
    override fun toString() = printToString()
    
    
    companion object : IMarshaller<RunConfiguration_Unknown> {  
        override val _type: KClass<RunConfiguration_Unknown> = RunConfiguration_Unknown::class
        
        override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): RunConfiguration_Unknown {
            // Throws on every call, so an instance has to be built with its fields and tail
            // already split.
            throw NotImplementedError("Unknown instances should not be read via serializer")
        }
        
        override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: RunConfiguration_Unknown) {
            value.write(ctx, buffer)
        }
        
        
    }
}
