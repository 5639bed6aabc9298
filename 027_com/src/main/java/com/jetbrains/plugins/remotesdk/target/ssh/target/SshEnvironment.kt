/*
 * Builds and runs an SSH-backed target environment. The companion `create` connects first. If the
 * session's backend is SSH over EEL, it hands volumes, port bindings and processes to an EEL
 * target environment. Otherwise it sets up SFTP or rsync volumes and SSH tunnels itself. The init
 * block then resolves the request's promises for the connection builder, upload roots and tunnel
 * ports. `createProcess` starts commands either through the EEL delegate, wrapping them in sudo
 * with a prompt-driven password exchange when requested, or as SSH exec processes. With rsync
 * enabled, temporary upload roots that share a local ancestor are grouped under one remote
 * directory, so `runBatchUpload` can send them in one rsync call.
 */
package com.jetbrains.plugins.remotesdk.target.ssh.target

import com.intellij.execution.configurations.GeneralCommandLine
import com.intellij.execution.process.LocalPtyOptions
import com.intellij.execution.target.EelTargetEnvironment
import com.intellij.execution.target.EelTargetEnvironment.EelVolume
import com.intellij.execution.target.EelTargetEnvironmentRequest
import com.intellij.execution.target.HostPort
import com.intellij.execution.target.ResolvedPortBinding
import com.intellij.execution.target.TargetEnvironment
import com.intellij.execution.target.TargetEnvironment.TargetPath.Temporary
import com.intellij.execution.target.TargetPlatform
import com.intellij.execution.target.TargetProgressIndicator
import com.intellij.execution.target.TargetedCommandLine
import com.intellij.execution.target.local.LocalTargetPtyOptions
import com.intellij.execution.target.localPort
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.application.ReadAction
import com.intellij.openapi.diagnostic.logger
import com.intellij.openapi.fileTypes.FileTypeManager
import com.intellij.openapi.module.ModuleManager
import com.intellij.openapi.progress.ProgressIndicator
import com.intellij.openapi.progress.runBlockingMaybeCancellable
import com.intellij.openapi.project.Project
import com.intellij.openapi.roots.AdditionalLibraryRootsProvider
import com.intellij.openapi.roots.ModuleRootManager
import com.intellij.openapi.util.NlsSafe
import com.intellij.openapi.util.ThrowableComputable
import com.intellij.openapi.util.io.FileUtil
import com.intellij.openapi.vfs.StandardFileSystems
import com.intellij.openapi.vfs.VfsUtil
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.platform.eel.EelOsFamily
import com.intellij.remote.DeferredRemoteProcess
import com.intellij.remote.RemoteCredentials
import com.intellij.ssh.ConnectionBuilder
import com.intellij.ssh.DialogSshSudoPasswordStringProvider
import com.intellij.ssh.PasswordStringProvider
import com.intellij.ssh.RSyncUtil
import com.intellij.ssh.RemoteCredentialsUtil
import com.intellij.ssh.RunViaSudoInfo
import com.intellij.ssh.SftpProgressTracker
import com.intellij.ssh.SshBackendLibrary
import com.intellij.ssh.SshSession
import com.intellij.ssh.SudoPromptFiniteStateMachine
import com.intellij.ssh.impl.eel.SshEelApiFactory
import com.intellij.ssh.process.SshExecProcess
import com.intellij.util.SmartList
import com.intellij.util.containers.ContainerUtil
import com.intellij.util.containers.MultiMap
import com.jetbrains.plugins.remotesdk.RemoteSdkBundle
import com.jetbrains.plugins.remotesdk.RemoteSdkBundle.message
import org.jetbrains.concurrency.runAsync
import java.io.File
import java.io.IOException
import java.nio.file.Path
import java.util.function.Predicate
import java.util.concurrent.ExecutionException
import java.util.concurrent.TimeUnit
import java.util.concurrent.TimeoutException

/**
 * Instances are made only through `create`, which has already connected. `eelDelegate` and
 * `eelOsFamily` are both non-null exactly when `create` took the EEL branch, and both are null in
 * the SSHJ branch; `createProcess` and `shutdown` rely on that with `!!`.
 */
