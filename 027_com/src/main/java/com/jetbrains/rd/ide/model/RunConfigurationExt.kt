/*
 * Represents a run configuration that adds a list of extra entries to the base RunConfiguration
 * fields, and serializes it for the rd protocol. The companion's read takes values from a buffer,
 * and its write passes the value to the private instance write. That write emits typeId, name, the
 * nullable projectFilePath, executor and then the count-prefixed entry list, and read consumes
 * them in that same order. For a payload tagged with an unknownId, readUnknownInstance instead
 * builds a RunConfigurationExt_Unknown that keeps the object's leftover bytes. equals, hashCode
 * and print all cover the same five fields.
 */
package com.jetbrains.rd.ide.model

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.IAbstractDeclaration
import com.jetbrains.rd.framework.IMarshaller
import com.jetbrains.rd.framework.RdId
import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.framework.readList
import com.jetbrains.rd.framework.readNullable
import com.jetbrains.rd.framework.writeNullable
import com.jetbrains.rd.util.string.PrettyPrinter
import com.jetbrains.rd.util.string.print
import kotlin.reflect.KClass

/**
 * The class is open so the unknown-instance subclass can reuse these fields; all fields are
 * read-only vals.
 */
@Suppress("EXPERIMENTAL_UNSIGNED_LITERALS", "PackageDirectoryMismatch", "UnusedImport", "unused", "LocalVariableName", "CanBeVal", "PropertyName", "EnumEntryName", "ClassName", "ObjectPropertyName")
open class RunConfigurationExt (
    val additionalEntries: List<RunConfigurationEntry>,
    typeId: String,
    name: String,
    projectFilePath: String?,
    executor: RunConfigurationExecutorDescriptor
) : RunConfiguration (
    typeId,
    name,
    projectFilePath,
    executor
) {
    
    companion object : IMarshaller<RunConfigurationExt>, IAbstractDeclaration<RunConfigurationExt> {
        /**
         * The getter builds a new RdId on each access; the value itself is fixed.
         */
        override val id get() = RdId(4798268651006143203)
        override val _type: KClass<RunConfigurationExt> = RunConfigurationExt::class
        
        /**
         * Here additionalEntries is read first, which is the order RunConfigurationExt_Unknown's
         * write emits.
         */
        override fun readUnknownInstance(ctx: SerializationCtx, buffer: AbstractBuffer, unknownId: RdId, size: Int): RunConfigurationExt {
            val objectStartPosition = buffer.position
            val _additionalEntries = buffer.readList { RunConfigurationEntry.read(ctx, buffer) }
            val _typeId = buffer.readString()
            val _name = buffer.readString()
            val _projectFilePath = buffer.readNullable { buffer.readString() }
            val _executor = RunConfigurationExecutorDescriptor.read(ctx, buffer)
            // size is the byte length of the whole object counted from objectStartPosition, and
            // whatever the known fields did not consume is kept raw. For example, with a start at
            // 100, size 40 and fields ending at 130, a 10-byte array is read.
            val unknownBytes = ByteArray(objectStartPosition + size - buffer.position).apply { buffer.readByteArrayRaw(this) }
            return RunConfigurationExt_Unknown(_additionalEntries,_typeId,_name,_projectFilePath,_executor,unknownId,unknownBytes)
        }
        
        /**
         * The fields are read in exactly the order the private write below emits them, so
         * reordering either side breaks round trips.
         */
        override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): RunConfigurationExt  {
            val _typeId = buffer.readString()
            val _name = buffer.readString()
            val _projectFilePath = buffer.readNullable { buffer.readString() }
            val _executor = RunConfigurationExecutorDescriptor.read(ctx, buffer)
            val _additionalEntries = buffer.readList { RunConfigurationEntry.read(ctx, buffer) }
            return RunConfigurationExt(_additionalEntries, _typeId, _name, _projectFilePath, _executor)
        }
        
        override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: RunConfigurationExt)  {
            value.write(ctx, buffer)
        }
        
        
    }
    private fun write(ctx: SerializationCtx, buffer: AbstractBuffer) {
        buffer.writeString(typeId)
        buffer.writeString(name)
        buffer.writeNullable(projectFilePath) { buffer.writeString(it) }
        RunConfigurationExecutorDescriptor.write(ctx, buffer, executor)
        // The Int count comes before the entries, and it is what readList in read consumes first.
        buffer.writeInt(additionalEntries.size); additionalEntries.forEach { wrapper -> RunConfigurationEntry.write(ctx, buffer, wrapper)}
    }
    
    
    //equals trait
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        // The exact class comparison means a RunConfigurationExt never equals a
        // RunConfigurationExt_Unknown holding the same fields.
        if (other == null || other::class != this::class) return false
        
        other as RunConfigurationExt
        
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
        // Each step computes r*31 plus the field's hash, in field order, and a null
        // projectFilePath contributes 0.
        __r = __r*31 + if (projectFilePath != null) projectFilePath.hashCode() else 0
        __r = __r*31 + executor.hashCode()
        return __r
    }
    //pretty print
    override fun print(printer: PrettyPrinter)  {
        printer.println("RunConfigurationExt (")
        printer.indent {
            print("additionalEntries = "); additionalEntries.print(printer); println()
            print("typeId = "); typeId.print(printer); println()
            print("name = "); name.print(printer); println()
            print("projectFilePath = "); projectFilePath.print(printer); println()
            print("executor = "); executor.print(printer); println()
        }
        printer.print(")")
    }
}
