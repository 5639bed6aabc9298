package com.jetbrains.toolbox.api.core.util

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.mapNotNull

/**
 * Removes Loading from the state.
 */
public fun <T : Any> Flow<LoadableState<out T>>.filterNotLoading(): Flow<T> =
    mapNotNull { loadableState -> loadableState.takeIfValue()?.value }
