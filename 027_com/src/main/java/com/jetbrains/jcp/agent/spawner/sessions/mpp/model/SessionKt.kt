/*
 * Creates a Session by running the block on a fresh Session.Builder and then calling its build.
 */
@file:JvmName("SessionKt")

package com.jetbrains.jcp.agent.spawner.sessions.mpp.model

public fun Session(block: (Session.Builder) -> Unit): Session {
    val builder: Session.Builder = Session.Builder()
    block.invoke(builder)
    return builder.build()
}
