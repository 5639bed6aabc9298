// Stand-in for the IDE host: the rd library's lifetimes (com.jetbrains.rd.util.lifetime)
package com.jetbrains.rd.util.lifetime

open class Lifetime {
    open val isAlive: Boolean get() = true

    companion object {
        val eternal: Lifetime = Lifetime()
        @get:JvmName("getEternalLifetime") val Eternal: Lifetime get() = eternal
    }
}

val Lifetime.isAlive: Boolean get() = this.isAlive
