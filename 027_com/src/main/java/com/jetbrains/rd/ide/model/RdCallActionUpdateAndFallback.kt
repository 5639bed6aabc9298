/*
 * Carries an action request that adds a frontendActionId to the common action request fields, and
 * converts it to and from the rd wire format through its companion marshaller. Reading builds
 * every inherited field from the buffer first and frontendActionId last. Writing goes from the
 * companion's write into the private instance write, which emits the same fields in the same
 * order. Equality, hashing and printing cover all eight values, so two requests match only when
 * their classes are identical and each field matches.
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

class RdCallActionUpdateAndFallback (
    val frontendActionId: String,
    timestampSetModel: ActionTimestampSetModel,
    actionId: String,
    actionPlace: String,
    presentation: PresentationModel,
    inputEventModel: InputEventModel?,
    isInsideCommand: Boolean,
    command: RdPatchCmdStart?
) : RdCallActionRequestBase (
    timestampSetModel,
    actionId,
    actionPlace,
    presentation,
    inputEventModel,
    isInsideCommand,
    command
)  {
    /**
     * The companion is the IMarshaller for this type, and its read and write are the entry points
     * for serialization; the two must keep the same field order, or every field after a mismatch
     * is misparsed.
     */
    companion object : IMarshaller<RdCallActionUpdateAndFallback> {
        override val _type: KClass<RdCallActionUpdateAndFallback> = RdCallActionUpdateAndFallback::class

        @Suppress("UNUSED_VARIABLE")
        override val id: RdId get() = RdId(-1698341289193929577L)

        @Suppress("UNCHECKED_CAST")
        override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): RdCallActionUpdateAndFallback  {
            val timestampSetModel = ActionTimestampSetModel.read(ctx, buffer)
            val actionId = buffer.readString()
            val actionPlace = buffer.readString()
            val presentation = PresentationModel.read(ctx, buffer)
            // The input event is read polymorphically through ctx.serializers, so its concrete
            // subtype comes from the buffer rather than from InputEventModel itself; this
            // readNullable must stay paired with the writeNullable in write.
            val inputEventModel = buffer.readNullable { ctx.serializers.readPolymorphic(ctx, buffer, InputEventModel) }
            val isInsideCommand = buffer.readBool()
            val command = buffer.readNullable { RdPatchCmdStart.read(ctx, buffer) }
            // frontendActionId is the first constructor argument but is read last, after every
            // inherited field; moving this read without moving the matching write would break
            // decoding of data produced by write below.
            val frontendActionId = buffer.readString()
            return RdCallActionUpdateAndFallback(frontendActionId, timestampSetModel, actionId, actionPlace, presentation, inputEventModel, isInsideCommand, command)
        }

        override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: RdCallActionUpdateAndFallback)  {
            value.write(ctx, buffer)
        }

    }
    /**
     * Private, so that serialization enters through the companion's write; it reads the inherited
     * properties that the constructor passed up to RdCallActionRequestBase.
     */
    private fun write(ctx: SerializationCtx, buffer: AbstractBuffer)  {
        ActionTimestampSetModel.write(ctx, buffer, timestampSetModel)
        buffer.writeString(actionId)
        buffer.writeString(actionPlace)
        PresentationModel.write(ctx, buffer, presentation)
        buffer.writeNullable(inputEventModel) { ctx.serializers.writePolymorphic(ctx, buffer, it) }
        buffer.writeBool(isInsideCommand)
        buffer.writeNullable(command) { RdPatchCmdStart.write(ctx, buffer, it) }
        buffer.writeString(frontendActionId)
    }

    //equality trait
    override fun equals(other: Any?): Boolean  {
        if (this === other) return true
        // Comparing exact classes means an instance of any subclass never equals an instance of
        // this class, even when all fields are equal.
        if (other == null || other::class != this::class) return false

        other as RdCallActionUpdateAndFallback

        if (frontendActionId != other.frontendActionId) return false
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
        __r = __r*31 + frontendActionId.hashCode()
        __r = __r*31 + timestampSetModel.hashCode()
        __r = __r*31 + actionId.hashCode()
        __r = __r*31 + actionPlace.hashCode()
        __r = __r*31 + presentation.hashCode()
        // A null nullable field adds 0, so a null inputEventModel hashes like a value whose
        // hashCode is 0; the 31 multiplier makes field order matter, and Int overflow wraps
        // without error.
        __r = __r*31 + (inputEventModel?.hashCode() ?: 0)
        __r = __r*31 + isInsideCommand.hashCode()
        __r = __r*31 + (command?.hashCode() ?: 0)
        return __r
    }
    //pretty print
    override fun print(printer: PrettyPrinter)  {
        printer.println("RdCallActionUpdateAndFallback (")
        printer.indent {
            print("frontendActionId = "); frontendActionId.print(printer); println()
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
     * toString feeds print into a single-line PrettyPrinter, so it shows every field, including
     * the nested models, on one line.
     */
    override fun toString() = PrettyPrinter().singleLine().also { print(it) }.toString()
}
