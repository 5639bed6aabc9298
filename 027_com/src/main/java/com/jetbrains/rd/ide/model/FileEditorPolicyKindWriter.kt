/*
 * Serializes any enum value as its ordinal, written as one int.
 */
package com.jetbrains.rd.ide.model

import com.jetbrains.rd.framework.AbstractBuffer

object FileEditorPolicyKindWriter : (AbstractBuffer, Enum<*>) -> Unit
{
	override fun invoke(stream: AbstractBuffer, x: Enum<*>)
	{
		stream.writeInt(x.ordinal)
	}
}
