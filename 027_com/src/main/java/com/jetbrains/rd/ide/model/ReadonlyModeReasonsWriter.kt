/*
 * Writes a ReadonlyModeReasons to the buffer as its Int ordinal.
 */
package com.jetbrains.rd.ide.model

import com.jetbrains.rd.framework.AbstractBuffer

val ReadonlyModeReasonsWriter : (AbstractBuffer, (ReadonlyModeReasons)) -> Unit = { stream, x -> stream.writeInt(x.ordinal) }
