/*
 * Applies block to a fresh Builder; unset fields stay null.
 */
package com.jetbrains.app.daemon.endpoints.intellij.shared.model

fun Icon(block : Icon.Builder.() -> Unit) = Icon.Builder().apply(block).build()
