/*
 * Describes one UI change step that runs a named action at a given place with a chosen execution
 * strategy on the control identified by the inherited controlId. The companion marshaller turns it
 * into bytes and back, and read must consume fields in exactly the order write emits them:
 * controlId, actionId, actionPlace, then executionStrategy. Equality, hashing and printing all
 * cover the same four fields.
 */
package com.jetbrains.rd.ide.model

import com.jetbrains.ide.model.uiautomation.ComponentId
import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.IMarshaller
import com.jetbrains.rd.framework.RdId
import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.framework.readEnum
import com.jetbrains.rd.framework.writeEnum
import com.jetbrains.rd.util.string.PrettyPrinter
import com.jetbrains.rd.util.string.print
import kotlin.reflect.KClass

class RdExecuteLocalActionStep (
	val actionId: String,
	val actionPlace: String,
	val executionStrategy: RdActionExecutionStrategy,
	controlId: ComponentId
) : RdPatchUIChangeItem(controlId) {
	companion object : IMarshaller<RdExecuteLocalActionStep> {
		override val _type: KClass<RdExecuteLocalActionStep> = RdExecuteLocalActionStep::class
		
		override val id get() = RdId(1180289527791086525L)
		
		@Suppress("UNCHECKED_CAST")
		override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): RdExecuteLocalActionStep  {
			// controlId comes first because write puts it first. It goes through the polymorphic
			// serializers, so a subtype of ComponentId keeps its concrete type.
			val controlId = ctx.serializers.readPolymorphic(ctx, buffer, ComponentId) as ComponentId
			val actionId = buffer.readString()
			val actionPlace = buffer.readString()
			// Pairs with writeEnum below. The enum is read back as RdActionExecutionStrategy, so
			// both sides must agree on that type.
			val executionStrategy = buffer.readEnum<RdActionExecutionStrategy>()
			return RdExecuteLocalActionStep(actionId, actionPlace, executionStrategy, controlId)
		}
		
		override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: RdExecuteLocalActionStep)  {
			ctx.serializers.writePolymorphic(ctx, buffer, value.controlId)
			buffer.writeString(value.actionId)
			buffer.writeString(value.actionPlace)
			buffer.writeEnum(value.executionStrategy)
		}
	}
	override fun equals(other: Any?): Boolean  {
		if (this === other) return true
		// Compares runtime classes rather than using is, so an instance of a subclass never equals
		// an instance of this class.
		if (other == null || other::class != this::class) return false
		
		other as RdExecuteLocalActionStep
		
		if (actionId != other.actionId) return false
		if (actionPlace != other.actionPlace) return false
		if (executionStrategy != other.executionStrategy) return false
		if (controlId != other.controlId) return false
		
		return true
	}
	override fun hashCode(): Int  {
		// Combines the same four fields as equals, each step multiplying by 31 and adding the next
		// hash, so objects that are equal get equal hash codes.
		var __r = 0
		__r = __r*31 + actionId.hashCode()
		__r = __r*31 + actionPlace.hashCode()
		__r = __r*31 + executionStrategy.hashCode()
		__r = __r*31 + controlId.hashCode()
		return __r
	}
	override fun print(printer: PrettyPrinter) {
		printer.println("RdExecuteLocalActionStep (")
		printer.indent {
			print("actionId = "); actionId.print(printer); println()
			print("actionPlace = "); actionPlace.print(printer); println()
			print("executionStrategy = "); executionStrategy.print(printer); println()
			print("controlId = "); controlId.print(printer); println()
		}
		printer.print(")")
	}
	/**
	 * Prints through the same print method on a single line, so toString shows the same fields as
	 * the pretty-printed form.
	 */
	override fun toString() = PrettyPrinter().singleLine().also { print(it) }.toString()
}
