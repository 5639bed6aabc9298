/*
 * Describes a run configuration by type id, name, optional project file path and executor
 * descriptor, with value equality, hashing, printing and a binary form. The companion marshals the
 * four fields in a fixed order, writing the path through a nullable wrapper and the executor
 * through its own marshaller. Because the companion also acts as an abstract declaration, it can
 * rebuild payloads of unrecognised subtypes as RunConfiguration_Unknown and keep their trailing
 * bytes.
 */
package com.jetbrains.rd.ide.model

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.IAbstractDeclaration
import com.jetbrains.rd.framework.IMarshaller
import com.jetbrains.rd.framework.RdId
import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.framework.readNullable
import com.jetbrains.rd.framework.writeNullable
import com.jetbrains.rd.util.string.IPrintable
import com.jetbrains.rd.util.string.PrettyPrinter
import com.jetbrains.rd.util.string.print
import kotlin.reflect.KClass

open class RunConfiguration (
    val typeId: String,
    val name: String,
    val projectFilePath: String?,
    val executor: RunConfigurationExecutorDescriptor
) : IPrintable {
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        // Because runtime classes are compared, a RunConfiguration_Unknown never equals a plain
        // RunConfiguration, even when all four fields match.
        if (other?.javaClass != javaClass) return false

        other as RunConfiguration

        if (typeId != other.typeId) return false
        if (name != other.name) return false
        if (projectFilePath != other.projectFilePath) return false
        if (executor != other.executor) return false

        return true
    }

    override fun hashCode(): Int {
        var __r = 0
        __r = __r*31 + typeId.hashCode()
        __r = __r*31 + name.hashCode()
        // A null project path contributes 0 to the hash instead of calling hashCode on a null
        // value.
        __r = __r*31 + (projectFilePath?.hashCode() ?: 0)
        __r = __r*31 + executor.hashCode()
        return __r
    }

    override fun print(printer: PrettyPrinter) {
        printer.println("RunConfiguration (")
        printer.indent {
            print("typeId = "); typeId.print(printer); println()
            print("name = "); name.print(printer); println()
            print("projectFilePath = "); projectFilePath.print(printer); println()
            print("executor = "); executor.print(printer); println()
        }
        printer.print(")")
    }

    companion object : IMarshaller<RunConfiguration>, IAbstractDeclaration<RunConfiguration> {
        override val _type: KClass<RunConfiguration> = RunConfiguration::class
        override val id: RdId get() = RdId(1959945730654954078)

        override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): RunConfiguration  {
            val typeId = buffer.readString()
            val name = buffer.readString()
            // This reads back the nullable marker written by writeNullable first; the string
            // follows only when a path was present.
            val projectFilePath = buffer.readNullable { buffer.readString() }
            val executor = RunConfigurationExecutorDescriptor.read(ctx, buffer)
            return RunConfiguration(typeId, name, projectFilePath, executor)
        }

        override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: RunConfiguration)  {
            buffer.writeString(value.typeId)
            buffer.writeString(value.name)
            buffer.writeNullable(value.projectFilePath) { buffer.writeString(it) }
            RunConfigurationExecutorDescriptor.write(ctx, buffer, value.executor)
        }

        // Reads the known fields, then keeps the rest of the unknown subtype's payload as raw bytes
        override fun readUnknownInstance(ctx: SerializationCtx, buffer: AbstractBuffer, unknownId: RdId, size: Int): RunConfiguration  {
            // Recording the start position lets the method work out how many bytes the known
            // fields used, whatever their lengths turn out to be.
            val objectStartPosition = buffer.position
            val typeId = buffer.readString()
            val name = buffer.readString()
            val projectFilePath = buffer.readNullable { buffer.readString() }
            val executor = RunConfigurationExecutorDescriptor.read(ctx, buffer)
            // The leftover count is start plus size minus the current position. For example, a
            // start of 100 with size 40, and known fields ending at 130, leaves 10 raw bytes to
            // copy.
            val unknownBytes = ByteArray(objectStartPosition + size - buffer.position).apply { buffer.readByteArrayRaw(this) }
            return RunConfiguration_Unknown(typeId, name, projectFilePath, executor, unknownId, unknownBytes)
        }

    }
}
