/*
 * Reports progress as an optional ratio plus status text that is built only on demand, and lets
 * the caller check whether work was cancelled.
 */
package com.jetbrains.integrations.core

public interface ProgressListener {
    public fun progress(ratio: Double? = null, lazyStatusText: () -> CharSequence? = { null })
    public fun isCanceled(): Boolean

    /**
     * The companion is a no-op listener that ignores progress and never reports cancellation.
     */
    public companion object : ProgressListener {
        override fun progress(ratio: Double?, lazyStatusText: () -> CharSequence?) {
        }

        override fun isCanceled(): Boolean = false
    }
}
