package com.jetbrains.rd.ide.model

import com.jetbrains.rd.framework.AbstractBuffer

// Writes any enum value as its ordinal.
object BackendDaemonStateEnumWriter : Function2<AbstractBuffer, Enum<*>, Unit> {
    override fun invoke(stream: AbstractBuffer, x: Enum<*>)  {
        // Reordering the enum's constants changes the number written here.
        stream.writeInt(x.ordinal)
    }
}
