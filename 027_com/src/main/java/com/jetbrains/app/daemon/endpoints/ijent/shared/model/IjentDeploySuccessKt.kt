/*
 * Builds an IjentDeploySuccess by applying the block to a fresh Builder.
 */
package com.jetbrains.app.daemon.endpoints.ijent.shared.model

fun IjentDeploySuccess(block: IjentDeploySuccess.Builder.() -> Unit): IjentDeploySuccess = IjentDeploySuccess.Builder().apply(block).build()
