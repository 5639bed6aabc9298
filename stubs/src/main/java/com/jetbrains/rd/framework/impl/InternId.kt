// Stand-in for the rd protocol library (rd-framework): ids of interned values
package com.jetbrains.rd.framework.impl

import com.jetbrains.rd.framework.AbstractBuffer

data class InternId(val value: Int) {
    val isValid: Boolean get() = value >= 0

    companion object {
        val invalid = InternId(-1)
    }
}

fun AbstractBuffer.readInternId(): InternId = InternId(readInt())
fun AbstractBuffer.writeInternId(id: InternId) = writeInt(id.value)
