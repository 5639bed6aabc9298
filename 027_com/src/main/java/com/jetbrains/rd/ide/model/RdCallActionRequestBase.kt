/*
 * Defines a serializable request record holding a timestamp set, an action id and place, a
 * presentation, an optional input event, a command flag and an optional command start. The
 * companion reads these seven fields in a fixed order, and the private write emits them in that
 * same order, so the two must change together. When a subtype id is not recognised,
 * readUnknownInstance reads the same prefix and keeps the remaining bytes in an
 * RdCallActionRequestBase_Unknown. Equality, hashing and pretty-printing all walk the seven fields
 * in declaration order.
 */
package com.jetbrains.rd.ide.model

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.IAbstractDeclaration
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

open class RdCallActionRequestBase (
    val timestampSetModel: ActionTimestampSetModel,
    val actionId: kotlin.String,
    val actionPlace: kotlin.String,
    val presentation: PresentationModel,
    val inputEventModel: InputEventModel?,
    val isInsideCommand: kotlin.Boolean,
    val command: RdPatchCmdStart?
) : RdRequest() {
    /**
     * Serves both as the marshaller for this exact type and as the abstract declaration that
     * supplies readUnknownInstance for subtype ids not known locally.
     */
    companion object : IMarshaller<RdCallActionRequestBase>, IAbstractDeclaration<RdCallActionRequestBase> {
        override val _type: KClass<RdCallActionRequestBase> = RdCallActionRequestBase::class
        override val id: RdId get() = RdId(-3006284807672574329)
        
        @Suppress("UNCHECKED_CAST")
        override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): RdCallActionRequestBase  {
            val timestampSetModel = ActionTimestampSetModel.read(ctx, buffer)
            val actionId = buffer.readString()
            val actionPlace = buffer.readString()
            val presentation = PresentationModel.read(ctx, buffer)
            val inputEventModel = buffer.readNullable{ ctx.serializers.readPolymorphic(ctx, buffer, InputEventModel.Companion) }
            val isInsideCommand = buffer.readBool()
            val command = buffer.readNullable{ RdPatchCmdStart.read(ctx, buffer) }
            return RdCallActionRequestBase(timestampSetModel, actionId, actionPlace, presentation, inputEventModel, isInsideCommand, command)
        }
        
        /**
         * Delegates to the private instance write, which the companion can reach because it
         * belongs to the same class.
         */
        override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: RdCallActionRequestBase)  {
            value.write(ctx, buffer)
        }
        
        /**
         * Reads the known prefix exactly as read does, then copies the rest of the declared size
         * as raw bytes. For example, an object starting at 100 with size 40, whose known fields
         * end at 130, leaves 10 bytes.
         */
        override fun readUnknownInstance(ctx: SerializationCtx, buffer: AbstractBuffer, unknownId: RdId, size: Int): RdCallActionRequestBase  {
            val objectStartPosition = buffer.position
            val timestampSetModel = ActionTimestampSetModel.read(ctx, buffer)
            val actionId = buffer.readString()
            val actionPlace = buffer.readString()
            val presentation = PresentationModel.read(ctx, buffer)
            val inputEventModel = buffer.readNullable{ ctx.serializers.readPolymorphic(ctx, buffer, InputEventModel.Companion) }
            val isInsideCommand = buffer.readBool()
            val command = buffer.readNullable{ RdPatchCmdStart.read(ctx, buffer) }
            val unknownBytes = ByteArray(objectStartPosition + size - buffer.position); buffer.readByteArrayRaw(unknownBytes) /* unchecked: should always read remaining */
            return RdCallActionRequestBase_Unknown(timestampSetModel, actionId, actionPlace, presentation, inputEventModel, isInsideCommand, command, unknownId, unknownBytes)
        }
    }
    
    
    /**
     * Must mirror read field for field. Nullable fields use writeNullable so that read's
     * readNullable can tell an absent value from a present one.
     */
    private fun write(ctx: SerializationCtx, buffer: AbstractBuffer)  {
        ActionTimestampSetModel.write(ctx, buffer, this@RdCallActionRequestBase.timestampSetModel)
        buffer.writeString(this@RdCallActionRequestBase.actionId)
        buffer.writeString(this@RdCallActionRequestBase.actionPlace)
        PresentationModel.write(ctx, buffer, this@RdCallActionRequestBase.presentation)
        buffer.writeNullable(this@RdCallActionRequestBase.inputEventModel) { ctx.serializers.writePolymorphic(ctx, buffer, it) }
        buffer.writeBool(this@RdCallActionRequestBase.isInsideCommand)
        buffer.writeNullable(this@RdCallActionRequestBase.command) { RdPatchCmdStart.write(ctx, buffer, it) }
    }
    
    
    override fun equals(other: Any?): Boolean  {
        if (this === other) return true
        // Compares runtime classes instead of using is, so a base instance never equals a subclass
        // instance holding the same values.
        if (other == null || other::class != this::class) return false
        
        other as RdCallActionRequestBase
        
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
     * Folds the fields with multiplier 31; with field hashes a, b and c the first three steps give
     * (a*31 + b)*31 + c, and Int overflow wraps. A null field contributes 0, because Kotlin's
     * Any?.hashCode returns 0 for null.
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
     * Prints the type name, one indented line per field, then the closing parenthesis.
     */
    override fun print(printer: PrettyPrinter)  {
        printer.println("RdCallActionRequestBase (")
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
}
