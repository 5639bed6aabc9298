/*
 * Marshals a request to run an action, made of seven values that the constructor passes to its
 * base class. Write emits them in a fixed order and read consumes them in that same order, so the
 * two methods must change together. The two nullable values go through writeNullable and
 * readNullable. The input event is marshalled polymorphically so that its concrete subtype
 * survives the trip. Equality and hashing compare all seven values, and toString reuses print with
 * a single-line printer.
 */
package com.jetbrains.rd.ide.model

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.IMarshaller
import com.jetbrains.rd.framework.RdId
import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.framework.readBool
import com.jetbrains.rd.framework.readNullable
import com.jetbrains.rd.framework.writeBool
import com.jetbrains.rd.framework.writeNullable
import com.jetbrains.rd.util.string.PrettyPrinter
import com.jetbrains.rd.util.string.print
import kotlin.reflect.KClass

class RdCallActionRequest (
    timestampSetModel: ActionTimestampSetModel,
    actionId: String,
    actionPlace: String,
    presentation: PresentationModel,
    inputEventModel: InputEventModel?,
    isInsideCommand: Boolean,
    command: RdPatchCmdStart?
) : RdCallActionRequestBase(
    timestampSetModel,
    actionId,
    actionPlace,
    presentation,
    inputEventModel,
    isInsideCommand,
    command
) {
    //write
    private fun write(ctx: SerializationCtx, buffer: AbstractBuffer)  {
        // The order of these seven writes defines the layout that read expects; inserting or
        // moving a field means updating both methods identically.
        ActionTimestampSetModel.write(ctx, buffer, timestampSetModel)
        buffer.writeString(actionId)
        buffer.writeString(actionPlace)
        PresentationModel.write(ctx, buffer, presentation)
        // A polymorphic write records which concrete InputEventModel subtype is sent, so the
        // receiver can choose the matching deserializer instead of assuming the base type.
        buffer.writeNullable(inputEventModel) { v -> ctx.serializers.writePolymorphic(ctx, buffer, v) }
        buffer.writeBool(isInsideCommand)
        // Unlike the input event, command uses RdPatchCmdStart's own marshaller directly, so the
        // reader always decodes exactly that type.
        buffer.writeNullable(command) { v -> RdPatchCmdStart.write(ctx, buffer, v) }
    }
    //companion
    
    companion object : IMarshaller<RdCallActionRequest> {
        override val _type: KClass<RdCallActionRequest> = RdCallActionRequest::class
        override val id: RdId get() = RdId(5185820871542673046)
        
        @Suppress("UNCHECKED_CAST")
        override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): RdCallActionRequest  {
            val timestampSetModel = ActionTimestampSetModel.read(ctx, buffer)
            val actionId = buffer.readString()
            val actionPlace = buffer.readString()
            val presentation = PresentationModel.read(ctx, buffer)
            // readPolymorphic is not typed to InputEventModel, so the result is cast to it; a
            // mismatched payload would fail at this cast.
            val inputEventModel = buffer.readNullable { ctx.serializers.readPolymorphic(ctx, buffer, InputEventModel.Companion) as InputEventModel }
            val isInsideCommand = buffer.readBool()
            val command = buffer.readNullable { RdPatchCmdStart.read(ctx, buffer) }
            return RdCallActionRequest(timestampSetModel, actionId, actionPlace, presentation, inputEventModel, isInsideCommand, command)
        }
        
        override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: RdCallActionRequest)  {
            value.write(ctx, buffer)
        }
        
        
    }
    //equals trait
    override fun equals(other: Any?): Boolean  {
        if (this === other) return true
        // The classes must match exactly, so an instance of another class with equal field values
        // never compares equal.
        if (other == null || other::class != this::class) return false
        
        other as RdCallActionRequest
        
        if (timestampSetModel != other.timestampSetModel) return false
        if (actionId != other.actionId) return false
        if (actionPlace != other.actionPlace) return false
        if (presentation != other.presentation) return false
        if (inputEventModel != other.inputEventModel) return false
        if (isInsideCommand != other.isInsideCommand) return false
        if (command != other.command) return false
        
        return true
    }
    //hash code trait
    override fun hashCode(): Int  {
        var __r = 0
        __r = __r*31 + timestampSetModel.hashCode()
        __r = __r*31 + actionId.hashCode()
        __r = __r*31 + actionPlace.hashCode()
        __r = __r*31 + presentation.hashCode()
        // A null field contributes 0, so it hashes the same as a present value whose own hash is
        // 0; equals still tells the two apart.
        __r = __r*31 + if (inputEventModel != null) inputEventModel.hashCode() else 0
        __r = __r*31 + isInsideCommand.hashCode()
        __r = __r*31 + if (command != null) command.hashCode() else 0
        return __r
    }
    //pretty print
    override fun print(printer: PrettyPrinter)  {
        printer.println("RdCallActionRequest (")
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
     * The printer writes the same fields as print, but on one line, so toString and print stay
     * consistent when a field is added to print.
     */
    override fun toString() = PrettyPrinter().singleLine().also { print(it) }.toString()
}
