/*
 * Uploads local helper directories to a remote host over SFTP and skips the upload when the remote
 * build.txt already matches localVersion. The constructor wraps doUploadFilesToRemote in a task
 * from createTask and picks an indicator for it. upload() then starts that task asynchronously,
 * either through the progress manager or on a CompletableFuture. If a subclass enables archive
 * copy, the roots are packed into a gzipped tar with a build.txt, uploaded and unpacked remotely;
 * if that returns false, files are uploaded one by one. Subclasses can override the entry filter,
 * the error handling and the archive switch.
 */
package com.jetbrains.plugins.remotesdk

import com.google.common.base.Predicate
import com.intellij.diagnostic.PerformanceWatcher
import com.intellij.openapi.diagnostic.logger
import com.intellij.openapi.progress.EmptyProgressIndicator
import com.intellij.openapi.progress.ProgressIndicator
import com.intellij.openapi.progress.ProgressManager
import com.intellij.openapi.progress.StandardProgressIndicator
import com.intellij.openapi.progress.Task
import com.intellij.openapi.progress.impl.BackgroundableProcessIndicator
import com.intellij.openapi.progress.impl.ProgressManagerImpl
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.NlsContexts
import com.intellij.openapi.util.io.FileUtil
import com.intellij.remote.RemoteCredentials
import com.intellij.remote.RemoteFile
import com.intellij.ssh.connectionBuilder
import com.intellij.ssh.SshException
import com.intellij.ssh.channels.SftpChannel
import com.intellij.util.io.Compressor
import com.jetbrains.plugins.remotesdk.transport.SshUtil
import com.jetbrains.plugins.webDeployment.config.ExcludedPath
import java.awt.Component
import java.io.File
import java.io.InputStreamReader
import java.util.concurrent.CompletableFuture
import java.util.concurrent.Future

private val LOG = logger<RemoteUpload>()

