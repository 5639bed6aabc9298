/*
 * Lets callers write GenericIjentError { message = "..." }, where the block must set message.
 */
@file:JvmName("GenericIjentErrorKt")

package com.jetbrains.app.daemon.endpoints.ijent.shared.model

fun GenericIjentError(block: GenericIjentError.Builder.() -> Unit): GenericIjentError =
  GenericIjentError.Builder()
    .apply(block)
    .build()
