/*
 * Writes a ReformatOnPasteKind to the buffer as its Int ordinal.
 */
package com.jetbrains.rd.ide.model

import com.jetbrains.rd.framework.AbstractBuffer

val ReformatOnPasteKindWriter : (AbstractBuffer, (ReformatOnPasteKind)) -> Unit = { stream, x -> stream.writeInt(x.ordinal) }
