package com.jetbrains.rd.ide.document

import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.diagnostic.trace
import com.intellij.util.concurrency.ThreadingAssertions
import com.jetbrains.rd.ide.model.RdDocumentChangeBase
import com.jetbrains.rd.ide.model.RdDocumentVersion
import com.jetbrains.rd.util.lifetime.Lifetime
import fleet.bifurcan.SortedMap
import java.util.TreeMap
import java.util.concurrent.CopyOnWriteArrayList
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.Deferred

/**
 * History keyed by version but ordered only by the numeric value; see versionByValueComparator.
 */
typealias SortedHistory = SortedMap<RdDocumentVersion, RdDocumentChangeBase>

class DocumentLog(
    private val considerGlobalSuppressors: Boolean
) {
    companion object {
        private val logger = Logger.getInstance(DocumentLog::class.java)

        fun registerSuppressor(lifetime: Lifetime, suppressor: DocumentLogShrinkingSuppressor) {
            // The suppressor is added only if the lifetime is still alive and is removed when it
            // terminates. The list is shared by every DocumentLog.
            lifetime.bracketIfAlive({  suppressors.add(suppressor) }, { suppressors.remove(suppressor) })
        }
    }

    // Mutated only on the EDT; background readers observe it through [published].
    private var history: SortedHistory = emptyHistory()
    // Version set by the last add/addOrUpdate/rollbackHistoryToVersion. Written via setHeadVersion under [pinLock] so that
    // captureAndPin reads it consistently from other threads.
    private var headVersion: RdDocumentVersion = initialDocVersion

    var lastKnownVersion: RdDocumentVersion = initialDocVersion
        private set

    // Completed once, by updateLastKnownVersion, with the first version that replaces the initial one.
    private val completableNonInitialVersion = CompletableDeferred<RdDocumentVersion>()
    internal val deferredNonInitialVersion: Deferred<RdDocumentVersion> get() = completableNonInitialVersion

    // Versions pinned against shrinking: version value -> pin count. Guarded by [pinLock], which also guards writes of
    // [headVersion].
    private val pinLock = Any()
    private val pins = TreeMap<Int, Int>()

    // Immutable (headVersion, history) view of the log for background readers; replaced on the EDT.
    @Volatile private var published: DocumentLogSnapshot = DocumentLogSnapshot(headVersion, history)

    // Read-only view for background threads.
    internal fun currentSnapshot(): DocumentLogSnapshot = published

    // Republishes the live (history, headVersion) as an immutable snapshot. Must be called on the EDT.
    fun publish() {
        ThreadingAssertions.assertEventDispatchThread()
        published = DocumentLogSnapshot(headVersion, history)
    }

    // Captures the current head, pins it against shrinking, and returns it.
    fun captureAndPin(): RdDocumentVersion {
        synchronized(pinLock) {
            val headBefore = headVersion
            // Pins are counted, so a head captured twice stays pinned until releasePin has been
            // called twice.
            pins.merge(headBefore.value, 1) { a, b -> a + b }
            return headBefore
        }
    }

    // Releases one pin taken for [version].
    fun releasePin(version: RdDocumentVersion): Unit = synchronized(pinLock) {
        // Releasing a version that holds no pin does nothing.
        val count = pins[version.value] ?: return
        if (count <= 1) pins.remove(version.value) else pins[version.value] = count - 1
    }

    // Updates the head under [pinLock] so that captureAndPin reads it consistently.
    private fun setHeadVersion(v: RdDocumentVersion): Unit = synchronized(pinLock) { headVersion = v }

    private fun minPinnedValue(): Int? = synchronized(pinLock) { pins.firstEntry()?.key }

    fun updateLastKnownVersion(newVersion: RdDocumentVersion) {
        ThreadingAssertions.assertEventDispatchThread()
        // Moves forward on a higher value, or to any recorded version when the current one is not
        // recorded, even if its value is lower.
        if (newVersion.value > lastKnownVersion.value || (!isRecorded(lastKnownVersion) && isRecorded(newVersion))) {
            // Checked before the assignment, so only the first move away from the initial version
            // completes the deferred.
            if (lastKnownVersion == initialDocVersion) completableNonInitialVersion.complete(newVersion)
            lastKnownVersion = newVersion
        }

        // Runs even when lastKnownVersion did not change, because pins may have been released
        // since the last call.
        if (shrinkHistory(lastKnownVersion)) {
            publishTrim()
        }
    }

    /**
     * True if [version] is a real recorded change in the live [history], i.e. there is an entry under that key and
     * it has the same version.
     */
    private fun isRecorded(version: RdDocumentVersion): Boolean =
        history.get(version)?.newVersion == version

    // Republishes the trimmed history, but only if the published snapshot is still at the live head and that head is
    // recorded in [history].
    private fun publishTrim() {
        // If the live head has not been published yet, publishing here would expose it early, so
        // that is left to publish().
        if (published.headVersion == headVersion && isRecorded(headVersion)) {
            published = DocumentLogSnapshot(headVersion, history)
        }
    }

    fun addOrUpdate(version: RdDocumentVersion, change: RdDocumentChangeBase) {
        ThreadingAssertions.assertEventDispatchThread()
        checkKeyMatchesChange(version, change)
        history = history.put(version, change)
        setHeadVersion(version)
    }

    fun add(version: RdDocumentVersion, change: RdDocumentChangeBase) {
        ThreadingAssertions.assertEventDispatchThread()
        checkKeyMatchesChange(version, change)

        // Versions are expected to be consecutive: after a last key of 5, the next must be 6. A
        // gap is only logged, and the entry is still stored.
        if (!history.isEmpty() && lastKey().value != version.value - 1) {
            logger.error("Incorrect versions")
        }
        history = history.put(version, change)
        setHeadVersion(version)
    }

    private fun checkKeyMatchesChange(version: RdDocumentVersion, change: RdDocumentChangeBase) {
        if (change.newVersion != version) {
            logger.error("Document log key $version does not match change.newVersion ${change.newVersion}")
        }
    }

    /**
     * Newest key in the live [history]; callers must ensure it is non-empty. [SortedMap] keeps keys ordered by value,
     * so the newest entry sits at the highest index.
     */
    private fun lastKey(): RdDocumentVersion = history.nth(history.size() - 1).key

    /**
     * Drops the entries below [lastKnownVersion] and below the lowest pinned version. Returns true if anything was removed.
     */
    private fun shrinkHistory(lastKnownVersion: RdDocumentVersion): Boolean {
        // Only logs built with considerGlobalSuppressors consult the suppressors, and a single one
        // returning false blocks the shrink.
        if (considerGlobalSuppressors && !isShrinkingAllowed(lastKnownVersion)) {
            return false
        }
        // A version at or above the lowest pin is kept.
        val textBound = lastKnownVersion.value
        val pinMin = minPinnedValue()
        // With lastKnownVersion 10 and the lowest pin at 7, the floor is 7 and entries 7..10
        // survive. With no pins it is 10.
        val floor = if (pinMin != null) minOf(textBound, pinMin) else textBound

        val before = history.size()

        // Entries are iterated in ascending order, so stop at the first key that is kept.
        val linear = history.linear()
        // Iterates the unchanged persistent map while removing from the linear copy, so iteration
        // never sees its own removals.
        for (v in history) {
            if (v.key.value >= floor) break
            linear.remove(v.key)
        }

        val remaining = linear.forked()
        // Nothing was removed, so history keeps its current map and the caller skips republishing.
        if (remaining.size() == before) {
            return false
        }
        history = remaining
        logger.trace { "DocumentLog was shrunk to $lastKnownVersion version; removed entries: ${before - remaining.size()}, new size: ${remaining.size()}" }
        return true
    }

    fun rollbackHistoryToVersion(v: RdDocumentVersion) {
        ThreadingAssertions.assertEventDispatchThread()
        val before = history.size()
        // Remove entries strictly above the rollback target.
        val linear = history.linear()
        for (version in history) {
            // Rolling back to 5 with keys 3..8 removes 6, 7 and 8.
            if (version.key.value > v.value) linear.remove(version.key)
        }
        val remaining = linear.forked()
        if (remaining.size() != before) {
            history = remaining
            logger.trace { "DocumentLog rollback history to $v; removed entries: ${before - remaining.size()}, new size: ${remaining.size()}" }
        }
        // The head moves to [v] even when no entries were removed.
        setHeadVersion(v)
    }
}

        internal val suppressors: CopyOnWriteArrayList<DocumentLogShrinkingSuppressor> = CopyOnWriteArrayList()
/**
 * With no suppressors registered, all() is true and shrinking is allowed.
 */
internal fun isShrinkingAllowed(documentVersion: RdDocumentVersion): Boolean =
    suppressors.all { it.canShrink(documentVersion) }

/**
 * Two versions with the same value map to the same key, which is why isRecorded compares the
 * stored change's newVersion.
 */
private val versionByValueComparator = Comparator<RdDocumentVersion> { a, b -> a.value.compareTo(b.value) }

// Empty history ordered by version value.
internal fun emptyHistory(): SortedHistory = SortedHistory(versionByValueComparator)