class SshEnvironment private constructor(private val targetConfiguration: SshTargetEnvironmentConfiguration,
                                         override val request: SshRemoteEnvironmentRequest,
                                         private val credentials: RemoteCredentials,
                                         private val connectionBuilder: ConnectionBuilder,
                                         private val project: Project?,
                                         private val connection: SshSession,
                                         override val uploadVolumes: Map<TargetEnvironment.UploadRoot, TargetEnvironment.UploadableVolume>,
                                         override val downloadVolumes: Map<TargetEnvironment.DownloadRoot, TargetEnvironment.DownloadableVolume>,
                                         override val targetPortBindings: Map<TargetEnvironment.TargetPortBinding, ResolvedPortBinding>,
                                         override val localPortBindings: Map<TargetEnvironment.LocalPortBinding, ResolvedPortBinding>,
                                         private val isRunAsSudoViaRoot: Boolean,
                                         /** If uses SSH over EEL then the field is initialized, and null otherwise */
                                         private val eelDelegate: EelTargetEnvironment?,
                                         /** If uses SSH over EEL then the field is initialized, and null otherwise */
                                         private val eelOsFamily: EelOsFamily?) : TargetEnvironment(request), TargetEnvironment.BatchUploader {
  override val targetPlatform: TargetPlatform = request.targetPlatform

  /**
   * Runs in both backends and uses the SSH session directly. Each upload-root promise gets a
   * remote directory made for the requested path with a null prefix. Each port promise gets a
   * tunnel with a randomly chosen port on the other side, always bound to "localhost".
   */
  init {
    request.connectionBuilderPromise.setResult(connectionBuilder)
    for ((requestedRemoteRootPath, remoteRootPromise) in request.uploadRootPromises) {
      remoteRootPromise.setResult(createRemoteDirectory(connectionBuilder, targetPlatform.platform, targetConfiguration, requestedRemoteRootPath, null))
    }
    for ((targetPort, localPortPromise) in request.portPromises) {
      // Opens a local port chosen at random that forwards to `targetPort` on the remote host; the
      // promise receives that local port number.
      localPortPromise.setResult(connection.addLocalTunnelWithRandomLocalPort("localhost", targetPort))
    }
    for ((localPort, targetPortPromise) in request.localPortPromises) {
      // The reverse direction: a random remote port forwards back to the local `localPort`, and
      // the promise receives it as a HostPort on "localhost".
      val remotePort = connection.addRemoteTunnelWithRandomRemotePort("localhost", localPort)
      targetPortPromise.setResult(HostPort("localhost", remotePort))
    }
  }

  override fun createProcess(commandLine: TargetedCommandLine, indicator: ProgressIndicator): Process {
    // The SSH over EEL implementation
    if (useEelApi(connection.sshBackendLibrary)) {
      // Set together with `eelDelegate` in the EEL branch of `create`; the `when` covers both OS
      // families, so Windows commands are never wrapped in sudo.
      val isPosix = when (eelOsFamily!!) {
        EelOsFamily.Posix -> true
        EelOsFamily.Windows -> false
      }
      if (isRunAsSudoViaRoot && isPosix) {
        // Waits zero seconds, so the command list must already be resolved when this is called.
        val cmdList = commandLine.collectCommands().blockingGet(0, TimeUnit.SECONDS)!!
        // Arguments are joined with single spaces and handed to `sh -c` below, so the remote shell
        // splits them again, e.g. [python, -u, app.py] becomes "python -u app.py".
        val command = cmdList.joinToString(separator = " ")
        // When the request forces a PTY but the command asked for none, a copy is built with 50x50
        // console-mode PTY options; `allocatePty` below is derived from the rebuilt command's PTY
        // options.
        val adjustedCommandLine = if (request.isForcedPtyAllocation && commandLine.ptyOptions == null) {
          val localPtyOptions = LocalPtyOptions.defaults().builder()
            .initialRows(50)
            .initialColumns(50)
            .consoleMode(true)
            .build()

          val builder = commandLine.toBuilder(request)
          builder.setPtyOptions(LocalTargetPtyOptions(localPtyOptions))
          builder.build()
        } else {
          commandLine
        }
        // Run the command through sudo; the boundary is printed to stderr once authentication succeeded
        val info = RunViaSudoInfo.random()
        // `env LANG=C` fixes the locale sudo prints in; `-S` makes sudo read the password from
        // stdin; `--` ends sudo's options. `exec` replaces the shell with the command, e.g. "sh -c
        // 'echo <boundary> 1>&2 && exec ls -l'".
        val cmdWithSudo = listOf(
          "/usr/bin/env",
          "LANG=C",
          "sudo",
          "-S",
          "-p", info.sudoPrompt,
          "--",
          "/usr/bin/env",
          "sh",
          "-c",
          "echo " + info.successBoundary + " 1>&2 && exec " + command)

        // Replaces the executable with `/usr/bin/env` and every parameter with the rest of
        // `cmdWithSudo`, built from `adjustedCommandLine` so a forced PTY is kept.
        val cmd = adjustedCommandLine.toBuilder(request).apply {
          setExePath(cmdWithSudo[0])
          clearParameters()
          addParameters(cmdWithSudo.drop(1))
        }.build()
        // Unlike the SSHJ path, which silently skips sudo when no SSH config is found, this path
        // throws IllegalStateException via `error`.
        val sshConfig = targetConfiguration.findSshConfig(project) ?: error("SSH configuration not found for the target")
        val passwordProvider: PasswordStringProvider = DialogSshSudoPasswordStringProvider(sshConfig)

        // The process is started before the password exchange; the exchange runs on its live
        // streams.
        val process = eelDelegate!!.createProcess(cmd, indicator)
        val ptyOptions = cmd.ptyOptions
        val allocatePty = ptyOptions != null
        try {
          val stdout = process.inputStream
          val stdin = process.outputStream
          // Runs synchronously, so `createProcess` returns only after the sudo prompt and boundary
          // have been handled. The PTY flag is passed because it changes how the exchange is done.
          SudoPromptFiniteStateMachine(stdin, stdout, allocatePty, info, passwordProvider).doWork()
        } catch (t : Throwable) {
          process.inputStream.close()
          process.outputStream.close()
          throw t
        }
        return process
      } else {
        // Not sudo, or a Windows target: the EEL environment starts the command unchanged.
        return eelDelegate!!.createProcess(commandLine, indicator)
      }
    }

    // The SSHJ implementation
    val finalCommandLine: List<String>
    try {
      // Zero-second wait again; a command list that is not yet resolved surfaces as the
      // ExecutionException below.
      finalCommandLine = commandLine.collectCommands().blockingGet(0, TimeUnit.SECONDS)!!
    }
    catch (err: TimeoutException) {
      throw ExecutionException("Failed to create SSH process due to timeout", err)
    }
    // The first element of the list becomes the executable; the working directory and environment
    // are copied from the targeted command line.
    val cmdLine = GeneralCommandLine(finalCommandLine)
    cmdLine.setWorkDirectory(commandLine.workingDirectory)
    cmdLine.withEnvironment(commandLine.environmentVariables)
    // A PTY is used if the command requested one or the request forces it.
    val allocatePty = commandLine.ptyOptions != null || request.isForcedPtyAllocation

    // On the event dispatch thread, the SSH start runs in a pooled task and a
    // DeferredRemoteProcess is returned at once, so the UI thread does not wait for the channel;
    // elsewhere the process is started inline.
    return if (ApplicationManager.getApplication().isDispatchThread) {
      DeferredRemoteProcess(runAsync { startSshProcess(cmdLine, allocatePty, isRunAsSudoViaRoot) })
    }
    else {
      startSshProcess(cmdLine, allocatePty, isRunAsSudoViaRoot)
    }
  }

  private fun startSshProcess(cmdLine: GeneralCommandLine, allocatePty: Boolean, runViaSudo: Boolean): SshExecProcess {
    val pb = RemoteCredentialsUtil.processBuilder(connectionBuilder, cmdLine).withAllocatePty(allocatePty)
    // Sudo is applied only when an SSH config is found for the project; without one, the command
    // runs without sudo and no error is raised.
    if (runViaSudo) {
      val sshConfig = targetConfiguration.findSshConfig(project)
      if (sshConfig != null) {
        val handler = DialogSshSudoPasswordStringProvider(sshConfig)
        pb.withSudo(handler)
      }
    }
    return pb.start()
  }

  override fun shutdown() {
    if (useEelApi(connection.sshBackendLibrary)) {
      // In EEL mode the delegate owns every tunnel and volume, so nothing is removed through
      // `connection` here.
      eelDelegate!!.shutdown()
    }
    else {
      // Removal is chained with `then`, so it runs once each promise is resolved; init has already
      // resolved them. `shutdownTunnel` logs failures, so one bad port does not stop the rest.
      for ((_, localPortPromise) in request.portPromises) {
        localPortPromise.then { shutdownTunnel(connection::removeLocalTunnel, it) }
      }
      for ((_, promise) in request.localPortPromises) {
        promise.then { shutdownTunnel(connection::removeRemoteTunnel, it.port) }
      }
      // Both removal kinds are tried with each binding's local port. Any failure is logged and the
      // loop continues.
      for (localPortBinding in localPortBindings.values) {
        shutdownTunnel(connection::removeLocalTunnel, localPortBinding.localPort)
        shutdownTunnel(connection::removeRemoteTunnel, localPortBinding.localPort)
      }
      for (targetPortBinding in targetPortBindings.values) {
        shutdownTunnel(connection::removeLocalTunnel, targetPortBinding.localPort)
        shutdownTunnel(connection::removeRemoteTunnel, targetPortBinding.localPort)
      }
    }
  }

  /**
   * Batch uploads are offered only when the configuration uses rsync.
   */
  override fun canUploadInBatches(): Boolean = request.configuration.useRsync

  @Throws(IOException::class)
  override fun runBatchUpload(uploads: List<Pair<UploadableVolume, String>>, targetProgressIndicator: TargetProgressIndicator) {
    // Groups uploads by a NewSshVolume's `batchPaths`, a pair of local shared path and remote
    // shared path. Entries with no such pair are uploaded one by one straight away, before any
    // batch runs.
    val batches = MultiMap<Pair<Path, String>, Pair<UploadableVolume, String>>()
    for (pair in uploads) {
      val volume = pair.first
      if (volume is NewSshVolume) {
        val sharedPaths = volume.batchPaths
        if (sharedPaths != null) {
          batches.putValue(sharedPaths, pair)
          continue
        }
      }
      pair.first.upload(pair.second, targetProgressIndicator)
    }

    // One rsync call per distinct pair of shared paths; volumes made by `create` for the same
    // shared ancestor carry equal pairs and so land in one group.
    for ((key, value) in batches.entrySet()) {
      val (localSharedPath, remoteSharedPath) = key
      uploadWithRsync(localSharedPath, remoteSharedPath, value, credentials, targetProgressIndicator)
    }
  }

  private fun uploadWithRsync(localSharedPath: Path, remoteSharedPath: String,
                              paths: Collection<Pair<UploadableVolume, String>>,
                              credentials: RemoteCredentials,
                              targetProgressIndicator: TargetProgressIndicator) {
    // A group of one is sent through the volume's own upload instead of rsync.
    if (paths.size == 1) {
      val (uploadVolume, first) = paths.iterator().next()
      uploadVolume.upload(first, targetProgressIndicator)
      return
    }

    // Paths are made relative to the shared local root, e.g. shared /home/u/proj, volume root
    // /home/u/proj/src and relative "a.py" give "src/a.py".
    val relativePaths = ContainerUtil.map(paths) { (volume, relative) -> localSharedPath.relativize(volume.localRoot.resolve(relative)).toString() }
    if (LOG.isDebugEnabled) {
      LOG.debug("RSync file content: $relativePaths")
    }

    // Exclusions are computed with `shouldUseVirtualFile` false, so exclude roots of all modules
    // are considered. Any exclude root that contains one of `relativePaths` is kept out of the
    // list, so those files are still sent.
    RSyncUtil.uploadInBatchWithRSync(
      localSharedPath.toString(),
      remoteSharedPath,
      relativePaths,
      credentials,
      getRsyncExclusions(localSharedPath.toFile(), false, project, relativePaths),
      true,
      createIndicatorWrapper(targetProgressIndicator))
  }

  companion object {
    @NlsSafe
    const val RSYNC: String = "rsync"

    /**
     * Connects before anything else and reports it on the progress indicator. The session's
     * backend then decides between the EEL branch and the SSHJ branch below.
     */
    @JvmStatic
    fun create(targetConfiguration: SshTargetEnvironmentConfiguration,
               request: SshRemoteEnvironmentRequest,
               connectionBuilder: ConnectionBuilder,
               credentials: RemoteCredentials,
               targetProgressIndicator: TargetProgressIndicator,
               project: Project?,
               isRunAsSudoViaRoot: Boolean): SshEnvironment {
      targetProgressIndicator.addSystemLine(RemoteSdkBundle.message("progress.text.connecting.to.0", connectionBuilder.host))
      val connection = connectionBuilder.connect()
      val platform = request.targetPlatform.platform
      if (useEelApi(connection.sshBackendLibrary)) {
        // Maps the two target platforms onto the matching EEL OS family; the `when` is exhaustive,
        // so a new platform value would not compile here.
        val osFamily = when (platform) {
          com.intellij.execution.Platform.WINDOWS -> EelOsFamily.Windows
          com.intellij.execution.Platform.UNIX -> EelOsFamily.Posix
        }
        // Blocks the calling thread on the suspending factory while still allowing cancellation.
        val eelApi = runBlockingMaybeCancellable {
          SshEelApiFactory.Default.create(connectionBuilder.buildSessionConfig(), true, false, osFamily)
        }
        val uploadVolumes = HashMap<UploadRoot, UploadableVolume>()

        val eelRequest = EelTargetEnvironmentRequest(
          EelTargetEnvironmentRequest.Configuration(eelApi)
        )

        for (uploadVolume in request.uploadVolumes) {
          // A published volume with a persistent target becomes a PublishedVolume at that absolute
          // path and is not given to the EEL request. Every other volume goes to the EEL request,
          // with a filter when the project has excluded folders under its root.
          if (request.publishedVolumes.contains(uploadVolume) && uploadVolume.targetRootPath is TargetPath.Persistent) {
            uploadVolumes[uploadVolume] = PublishedVolume(platform, uploadVolume.localRootPath,
                                                          (uploadVolume.targetRootPath as TargetPath.Persistent).absolutePath)
          }
          else {
            eelRequest.uploadVolumes.add(uploadVolume)
            val filter = getSshUploadFileFilter(uploadVolume.localRootPath.toFile(), project)
            if (filter != null) {
              // Adapts the File-based filter to the Path-based filter the EEL request expects.
              eelRequest.uploadVolumeFilters.put(uploadVolume) { path: Path -> filter.test(path.toFile()) }
            }
          }
        }
        // Download volumes and both kinds of port binding are passed to the EEL request unchanged.
        for (downloadVolume in request.downloadVolumes) {
          eelRequest.downloadVolumes.add(downloadVolume)
        }
        for (targetPortBinding in request.targetPortBindings) {
          eelRequest.targetPortBindings.add(targetPortBinding)
        }
        for (localPortBinding in request.localPortBindings) {
          eelRequest.localPortBindings.add(localPortBinding)
        }

        // The delegate resolves its own volumes. Its upload volumes are merged into the map beside
        // the published ones. Progress lines are written only for the EelVolume entries.
        val eelDelegate = EelTargetEnvironment(eelRequest)
        for ((root, volume) in eelDelegate.uploadVolumes) {
          uploadVolumes[root] = volume
          if (volume is EelVolume) {
            targetProgressIndicator.addSystemLine(
              message("progress.text.set.up.uploading.volume.file.0.ssh.1.2", volume.localRoot, connectionBuilder.host,
                      volume.targetRoot))
          }
        }

        for (volume in eelDelegate.downloadVolumes.values) {
          if (volume is EelVolume) {
            targetProgressIndicator.addSystemLine(
              message("progress.text.set.up.downloading.volume.file.0.ssh.1.2", volume.localRoot, connectionBuilder.host,
                      volume.targetRoot))
          }
        }

        // Download volumes and port bindings are taken as the delegate resolved them.
        // `eelDelegate` and `osFamily` are stored so later calls take the EEL path.
        return SshEnvironment(targetConfiguration,
                              request,
                              credentials,
                              connectionBuilder,
                              project,
                              connection,
                              uploadVolumes,
                              eelDelegate.downloadVolumes,
                              eelDelegate.targetPortBindings,
                              eelDelegate.localPortBindings,
                              isRunAsSudoViaRoot,
                              eelDelegate, osFamily)
      }

      // SSHJ branch: everything below is resolved through `connection` and SFTP or rsync volumes.
      val uploadVolumes = HashMap<UploadRoot, UploadableVolume>()
      val downloadVolumes = HashMap<DownloadRoot, DownloadableVolume>()
      val targetPortBindings = HashMap<TargetEnvironment.TargetPortBinding, ResolvedPortBinding>()
      val localPortBindings = HashMap<TargetEnvironment.LocalPortBinding, ResolvedPortBinding>()

      val sftpProgressTrackerFactory = makeSftpProgressTrackerFactory()

      // Only temporary targets without a parent directory can be batched; they are grouped by
      // hint, with "unknown" when there is none. All other roots get their own volume immediately.
      if (targetConfiguration.useRsync) {
        val pathsForBatches = MultiMap<String, UploadRoot>()
        for (uploadVolume in request.uploadVolumes) {
          val targetPath = uploadVolume.targetRootPath
          if (targetPath is Temporary && targetPath.parentDirectory == null) {
            pathsForBatches.putValue(targetPath.hint ?: "unknown", uploadVolume)
          }
          else {
            uploadVolumes[uploadVolume] = createSshVolume(uploadVolume, project, connectionBuilder, platform, targetConfiguration,
                                                          targetProgressIndicator, credentials,
                                                          sftpProgressTrackerFactory, false)
          }
        }

        // Each hint group is processed on its own, and roots are never shared across hints.
        for ((_, rootsForHint) in pathsForBatches.entrySet()) {
          val handledRoots = ArrayList<UploadRoot>()
          // handle embedded paths
          for (uploadRoot in rootsForHint) {
            val path = uploadRoot.localRootPath
            for (otherRoot in rootsForHint) {
              if (!(uploadRoot == otherRoot ||
                    !otherRoot.localRootPath.startsWith(path) ||
                    handledRoots.contains(otherRoot))) {
                // another root lies inside this one, so this root gets its own volume
                uploadVolumes[uploadRoot] = createSshVolume(uploadRoot, project, connectionBuilder, platform, targetConfiguration,
                                                            targetProgressIndicator, credentials,
                                                            sftpProgressTrackerFactory, false)
                handledRoots.add(uploadRoot)
                break
              }
            }
          }

          // analysis for share ancestor
          val parts = MultiMap<Path, UploadRoot>()
          for (uploadRoot in rootsForHint) {
            if (handledRoots.contains(uploadRoot)) {
              continue
            }

            var path = uploadRoot.localRootPath
            while (path != null) {
              parts.putValue(path, uploadRoot)
              path = path.parent
            }
          }

          for (uploadRoot in rootsForHint) {
            if (handledRoots.contains(uploadRoot)) {
              continue
            }
            // Climbs to the filesystem root. The shared path moves up only when the sharer count
            // strictly grows and the path still has a parent, so the deepest ancestor with the
            // largest count wins and / is never chosen. For /a/b/x, count 1 becomes 2 at /a/b, and
            // /a adds nothing.
            var sharingPath = uploadRoot.localRootPath
            var numberOfSharers = parts.get(sharingPath).size
            var pathToTest: Path = sharingPath
            var parent: Path?
            while (true) {
              val newNumberOfSharers: Int = parts.get(pathToTest).size
              parent = pathToTest.parent
              if (newNumberOfSharers > numberOfSharers && parent != null) {
                numberOfSharers = newNumberOfSharers
                sharingPath = pathToTest
              }
              pathToTest = parent ?: break
            }

            // No other root shares an ancestor with this one. It gets its own volume with default
            // batch paths (its root and its target), and is removed from `parts` so later roots do
            // not count it.
            if (numberOfSharers == 1) {
              uploadVolumes[uploadRoot] = createSshVolume(uploadRoot, project, connectionBuilder, platform, targetConfiguration,
                                                          targetProgressIndicator, credentials,
                                                          sftpProgressTrackerFactory, true)
              handledRoots.add(uploadRoot)
              removeFromParts(parts, uploadRoot)
              continue
            }

            // Copied because `removeFromParts` changes `parts` while the sharers are iterated.
            val pathSharers = ArrayList(parts.get(sharingPath))

            // One remote directory is made for the shared ancestor, using this root's temporary
            // target. The result is recorded with the service under the shared path, so it is
            // stored under that path and not under the individual root.
            val sshTempTargetPathsService = SshTempTargetPathsService.getInstance(project)
            val remoteRootPath = sshTempTargetPathsService.getTargetPath(uploadRoot.targetRootPath as Temporary, sharingPath,
                                                                         targetConfiguration)

            val targetDir = createRemoteDirectory(connectionBuilder, platform, targetConfiguration, remoteRootPath,
                                                  (uploadRoot.targetRootPath as Temporary).prefix)

            sshTempTargetPathsService.setTargetPath(uploadRoot.targetRootPath as Temporary, sharingPath, targetConfiguration, targetDir)

            targetProgressIndicator.addSystemLine(
              message("progress.text.set.up.batch.uploading.volume.file.0.ssh.1.2", sharingPath, connectionBuilder.host, targetDir))
            // Each sharer targets `targetDir` plus its relative path, e.g. /a/b shared to /tmp/t
            // puts /a/b/x at /tmp/t/x. Each gets batch paths (sharingPath, targetDir), so
            // `runBatchUpload` groups them, and is marked handled so the outer loop skips it.
            for (pathSharer in pathSharers) {
              val relativePath = sharingPath.relativize(pathSharer.localRootPath)
              uploadVolumes[pathSharer] = NewSshVolume(credentials, platform, sftpProgressTrackerFactory, pathSharer.localRootPath,
                                                       targetDir + platform.fileSeparator + relativePath, targetConfiguration.useRsync,
                                                       project, sharingPath, targetDir)
              handledRoots.add(pathSharer)
              removeFromParts(parts, pathSharer)
              targetProgressIndicator.addSystemLine("   $relativePath")
            }
          }
        }
      }
      else {
        // Without rsync, each root is handled on its own through `createUploadableVolume`.
        for (uploadVolume in request.uploadVolumes) {
          val targetRootPath = uploadVolume.targetRootPath
          uploadVolumes[uploadVolume] = createUploadableVolume(uploadVolume, request, targetRootPath, platform, project, connectionBuilder,
                                                               targetConfiguration, targetProgressIndicator, credentials,
                                                               sftpProgressTrackerFactory)
        }
      }

      for (downloadVolume in request.downloadVolumes) {
        // A download volume without a local root gets a fresh local temporary directory.
        val localDirectory = downloadVolume.localRootPath ?: FileUtil.createTempDirectory("intellij-target.", "").toPath()

        val targetRootPath = downloadVolume.targetRootPath
        // A persistent target is used as given. A temporary one gets a remote directory that is
        // recorded with the service. Any other TargetPath kind throws IllegalStateException.
        val targetDirectory = when (targetRootPath) {
          is TargetPath.Persistent -> targetRootPath.absolutePath
          is Temporary -> {
            val sshTempTargetPathsService = SshTempTargetPathsService.getInstance(project)
            val dir = createRemoteDirectory(connectionBuilder, platform, targetConfiguration,
                                            sshTempTargetPathsService.getTargetPath(targetRootPath, localDirectory, targetConfiguration),
                                            targetRootPath.prefix)
            sshTempTargetPathsService.setTargetPath(targetRootPath, localDirectory, targetConfiguration, dir)
            dir
          }
          else -> throw IllegalStateException("Unexpected targetRootPath $targetRootPath")
        }

        targetProgressIndicator.addSystemLine(
          message("progress.text.set.up.downloading.volume.file.0.ssh.1.2", localDirectory, connectionBuilder.host, targetDirectory))

        // Download volumes carry no batch paths, so they never take part in batch upload.
        downloadVolumes[downloadVolume] = NewSshVolume(credentials, platform, sftpProgressTrackerFactory,
                                                       localDirectory, targetDirectory,
                                                       targetConfiguration.useRsync, project, null, null)
      }

      // A fixed local port is used when one is requested; when it is null, a random local port is
      // taken. Both ends are then reported on "localhost".
      for (targetPortBinding in request.targetPortBindings) {
        val localPort = targetPortBinding.local
        val actualLocalPort = if (localPort != null) {
          connection.addLocalTunnel(localPort, "localhost", targetPortBinding.target)
          localPort
        }
        else {
          // means that port is dynamically assigned
          connection.addLocalTunnelWithRandomLocalPort("localhost", targetPortBinding.target)
        }

        targetPortBindings[targetPortBinding] = ResolvedPortBinding(HostPort("localhost", actualLocalPort),
                                                                    HostPort("localhost", targetPortBinding.target))
      }

      // The same rule for the reverse direction: a fixed remote port if given, else a random one,
      // forwarding to the local port.
      for (localPortBinding in request.localPortBindings) {
        val targetPort = localPortBinding.target
        val actualTargetPort = if (targetPort != null) {
          connection.addRemoteTunnel(targetPort, "localhost", localPortBinding.local)
          targetPort
        }
        else {
          // means that port is dynamically assigned
          connection.addRemoteTunnelWithRandomRemotePort("localhost", localPortBinding.local)
        }

        localPortBindings[localPortBinding] = ResolvedPortBinding(HostPort("localhost", localPortBinding.local),
                                                                  HostPort("localhost", actualTargetPort))
      }

      // Null EEL fields mark the environment as SSHJ mode for `createProcess` and `shutdown`.
      return SshEnvironment(targetConfiguration, request, credentials, connectionBuilder, project, connection,
                            uploadVolumes, downloadVolumes, targetPortBindings, localPortBindings,
                            isRunAsSudoViaRoot, null, null)
    }

    private fun useEelApi(sshBackendLibrary: SshBackendLibrary) = when (sshBackendLibrary) {
      SshBackendLibrary.SSHJ -> false
      SshBackendLibrary.SSH_OVER_EEL -> true
    }

    /**
     * Mirrors the ancestor walk in `create`, taking `root` out of every ancestor's entry so it no
     * longer counts as a sharer.
     */
    private fun removeFromParts(parts: MultiMap<Path, UploadRoot>, root: UploadRoot) {
      var path = root.localRootPath
      while (path != null) {
        parts.remove(path, root)
        path = path.parent
      }
    }

    /**
     * Forwards secondary text, cancellation and running state from the target indicator to rsync.
     */
    fun createIndicatorWrapper(targetProgressIndicator: TargetProgressIndicator): RSyncUtil.IndicatorWrapper {
      return object : RSyncUtil.IndicatorWrapper {
        override fun setText2(text: String?) {
          targetProgressIndicator.text2 = text
        }

        override fun isCanceled(): Boolean {
          return targetProgressIndicator.isCanceled
        }

        override fun isRunning(): Boolean {
          return targetProgressIndicator.isRunning
        }
      }
    }

    private fun createUploadableVolume(uploadRoot: UploadRoot,
                                       request: SshRemoteEnvironmentRequest,
                                       targetRootPath: TargetPath,
                                       platform: com.intellij.execution.Platform,
                                       project: Project?,
                                       connectionBuilder: ConnectionBuilder,
                                       targetConfiguration: SshTargetEnvironmentConfiguration,
                                       targetProgressIndicator: TargetProgressIndicator,
                                       credentials: RemoteCredentials,
                                       sftpProgressTrackerFactory: (TargetProgressIndicator) -> SftpProgressTracker): UploadableVolume {
      // Same rule as in the EEL branch: published volumes with a persistent target need no SSH
      // volume; everything else gets one without batch paths.
      if (request.publishedVolumes.contains(uploadRoot) && targetRootPath is TargetPath.Persistent) {
        return PublishedVolume(platform, uploadRoot.localRootPath, (targetRootPath as TargetPath.Persistent).absolutePath)
      }
      else {
        return createSshVolume(uploadRoot, project, connectionBuilder, platform, targetConfiguration, targetProgressIndicator, credentials,
                               sftpProgressTrackerFactory, false)
      }
    }

    private fun createSshVolume(uploadVolume: UploadRoot,
                                project: Project?,
                                connectionBuilder: ConnectionBuilder,
                                platform: com.intellij.execution.Platform,
                                targetConfiguration: SshTargetEnvironmentConfiguration,
                                targetProgressIndicator: TargetProgressIndicator,
                                credentials: RemoteCredentials,
                                sftpProgressTrackerFactory: (TargetProgressIndicator) -> SftpProgressTracker,
                                provideDefaultSharedPaths: Boolean): NewSshVolume {
      val targetRootPath = uploadVolume.targetRootPath
      // A persistent target is used as given. A temporary one is looked up in the service by
      // target, local root and configuration, created remotely with its prefix, and the created
      // path is stored back with `setTargetPath`.
      val targetDirectory = when (targetRootPath) {
        is TargetPath.Persistent -> targetRootPath.absolutePath
        is Temporary -> {
          val sshTempTargetPathsService = SshTempTargetPathsService.getInstance(project)
          val targetPath = createRemoteDirectory(connectionBuilder, platform, targetConfiguration,
                                                 sshTempTargetPathsService.getTargetPath(targetRootPath, uploadVolume.localRootPath, targetConfiguration),
                                                 (targetRootPath).prefix)
          sshTempTargetPathsService.setTargetPath(targetRootPath, uploadVolume.localRootPath, targetConfiguration, targetPath)
          targetPath
        }
        else -> throw IllegalStateException("Unexpected targetRootPath $targetRootPath")
      }

      targetProgressIndicator.addSystemLine(
        message("progress.text.set.up.uploading.volume.file.0.ssh.1.2", uploadVolume.localRootPath, connectionBuilder.host,
                targetDirectory))

      // With `provideDefaultSharedPaths`, the volume's batch paths are its own local root and
      // target directory; otherwise they are null and the volume always uploads alone.
      return NewSshVolume(credentials, platform, sftpProgressTrackerFactory,
                          uploadVolume.localRootPath, targetDirectory,
                          targetConfiguration.useRsync, project,
                          if (provideDefaultSharedPaths) uploadVolume.localRootPath else null,
                          if (provideDefaultSharedPaths) targetDirectory else null)
    }

    /**
     * Returns null, meaning no filtering, when there is no project or the local root is not in the
     * VFS. The predicate accepts every file outside `localRoot` and rejects files at or under any
     * excluded folder inside it.
     */
    internal fun getSshUploadFileFilter(localRoot: File, project: Project?): Predicate<File>? {
      if (project == null) {
        return null
      }
      val localRootVf = VfsUtil.findFileByIoFile(localRoot, false) ?: return null
      val excludes = getExcludedFromProjectChildren(localRootVf, project)?.map { it.toNioPath().toFile() }

      return object : Predicate<File> {
        override fun test(file: File): Boolean {
          if (excludes == null || !FileUtil.isAncestor(localRoot, file, false)) return true
          return excludes.none { FileUtil.isAncestor(it, file, false) }
        }
      }
    }

    private fun getExcludedFromProjectChildren(localRoot: VirtualFile?, project: Project): List<VirtualFile>? {
      // Runs in a read action over all modules. An exclude root is kept when it lies strictly
      // inside `localRoot`, or always when `localRoot` is null, unless it equals a source root of
      // an additional project library. An empty result is returned as null.
      return ReadAction.compute(ThrowableComputable<List<VirtualFile>?, RuntimeException> {
        val exclude = ArrayList<VirtualFile>()
        var additionalSources: List<VirtualFile>? = null
        for (module in ModuleManager.getInstance(project).modules) {
          innerFor@ for (excludeRoot in ModuleRootManager.getInstance(module).excludeRoots) {
            if (localRoot != null && !VfsUtil.isAncestor(localRoot, excludeRoot, true)) continue
            if (additionalSources == null) {
              // Library source roots are computed lazily, at most once per call, and only if some
              // exclude root qualifies.
              additionalSources = getAdditionalLibrariesSourceRoots(project, localRoot)
            }
            for (additionalSource in additionalSources) {
              if (additionalSource == excludeRoot) {
                continue@innerFor
              }
            }
            exclude.add(excludeRoot)
          }
        }
        if (exclude.isEmpty()) null else exclude
      })
    }

    /**
     * Collects valid source roots of additional project libraries that are at or under
     * `localRoot`, or all of them when it is null.
     */
    private fun getAdditionalLibrariesSourceRoots(project: Project,
                                                  localRoot: VirtualFile?): List<VirtualFile> {
      val allRoots = SmartList<VirtualFile>()
      for (extension in AdditionalLibraryRootsProvider.EP_NAME.getExtensionList()) {
        for (library in extension.getAdditionalProjectLibraries(project)) {
          for (sourceRoot in library.getSourceRoots()) {
            if (sourceRoot.isValid && (localRoot == null || VfsUtil.isAncestor(localRoot, sourceRoot, false))) {
              allRoots.add(sourceRoot)
            }
          }
        }
      }
      return allRoots
    }

    /**
     * Returns nothing when there is no project, or when VFS lookup is requested and the root is
     * not found. Excluded folders inside `localRoot` become root-anchored patterns unless a
     * retained path lies at or under them. For example, with root /p and exclude /p/build,
     * retaining "build/gen/x" drops the "/build" pattern, while retaining only "src" keeps it.
     */
    internal fun getRsyncExclusions(localRoot: File, shouldUseVirtualFile: Boolean, project: Project?, relativePathsToRetain: Collection<String> = emptyList()): List<String> {
      if (project == null) return emptyList<String>()

      var localRootVf: VirtualFile? = null
      if (shouldUseVirtualFile) {
        localRootVf = VfsUtil.findFileByIoFile(localRoot, false) ?: return emptyList<String>()
      }

      val allExcludes = ArrayList<String>()
      val excludes = getExcludedFromProjectChildren(localRootVf, project)
      if (excludes != null && !excludes.isEmpty()) {
        val lfs = StandardFileSystems.local()
        val localRootPath = localRoot.toPath()
        for (exclude in excludes) {
          val ioFile = lfs.getNioPath(exclude) ?: continue
          if (ioFile.startsWith(localRootPath)) {
            var shouldExclude = true
            val relativePath = localRootPath.relativize(ioFile)
            for (pathToRetain in relativePathsToRetain) {
              val filePathToRetain = localRootPath.resolve(pathToRetain)

              if (filePathToRetain.startsWith(ioFile)) {
                shouldExclude = false
                break
              }
            }

            if (shouldExclude) {
              allExcludes.add("/${relativePath}")
            }
          }
        }
      }
      // The IDE's ignored-file patterns are separated by ';', with empty entries dropped; ".idea"
      // is always appended last.
      val ignoredFilesList = FileTypeManager.getInstance().ignoredFilesList
      allExcludes.addAll(ignoredFilesList.split(";").filter { it.isNotEmpty() })

      allExcludes.add(".idea");

      return allExcludes
    }
  }
}

private val LOG = logger<SshEnvironment>()

/**
 * Calls `remove` and logs any throwable at info level instead of rethrowing, so shutdown can
 * continue with the remaining tunnels.
 */
private inline fun shutdownTunnel(remove: (Int) -> Unit, port: Int) {
  try {
    remove(port)
  }
  catch (err: Throwable) {
    LOG.info(err)
  }
}
