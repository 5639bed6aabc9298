/*
 * Holds a request whose concrete subtype id was not recognised, keeping the base fields plus the
 * raw bytes that followed them so the object can be written back. Instances come from
 * RdCallActionRequestBase.readUnknownInstance, because this companion's read throws. The
 * companion's write re-emits the known fields followed by unknownBytes, which reproduces the
 * layout that was consumed. Equality, hashing and printing cover only the seven base fields.
 */
package com.jetbrains.rd.ide.model

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.IMarshaller
import com.jetbrains.rd.framework.IUnknownInstance
import com.jetbrains.rd.framework.RdId
import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.framework.writeBool
import com.jetbrains.rd.framework.writeNullable
import com.jetbrains.rd.util.string.PrettyPrinter
import com.jetbrains.rd.util.string.print
import kotlin.NotImplementedError
import kotlin.reflect.KClass

/**
 * Instance of an unrecognized subtype; keeps the trailing bytes so they can be written back unchanged.
 */
class RdCallActionRequestBase_Unknown (
    timestampSetModel: ActionTimestampSetModel,
    actionId: kotlin.String,
    actionPlace: kotlin.String,
    presentation: PresentationModel,
    inputEventModel: InputEventModel?,
    isInsideCommand: kotlin.Boolean,
    command: RdPatchCmdStart?,
    override val unknownId: RdId,
    val unknownBytes: ByteArray
) : RdCallActionRequestBase(timestampSetModel, actionId, actionPlace, presentation, inputEventModel, isInsideCommand, command), IUnknownInstance {
    /**
     * Registered under its own id, separate from the base declaration's id; it can write instances
     * but cannot read them.
     */
    companion object : IMarshaller<RdCallActionRequestBase_Unknown> {
        override val _type: KClass<RdCallActionRequestBase_Unknown> = RdCallActionRequestBase_Unknown::class
        override val id: RdId get() = RdId(-7886881102357577102)
        override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): RdCallActionRequestBase_Unknown  {
            // This signature has no unknown id or object size, and both are needed to rebuild an
            // instance, so creation goes through the base class's readUnknownInstance instead.
            throw NotImplementedError("Unknown instances should not be read via serializer")
        }
        
        override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: RdCallActionRequestBase_Unknown)  {
            value.write(ctx, buffer)
        }
    }
    
    /**
     * Uses the same field order as the base write, then appends the saved bytes with no length
     * prefix. The leftover bytes therefore land right after the known fields, as they did when the
     * object was read.
     */
    private fun write(ctx: SerializationCtx, buffer: AbstractBuffer)  {
        ActionTimestampSetModel.write(ctx, buffer, this@RdCallActionRequestBase_Unknown.timestampSetModel)
        buffer.writeString(this@RdCallActionRequestBase_Unknown.actionId)
        buffer.writeString(this@RdCallActionRequestBase_Unknown.actionPlace)
        PresentationModel.write(ctx, buffer, this@RdCallActionRequestBase_Unknown.presentation)
        buffer.writeNullable(this@RdCallActionRequestBase_Unknown.inputEventModel) { ctx.serializers.writePolymorphic(ctx, buffer, it) }
        buffer.writeBool(this@RdCallActionRequestBase_Unknown.isInsideCommand)
        buffer.writeNullable(this@RdCallActionRequestBase_Unknown.command) { RdPatchCmdStart.write(ctx, buffer, it) }
        buffer.writeByteArrayRaw(unknownBytes)
    }
    
    /**
     * Checks the exact runtime class like the base class does, then compares only the seven shared
     * fields; unknownId and unknownBytes are not consulted.
     */
    override fun equals(other: Any?): Boolean  {
        if (this === other) return true
        if (other == null || other::class != this::class) return false
        
        other as RdCallActionRequestBase_Unknown
        
        if (timestampSetModel != other.timestampSetModel) return false
        if (actionId != other.actionId) return false
        if (actionPlace != other.actionPlace) return false
        if (presentation != other.presentation) return false
        if (inputEventModel != other.inputEventModel) return false
        if (isInsideCommand != other.isInsideCommand) return false
        if (command != other.command) return false
        
        return true
    }
    
    /**
     * Uses the same fold as the base hashCode over the same seven fields, which keeps it
     * consistent with equals.
     */
    override fun hashCode(): Int  {
        var __r = 0
        __r = __r*31 + timestampSetModel.hashCode()
        __r = __r*31 + actionId.hashCode()
        __r = __r*31 + actionPlace.hashCode()
        __r = __r*31 + presentation.hashCode()
        __r = __r*31 + inputEventModel.hashCode()
        __r = __r*31 + isInsideCommand.hashCode()
        __r = __r*31 + command.hashCode()
        return __r
    }
    
    /**
     * Labels the output with this type's name; the unknown id and bytes are not printed.
     */
    override fun print(printer: PrettyPrinter)  {
        printer.println("RdCallActionRequestBase_Unknown (")
        printer.indent {
            print("timestampSetModel = "); timestampSetModel.print(printer); println()
            print("actionId = "); actionId.print(printer); println()
            print("actionPlace = "); actionPlace.print(printer); println()
            print("presentation = "); presentation.print(printer); println()
            print("inputEventModel = "); inputEventModel.print(printer); println()
            print("isInsideCommand = "); isInsideCommand.print(printer); println()
            print("command = "); command.print(printer); println()
        }
        printer.print(")")
    }
    
    /**
     * Renders through print with a single-line printer, so the field list appears on one line.
     */
    override fun toString(): String  {
        val printer = PrettyPrinter().singleLine()
        print(printer)
        return printer.toString()
    }
}