open class RemoteUpload(val credentials: RemoteCredentials, val project: Project?, val component: Component?, @NlsContexts.ProgressTitle val title: String,
                        cancellable: Boolean, isModal: Boolean,
                        private val pathsToUpload: Collection<String>,
                        private val remotePath: String) {
  /** Relative paths to upload for local paths specified in the map keys. For example, with key "/tmp/helpers" and value "python/helpers",
   * upload the contents of "python/helpers" directory from the "/tmp/helpers" local directory.
   * By default the contents of specified local directory are uploaded,
   */
  var relativePathsMap: Map<String, String>? = null
  // When true, helpers are uploaded again even if the versions match, provided the local version
  // ends with ".SNAPSHOT".
  var uploadOnSnapshot = false
  // Both are built once in init, so every upload() call runs the same task object.
  private val process: Task
  private val progressIndicator: StandardProgressIndicator

  protected open fun getExcludedHelpersPaths(helpersPaths: Collection<String>): List<ExcludedPath> = listOf()

  // The default accepts every tar entry; applyFilter also applies it to each parent prefix of an
  // entry.
  protected open fun createFileFilter(): Predicate<String> = Predicate { true }

  // Off by default, so only the per-file upload runs unless a subclass turns this on.
  protected open fun helpersArchiveCopyEnabled(): Boolean = false

  // A backgroundable task runs with the indicator from init; any other task runs on the
  // CompletableFuture common pool with a fresh EmptyProgressIndicator.
  fun upload(): Future<*> {
    return when (val proc = process) {
      is Task.Backgroundable -> (ProgressManager.getInstance() as ProgressManagerImpl).runProcessWithProgressAsynchronously(proc, progressIndicator, null)
      else -> CompletableFuture.runAsync {
        process.run(EmptyProgressIndicator())
      }
    }
  }

  // Because any is inline, the return statements inside the lambda leave this function directly
  // with the first decision. The remote root is the same for every helpersPath, and only the
  // mapped relative path varies. With no roots, any yields false, so nothing is uploaded. Example:
  // local and remote are both "1.0.SNAPSHOT"; the result is true with updateOnSnapshot and false
  // without it.
  private fun helpersUpdateNeeded(connection: SftpChannel, helpersRoots: Collection<String>,
                                  remoteHelpersRoot: String, updateOnSnapshot: Boolean): Boolean {
    val snapshot = PerformanceWatcher.takeSnapshot()
    val result = helpersRoots.any { helpersPath ->
      try {
        val helpersDir = connection.file(remoteHelpersRoot)
        if (!helpersDir.exists()) {
          return true
        }

        val relativePath = relativePathsMap?.get(helpersPath)
        if (relativePath != null) {
          val file = helpersDir.child(relativePath)
          if (!file.exists()) {
            return true
          }
          // A mapped path that exists but is not a directory counts as up to date.
          if (!file.isDir) {
            return false
          }
        }

        val versionFile = helpersDir.child("build.txt")
        if (versionFile.exists()) {
          versionFile.inputStream().use {
            val remoteVersion = String(FileUtil.loadText(InputStreamReader(it), versionFile.size().toInt()))
            val localVersion = localVersion
            LOG.info("Remote helpers version is $remoteVersion, local helpers version is $localVersion")
            if (remoteVersion.isNotEmpty()) {
              return localVersion != remoteVersion || localVersion.endsWith(".SNAPSHOT") && updateOnSnapshot
            }
          }
        }
        // A missing or empty build.txt counts as outdated.
        return true
      }
      catch (e: Exception) {
        LOG.info("Failed to retrieve helpers version file", e)
        // Any failure while reading the remote state counts as needing an update, so it leads to a
        // re-upload rather than a skip.
        true
      }
    }
    snapshot.logResponsivenessSinceCreation("Helpers version check")
    return result
  }

  // One SFTP channel serves both the version check and the per-file upload and is closed in
  // finally. Only SshException reaches onUploadError; other exceptions propagate to the task.
  private fun doUploadFilesToRemote(indicator: ProgressIndicator,
                                    localHelpersRoots: Collection<String>,
                                    remoteHelpersRoot: String) {
    LOG.info("Uploading helpers from $localHelpersRoots to $remotePath")
    try {
      indicator.fraction = 0.0
      val connection = credentials.connectionBuilder().openSftpChannel()
      try {
        if (helpersUpdateNeeded(connection, localHelpersRoots, remoteHelpersRoot, uploadOnSnapshot)) {
          val snapshot = PerformanceWatcher.takeSnapshot()
          try {
            // Short-circuit: the archive path runs only when it is enabled, and the per-file
            // upload is the fallback when it returns false.
            if (!helpersArchiveCopyEnabled() || !uploadCompressedTar(localHelpersRoots, connection, remoteHelpersRoot)) {
              uploadPerFile(localHelpersRoots, connection, remoteHelpersRoot)
            }
            LOG.info("Helpers upload successfully completed")
          }
          finally {
            snapshot.logResponsivenessSinceCreation("Helpers uploaded")
          }
        }
      }
      finally {
        connection.close()
      }
    }
    catch (e: SshException) {
      onUploadError(e)
    }
  }

  private fun uploadPerFile(pathsToUpload: Collection<String>, connection: SftpChannel, remoteDirectory: String) {
    for (root in pathsToUpload) {
      val file = File(root)
      // Roots without a relativePathsMap entry pass an empty relative name.
      connection.uploadFileOrDir(file, remoteDirectory, relativePathsMap?.get(root) ?: "")
    }
  }

  // The default only logs; subclasses may override this to report the failure.
  protected open fun onUploadError(e: SshException) {
    LOG.warn(e)
  }

  // Returns false after logging any exception, which triggers the per-file fallback. The local
  // temp archive is deleted whether or not the upload succeeds.
  private fun uploadCompressedTar(pathsToUpload: Collection<String>, connection: SftpChannel, remoteDirectory: String): Boolean {
    try {
      val tarFile = FileUtil.createTempFile("helpers.", ".tar.gz")
      try {
        val f = createFileFilter()
        Compressor.Tar(tarFile, Compressor.Tar.Compression.GZIP).use { taro ->
          taro.addFile("build.txt", localVersion.toByteArray())
          taro.filter { entryName, path -> applyFilter(f, entryName) }
          for (root in pathsToUpload) {
            taro.addDirectory(File(root))
          }
        }

        uploadFiles(connection, arrayListOf(tarFile), remoteDirectory)
        SshUtil.untar(credentials, RemoteFile(remoteDirectory, tarFile.name).path, remoteDirectory)
      }
      finally {
        tarFile.delete()
      }
      return true
    }
    catch (e: Exception) {
      LOG.error("Couldn't upload helpers", e)
    }
    return false
  }

  // Rejects an entry if the filter rejects the entry or any parent prefix. Example: for "a/b/c.py"
  // the filter sees "a", then "a/b", then "a/b/c.py"; a false for "a" stops the check at once.
  private fun applyFilter(filter: Predicate<String>, entryName: String): Boolean {
    var p = -1
    while (true) {
      p = entryName.indexOf('/', p + 1)
      if (p < 0) break
      val s = entryName.substring(0, p)
      if (!filter.apply(s)) {
        return false
      }
    }

    return filter.apply(entryName)
  }

  private fun uploadFiles(connection: SftpChannel,
                          files: ArrayList<File>,
                          remoteHelpersRoot: String) {
    for (file in files) {
      // Each file keeps its own name under the remote root; here the list holds only the tar
      // archive.
      connection.uploadFileOrDir(file, remoteHelpersRoot, file.name)
    }
  }

  // The task lambda captures the constructor's paths and remote root, so the upload targets are
  // fixed at construction.
  init {
    val task = createTask(project, title, cancellable, isModal) { indicator -> doUploadFilesToRemote(indicator, pathsToUpload, remotePath) }
    process = task
    progressIndicator = if (task is Task.Backgroundable) {
      BackgroundableProcessIndicator(task) as StandardProgressIndicator
    }
    else {
      EmptyProgressIndicator() as StandardProgressIndicator
    }
  }
}
