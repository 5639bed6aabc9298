/*
 * Holds a RunConfigurationExt that arrived under an unrecognised id, and keeps that id plus the
 * object's trailing bytes that the known fields did not cover. These objects are built by
 * RunConfigurationExt.readUnknownInstance, because the companion's read throws. The companion's
 * write passes the value to the private write. That write emits additionalEntries, typeId, name,
 * projectFilePath and executor in the order readUnknownInstance reads them, then appends
 * unknownBytes unchanged so the object can be passed on whole. equals, hashCode and print use the
 * five inherited fields.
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

/**
 * unknownId implements the IUnknownInstance member, and unknownBytes holds raw bytes with no
 * length or other framing.
 */
@Suppress("EXPERIMENTAL_UNSIGNED_LITERALS", "PackageDirectoryMismatch", "UnusedImport", "unused", "LocalVariableName", "CanBeVal", "PropertyName", "EnumEntryName", "ClassName", "ObjectPropertyName")
class RunConfigurationExt_Unknown (
    additionalEntries: List<RunConfigurationEntry>,
    typeId: String,
    name: String,
    projectFilePath: String?,
    executor: RunConfigurationExecutorDescriptor,
    override val unknownId: RdId,
    val unknownBytes: ByteArray
) : RunConfigurationExt (
    additionalEntries,
    typeId,
    name,
    projectFilePath,
    executor
), IUnknownInstance {
    
    
    private fun write(ctx: SerializationCtx, buffer: AbstractBuffer)  {
        buffer.writeInt(additionalEntries.size); additionalEntries.forEach { wrapper -> RunConfigurationEntry.write(ctx, buffer, wrapper)}
        buffer.writeString(typeId)
        buffer.writeString(name)
        buffer.writeNullable(projectFilePath) { buffer.writeString(it) }
        RunConfigurationExecutorDescriptor.write(ctx, buffer, executor)
        // These bytes are written without a length prefix, so a reader must know the object's
        // total size to find where they end, as readUnknownInstance does with its size argument.
        buffer.writeByteArrayRaw(unknownBytes)
    }
    //equals trait
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        // The exact class check applies here too, and only the five inherited fields are compared.
        // Two instances that differ only in unknownId or unknownBytes are therefore equal and hash
        // alike.
        if (other == null || other::class != this::class) return false
        
        other as RunConfigurationExt_Unknown
        
        if (additionalEntries != other.additionalEntries) return false
        if (typeId != other.typeId) return false
        if (name != other.name) return false
        if (projectFilePath != other.projectFilePath) return false
        if (executor != other.executor) return false
        
        return true
    }
    //hash code trait
    override fun hashCode(): Int {
        var __r = 0
        __r = __r*31 + additionalEntries.hashCode()
        __r = __r*31 + typeId.hashCode()
        __r = __r*31 + name.hashCode()
        // This is the same 31-based fold as the base class, with a null projectFilePath adding 0.
        __r = __r*31 + if (projectFilePath != null) projectFilePath.hashCode() else 0
        __r = __r*31 + executor.hashCode()
        return __r
    }
    //pretty print
    override fun print(printer: PrettyPrinter)  {
        printer.println("RunConfigurationExt_Unknown (")
        printer.indent {
            print("additionalEntries = "); additionalEntries.print(printer); println()
            print("typeId = "); typeId.print(printer); println()
            print("name = "); name.print(printer); println()
            print("projectFilePath = "); projectFilePath.print(printer); println()
            print("executor = "); executor.print(printer); println()
        }
        printer.print(")")
    }
    /**
     * toString renders through the print override above.
     */
    override fun toString() = printToString()
    
    
    companion object : IMarshaller<RunConfigurationExt_Unknown> {  
        override val id get() = RdId(7445392562494341838)
        override val _type: KClass<RunConfigurationExt_Unknown> = RunConfigurationExt_Unknown::class
        
        override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): RunConfigurationExt_Unknown {
            // Reading through this marshaller is unsupported. Use readUnknownInstance instead,
            // which is given the size needed to capture the leftover bytes.
            throw NotImplementedError("Unknown instances should not be read via serializer")
        }
        
        override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: RunConfigurationExt_Unknown) {
            value.write(ctx, buffer)
        }
        
        
    }
}
