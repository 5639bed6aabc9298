/*
 * Wraps one value in a read-only StateFlow that never emits anything else.
 */
package com.jetbrains.libraries.ex.coroutines.flow

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

/**
 * No reference to the mutable flow is kept, so its value can't change.
 */
public fun <T> SingleStateFlow(value: T): StateFlow<T> = MutableStateFlow(value).asStateFlow()
