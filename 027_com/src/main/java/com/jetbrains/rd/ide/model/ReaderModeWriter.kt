/*
 * Writes a ReaderMode to the buffer as its Int ordinal.
 */
package com.jetbrains.rd.ide.model

import com.jetbrains.rd.framework.AbstractBuffer

val ReaderModeWriter : (AbstractBuffer, (ReaderMode)) -> Unit = { stream, x -> stream.writeInt(x.ordinal) }
