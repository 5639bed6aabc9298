package com.jetbrains.toolbox.api.core.util

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.mapNotNull

/**
 * Removes Loading from the state.
 */
public fun <T : Any> Flow<LoadableState<out T>>.filterNotLoading(): Flow<T> =
    mapNotNull { loadableState -> loadableState.takeIfValue()?.value }

/** A value that is still loading or has loaded. */
public sealed class LoadableState<out T> {
    public object Loading : LoadableState<Nothing>()

    public class Value<out T>(public val value: T) : LoadableState<T>()

    /** The loaded value, or null while loading. */
    public fun takeIfValue(): Value<T>? = this as? Value<T>
}
