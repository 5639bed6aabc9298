/*
 * Applies a block to a fresh Builder, then builds the connection.
 */
@file:JvmName("RpcConnectionKt")

package com.jetbrains.jcp.agent.spawner.sessions.mpp.model

fun RpcConnection(block: RpcConnection.Builder.() -> Unit): RpcConnection = RpcConnection.Builder().apply(block).build()
