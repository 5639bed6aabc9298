/*
 * Describes a setting change as an optional project id, a key, a plugin id, an optional component
 * name and optional raw bytes. The companion object writes and reads these fields in one fixed
 * order. Each nullable field goes through writeNullable or readNullable, which wrap the value so
 * that null can be told apart on reading. Hashing includes every field, and printing renders them
 * as an indented block.
 */
package com.jetbrains.rd.ide.model

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.IMarshaller
import com.jetbrains.rd.framework.RdId
import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.framework.readNullable
import com.jetbrains.rd.framework.writeNullable
import com.jetbrains.rd.util.string.IPrintable
import com.jetbrains.rd.util.string.PrettyPrinter
import com.jetbrains.rd.util.string.print
import kotlin.reflect.KClass

data class SettingChangeModel (
    val projectId: RdProjectId?,
    val key: String,
    val pluginId: String,
    val componentName: String?,
    val value: ByteArray?
) : IPrintable {
    companion object : IMarshaller<SettingChangeModel> {
        override val _type: KClass<SettingChangeModel> = SettingChangeModel::class

        @Suppress("EXPERIMENTAL_API_USAGE")
        override val id: RdId get() = RdId(8347460641212418652L)

        override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): SettingChangeModel {
            // The project id uses RdProjectId's own read directly, not the polymorphic
            // serializers, so no subtype information is expected in the stream.
            val projectId = buffer.readNullable { RdProjectId.read(ctx, buffer) }
            val key = buffer.readString()
            val pluginId = buffer.readString()
            // Each nullable field is read through the same wrapper used for it in write, keeping
            // both sides aligned whether the value is present or null.
            val componentName = buffer.readNullable { buffer.readString() }
            val value = buffer.readNullable { buffer.readByteArray() }
            return SettingChangeModel(projectId, key, pluginId, componentName, value)
        }

        override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: SettingChangeModel)  {
            // The writes here are paired one for one, in the same order, with the reads in read
            // above.
            buffer.writeNullable(value.projectId) { RdProjectId.write(ctx, buffer, it) }
            buffer.writeString(value.key)
            buffer.writeString(value.pluginId)
            buffer.writeNullable(value.componentName) { buffer.writeString(it) }
            buffer.writeNullable(value.value) { buffer.writeByteArray(it) }
        }
    }
    //equality
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other == null || other.javaClass != this.javaClass) return false

        other as SettingChangeModel

        if (projectId != other.projectId) return false
        if (key != other.key) return false
        if (pluginId != other.pluginId) return false
        if (componentName != other.componentName) return false
        if (value != other.value) return false

        return true
    }
    //hash code trait
    override fun hashCode(): Int {
        var __r = 0
        // A null field adds 0 before the next multiply by 31, so two instances that differ only in
        // which field is null can still hash differently by position.
        __r = __r*31 + if (projectId != null) projectId.hashCode() else 0
        __r = __r*31 + key.hashCode()
        __r = __r*31 + pluginId.hashCode()
        __r = __r*31 + if (componentName != null) componentName.hashCode() else 0
        // The byte array's contribution comes from contentHashCode, so two arrays holding the same
        // bytes yield the same hash.
        __r = __r*31 + if (value != null) value.contentHashCode() else 0
        return __r
    }
    //pretty print
    override fun print(printer: PrettyPrinter)  {
        // Nullable fields go through the same print extension as the others, producing one
        // indented line each inside "SettingChangeModel (" and ")".
        printer.println("SettingChangeModel (")
        printer.indent {
            print("projectId = "); projectId.print(printer); println()
		    print("key = "); key.print(printer); println()
		    print("pluginId = "); pluginId.print(printer); println()
		    print("componentName = "); componentName.print(printer); println()
		    print("value = "); value.print(printer); println()
        }
        printer.print(")")
    }
}
