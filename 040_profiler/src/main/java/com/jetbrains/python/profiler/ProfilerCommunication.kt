/*
 * Handles the profiler's Thrift binary messages: responses are read as a 4-byte big-endian length
 * followed by that many bytes, and then either open a saved snapshot or show inline stats with the
 * remote path mappings attached. ProfilerCommunication sends snapshot requests in the same framing
 * over its writer, which starts as null, so captureSnapshot fails at once until a writer has been
 * assigned. Each request gets a fresh id from an AtomicInteger, and its SettableFuture is kept in
 * responses under that id. The caller receives that future passed through CaptureSnapshotFunction.
 */
package com.jetbrains.python.profiler

import com.intellij.execution.process.ProcessHandler
import com.intellij.openapi.application.PathManager
import com.intellij.openapi.project.Project
import com.intellij.openapi.projectRoots.Sdk
import com.jetbrains.python.remote.PythonRemoteInterpreterManager
import com.google.common.util.concurrent.Futures
import com.google.common.util.concurrent.ListenableFuture
import com.google.common.util.concurrent.MoreExecutors
import com.google.common.util.concurrent.SettableFuture
import java.io.DataInputStream
import java.io.DataOutputStream
import java.io.File
import java.net.ServerSocket
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicInteger
import org.apache.thrift.TSerializer
import org.apache.thrift.TDeserializer
import org.apache.thrift.protocol.TBinaryProtocol

// Communication with the profiler and
//  processing its result.


fun processResponse(project: Project,
                    sdk: Sdk,
                    response: ProfilerResponse,
                    processHandler: ProcessHandler?) {
    // A snapshot path takes precedence, and the inline ystats are looked at only when no path is
    // set.
    if (response.snapshot_filepath != null) {
        processSavedSnapshot(project, sdk, response.snapshot_filepath)
    }
    else {
        // A response carrying neither a path nor data throws here, and the exception reaches the
        // caller.
        val data = response.ystats ?: throw IllegalStateException(
                "Response should contain snapshot path or snapshot data")

        val profileStatData = ProfileStatData(data)
        // Mappings are attached before the results are opened, so the view can convert remote file
        // paths to local ones.
        addPathMappingsInfo(profileStatData, processHandler)
        openProfileResultsInEditor(project, profileStatData, null)
    }
}

/**
 * With a null handler, which is the case when no process is attached, no mapping is stored at all.
 */
fun addPathMappingsInfo(profileStatData: ProfileStatData, processHandler: ProcessHandler?) {
    if (processHandler != null) {
        // The handler's value is copied as is, and it may itself be null.
        profileStatData.putUserData(PythonRemoteInterpreterManager.PATH_MAPPING_SETTINGS_KEY,
                                    processHandler.getUserData(
                                            PythonRemoteInterpreterManager.PATH_MAPPING_SETTINGS_KEY))
    }
}

fun generateSnapshotPath(project: Project): String {
    // For example, a system path "/sys" and project "demo" give "/sys/snapshots/demo", so every
    // call for the same project yields the same path.
    val snapshotsRootPath = PathManager.getSystemPath() + File.separator + "snapshots"
    val fileSeparator = File.separator
    val path = "$snapshotsRootPath${fileSeparator}${project.name}"
    return path
}

fun readProfilerResponse(reader: DataInputStream): ProfilerResponse {
    // readFully blocks until all n bytes have arrived, or throws EOFException if the stream ends
    // first.
    val n = reader.readInt()
    val array = ByteArray(n)
    reader.readFully(array, 0, n)

    return readResponseFromArray(array)
}

fun readResponseFromArray(array: ByteArray): ProfilerResponse {
    val response = ProfilerResponse()
    // This must be the same binary protocol that captureSnapshot uses to serialize requests.
    val deserializer = TDeserializer(
            TBinaryProtocol.Factory())
    deserializer.deserialize(response, array)
    return response
}

/**
 * The connection with the running profiler: it connects once to the server socket; answers to requests complete the
 * futures waiting under their id, other responses are processed as they come.
 */
class ProfilerCommunication(val project: Project, val sdk: Sdk, val serverSocket: ServerSocket, val processHandler: ProcessHandler) {
    /**
     * While this is null, captureSnapshot returns a failed future instead of writing.
     */
    var writer: DataOutputStream? = null
    /**
     * Pending futures are keyed by request id, and the concurrent map allows other threads to
     * access entries while requests are added.
     */
    val responses: MutableMap<Int, SettableFuture<ProfilerResponse>> = ConcurrentHashMap()
    /**
     * The first id handed out is 1, because incrementAndGet increments before it returns.
     */
    private val lastId = AtomicInteger()

    init {
        // Because the connection runnable starts on its own thread, the constructor returns
        // without waiting for the profiler.
        Thread(AcceptConnectionRunnable(this), "Profiler connection").start()
    }

    fun captureSnapshot(): ListenableFuture<ProfilerResponse> {
        val out = writer ?: return Futures.immediateFailedFuture(IllegalStateException("The profiler is not connected"))
        val id = lastId.incrementAndGet()
        val future = SettableFuture.create<ProfilerResponse>()
        // The future is registered before the request is sent, so a reply that arrives immediately
        // can still find it.
        responses[id] = future
        val request = TSerializer(TBinaryProtocol.Factory()).serialize(ProfilerRequest(id, generateSnapshotPath(project)))
        // Locking the stream keeps the length and the body of concurrent requests from
        // interleaving on the wire.
        synchronized(out) {
            out.writeInt(request.size)
            out.write(request)
            out.flush()
        }
        // With directExecutor, the transform runs on whichever thread completes the future, and
        // `!!` assumes that the response is non-null.
        return Futures.transform(future, GuavaFunctionAdapter<ProfilerResponse, ProfilerResponse> { CaptureSnapshotFunction(it!!) },
                                 MoreExecutors.directExecutor())
    }
}
