/*
 * Defines a markup model with no data of its own, so it travels over the protocol only as its
 * identity: the companion marshaller writes the entity id, and reading that id back yields a new
 * instance carrying it.
 */
package com.jetbrains.rd.ide.model

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.IMarshaller
import com.jetbrains.rd.framework.RdId
import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.framework.base.withId
import com.jetbrains.rd.util.string.PrettyPrinter
import kotlin.reflect.KClass

class RdEmptyMarkupModel : RdMarkupModelBase() {
	companion object : IMarshaller<RdEmptyMarkupModel> {
		override val _type: KClass<RdEmptyMarkupModel> = RdEmptyMarkupModel::class
		
		override val id get() = RdId(4398854222885648921L)
		
		@Suppress("UNCHECKED_CAST")
		override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): RdEmptyMarkupModel  {
			val _id = RdId.read(buffer)
			// The id read from the buffer is attached so that the object on this side keeps the
			// identity the writer sent.
			return RdEmptyMarkupModel().withId(_id) as RdEmptyMarkupModel
		}
		
		override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: RdEmptyMarkupModel)  {
			value.rdid.write(buffer)
		}
	}
	override fun print(printer: PrettyPrinter) {
		printer.println("RdEmptyMarkupModel (")
		printer.print(")")
	}
	override fun deepClone(): RdEmptyMarkupModel   {
		// Builds a new instance without calling withId, so the clone does not take over this
		// object's id.
		return RdEmptyMarkupModel(
		)
	}
}
