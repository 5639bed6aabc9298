package com.jetbrains.integrations.core

import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rd.util.lifetime.isAlive
import java.util.logging.Logger
import kotlin.contracts.ExperimentalContracts
import kotlin.contracts.contract
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.EmptyCoroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch

const val CANCELLED_STATUS_TEXT = "Cancelled."

val LOGGER = Logger.getLogger("com.jetbrains.integrations.core")

fun (suspend CoroutineScope.(progress: Double, statusText: CharSequence) -> Unit)
.toProgressListener(
    context: CoroutineContext = EmptyCoroutineContext
): ProgressListener {
    return object : AbstractProgressListener() {
        /**
         * Read once when the listener is built, so later cancellation of the context does not
         * change it. A context without a Job counts as active, so this starts false.
         */
        private val isCanceled = !context.isActive
        override fun isCanceled() = isCanceled

        override fun progress(
            ratio: Double,
            statusText: CharSequence
        ) {
            @Suppress("OPT_IN_USAGE")
            GlobalScope.launch(context) {
                this@toProgressListener.invoke(this, ratio, statusText)
            }
        }
    }
}

fun ((progress: Double, statusText: CharSequence) -> Unit)
.toProgressListener(): ProgressListener {
    return object : AbstractProgressListener() {
        private var isCanceled = false
        override fun isCanceled() = isCanceled

        override fun progress(
            ratio: Double,
            statusText: CharSequence
        ) {
            invoke(ratio, statusText)
        }
    }
}

fun ProgressListener.subProgressFor(
    index: Int,
    size: Int
): ProgressListener {
    // At least one slice is needed, so the division below never has a zero denominator.
    require(size > 0) { "Size should be non-negative: $size" }
    require(0 <= index && index < size) { "Should be 0 <= index < size: index = $index, size = $size" }
    // Slice `index` covers [index/size, (index+1)/size). For example, index 2 of size 4 gives 0.5
    // to 0.75 with weight 0.25, so a child ratio of 0.5 reports 0.625.
    val startRatio = index.toDouble() / size
    val endRatio = (index + 1).toDouble() / size
    val weight = endRatio - startRatio
    return object : ProgressListener {
        override fun isCanceled() = this@subProgressFor.isCanceled()

        override fun progress(ratio: Double?, lazyStatusText: () -> CharSequence?) {
            if (ratio == null) {
                // A null ratio is passed on without mapping, so only the status text is forwarded.
                this@subProgressFor.progress(lazyStatusText = lazyStatusText)
            } else {
                this@subProgressFor.progress(startRatio + weight * ratio, lazyStatusText)
            }
        }
    }
}

/**
 * Apply [action] to all elements of array passing [ProgressListener] to report progress.
 * [progressListener] is automatically notified that all data was handled.
 *
 * If [lifetime] is terminated or [progressListener] is canceled [action] will not be applied further.
 * In both cases [progressListener] is still notified that all data was handled.
 */
@OptIn(ExperimentalContracts::class)
inline fun LongArray.forEachWithProgress(
    progressListener: ProgressListener,
    lifetime: Lifetime = Lifetime.eternal,
    action: (ProgressListener, Long) -> Unit
) {
    contract {
        callsInPlace(action)
    }
    // Cancellation is checked before every element, and once cancelled all later elements are
    // skipped. The cancelled status goes out only when the last element is skipped. An empty array
    // sends nothing.
    forEachIndexed { index, element ->
        if (lifetime.isAlive && !progressListener.isCanceled()) {
            action(progressListener.subProgressFor(index, size), element)
        } else if (index + 1 == size) {
            LOGGER.info(CANCELLED_STATUS_TEXT)
            progressListener.progress { CANCELLED_STATUS_TEXT }
        }
    }
}

/**
 * Apply [action] to all elements of array passing [ProgressListener] to report progress.
 * [progressListener] is automatically notified that all data was handled.
 *
 * If [lifetime] is terminated or [progressListener] is canceled [action] will not be applied further.
 * In both cases [progressListener] is still notified that all data was handled.
 */
@OptIn(ExperimentalContracts::class)
inline fun <T> LongArray.forEachWithProgress(
    progressListener: ProgressListener,
    transform: (Long) -> T,
    lifetime: Lifetime = Lifetime.eternal,
    action: (ProgressListener, T) -> Unit
) {
    contract {
        callsInPlace(action)
    }
    forEachIndexed { index, element ->
        if (lifetime.isAlive && !progressListener.isCanceled()) {
            action(progressListener.subProgressFor(index, size), transform(element))
        } else if (index + 1 == size) {
            LOGGER.info(CANCELLED_STATUS_TEXT)
            progressListener.progress { CANCELLED_STATUS_TEXT }
        }
    }
}

/**
 * Apply [action] to all elements of list passing [ProgressListener] to report progress.
 * [progressListener] is automatically notified that all data was handled.
 *
 * If [lifetime] is terminated or [progressListener] is canceled [action] will not be applied further.
 * In both cases [progressListener] is still notified that all data was handled.
 */
@OptIn(ExperimentalContracts::class)
fun <T> List<T>.forEachWithProgress(
    progressListener: ProgressListener,
    lifetime: Lifetime = Lifetime.eternal,
    action: (ProgressListener, T) -> Unit
) {
    contract {
        callsInPlace(action)
    }
    // This one is not inline, so `action` cannot return from the caller.
    forEachIndexed { index, element ->
        if (lifetime.isAlive && !progressListener.isCanceled()) {
            action(progressListener.subProgressFor(index, size), element)
        } else if (index + 1 == size) {
            LOGGER.info(CANCELLED_STATUS_TEXT)
            progressListener.progress { CANCELLED_STATUS_TEXT }
        }
    }
}

/**
 * Apply [transform] to all elements of collection passing [ProgressListener] to report progress.
 * [progressListener] is automatically notified that all data was handled.
 *
 * If [lifetime] is terminated or [progressListener] is canceled [transform] will not be applied further.
 * In both cases [progressListener] is still notified that all data was handled.
 */
@OptIn(ExperimentalContracts::class)
inline fun <T, R : Any> Collection<T>.mapWithProgress(
    progressListener: ProgressListener,
    lifetime: Lifetime = Lifetime.eternal,
    transform: (ProgressListener, T) -> R?
): List<R> {
    contract {
        callsInPlace(transform)
    }
    // Skipped elements and null results are both dropped, so the result can be shorter than the
    // collection.
    return mapIndexedNotNull { index, element ->
        if (lifetime.isAlive && !progressListener.isCanceled()) {
            transform(progressListener.subProgressFor(index, size), element)
        } else {
            if (index + 1 == size) {
                LOGGER.info(CANCELLED_STATUS_TEXT)
                progressListener.progress { CANCELLED_STATUS_TEXT }
            }
            null
        }
    }
}
