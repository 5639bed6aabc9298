package com.jetbrains.app.daemon.shared.impl

/**
 * A value together with the number of attempts it took to obtain it.
 */
data class RetriedValue<T>(
    val value: T,
    val attempts: Int
)
