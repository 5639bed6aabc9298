/*
 * Runs a React Native configuration either as a plain run or as a debug session. Everything waits
 * on an already started packager's ready future, or proceeds at once if none is found. A plain run
 * launches the react-native CLI in a console. A debug run starts a Chrome-protocol debug session
 * and, when build-and-launch is set, also runs the CLI as a helper process. Listeners on the
 * helper and packager processes then decide whether to send an adb reload broadcast and whether to
 * show a warning balloon.
 */
package com.jetbrains.plugins.reactnative

import com.intellij.execution.DefaultExecutionResult
import com.intellij.execution.configurations.GeneralCommandLine
import com.intellij.execution.configurations.RunProfile
import com.intellij.execution.configurations.RunProfileState
import com.intellij.execution.configurations.RunnerSettings
import com.intellij.execution.executors.DefaultRunExecutor
import com.intellij.execution.impl.ConsoleViewImpl
import com.intellij.execution.process.KillableColoredProcessHandler
import com.intellij.execution.process.KillableProcessHandler
import com.intellij.execution.process.ProcessAdapter
import com.intellij.execution.process.ProcessEvent
import com.intellij.execution.process.ProcessHandler
import com.intellij.execution.runners.AsyncProgramRunner
import com.intellij.execution.runners.ExecutionEnvironment
import com.intellij.execution.runners.RunContentBuilder
import com.intellij.execution.ui.RunContentDescriptor
import com.intellij.javascript.nodejs.NodeCommandLineUtil
import com.intellij.javascript.nodejs.interpreter.NodeCommandLineConfigurator
import com.intellij.openapi.Disposable
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.fileEditor.FileDocumentManager
import com.intellij.openapi.options.ConfigurationException
import com.intellij.openapi.ui.MessageType
import com.intellij.openapi.util.Disposer
import com.intellij.openapi.util.Key
import com.intellij.openapi.vfs.StandardFileSystems
import com.intellij.openapi.vfs.VfsUtil
import com.intellij.openapi.wm.ToolWindowId
import com.intellij.openapi.wm.ToolWindowManager
import com.intellij.ui.AppUIUtil
import com.intellij.util.PathUtil
import com.intellij.util.concurrency.AppExecutorUtil
import com.intellij.xdebugger.XDebugProcess
import com.intellij.xdebugger.XDebugProcessStarter
import com.intellij.xdebugger.XDebugSession
import com.intellij.xdebugger.XDebuggerManager
import com.jetbrains.debugger.wip.BootstrapProvider
import com.jetbrains.debugger.wip.ChromeDebugProcess
import com.jetbrains.debugger.wip.ChromeLocalVmConnection
import com.jetbrains.debugger.wip.HttpInetSocketAddress
import com.jetbrains.debugger.wip.WipMonitoringConnection
import com.intellij.javascript.debugger.RemoteDebuggingFileFinder
import org.jetbrains.concurrency.AsyncPromise
import org.jetbrains.concurrency.Promise
import org.jetbrains.concurrency.Promises
import java.util.Locale
import java.util.concurrent.CompletableFuture
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicBoolean
import java.util.regex.Pattern

class ReactNativeProgramRunner : AsyncProgramRunner<RunnerSettings>() {
    override fun getRunnerId(): String = "reactNativeRunner"

    /**
     * Only ReactNativeRunConfiguration profiles qualify, and only for the default run executor or
     * the debug executor id.
     */
    override fun canRun(executorId: String, profile: RunProfile): Boolean =
            profile is ReactNativeRunConfiguration && (executorId == DefaultRunExecutor.EXECUTOR_ID || executorId == ToolWindowId.DEBUG)

    override fun execute(environment: ExecutionEnvironment, state: RunProfileState): Promise<RunContentDescriptor?> {
        // Unsaved editor changes are written to disk first, so the CLI and packager read current
        // sources.
        FileDocumentManager.getInstance().saveAllDocuments()

        val configuration = environment.runProfile as ReactNativeRunConfiguration

        // A found packager's ready future gates all the work below and its process is watched
        // later. Otherwise a completed future lets work start immediately, with no packager
        // process.
        val startedPackager = findStartedPackager(configuration)

        val packagerFuture: CompletableFuture<Unit>
        val packagerProcess : ProcessHandler?
        if (startedPackager != null) {
            packagerFuture = startedPackager.ready
            packagerProcess = startedPackager.process
        } else {
            packagerFuture = CompletableFuture.completedFuture(Unit)
            packagerProcess = null
        }

        val isRun = environment.executor.id == DefaultRunExecutor.EXECUTOR_ID

        val result = AsyncPromise<RunContentDescriptor?>()

        // In debug mode with buildAndLaunch, the CLI helper is posted to the EDT as
        // fire-and-forget work. Its outcome is not part of the future returned from this lambda,
        // which only tracks the debug session.
        packagerFuture.thenCompose {
            if (!isRun && configuration.buildAndLaunch) {
                ApplicationManager.getApplication().invokeLater {
                    runReactNative(environment, configuration, packagerProcess)
                }
            }

            if (isRun) {
                if (!configuration.buildAndLaunch) {
                    // A run with buildAndLaunch off yields a null descriptor, so no run tab is
                    // produced.
                    return@thenCompose CompletableFuture.completedFuture<RunContentDescriptor>(null)
                }

                // This future is completed on the EDT once the console and run tab exist, which
                // bridges the UI work back into the future chain.
                val runContentFuture = CompletableFuture<RunContentDescriptor>()
                ApplicationManager.getApplication().invokeLater {
                    val runHandler = createRunProcess(configuration, environment)

                    val consoleView = ConsoleViewImpl(environment.project, false)
                    consoleView.attachToProcess(runHandler)

                    val builder = RunContentBuilder(DefaultExecutionResult(consoleView, runHandler), environment)

                    runContentFuture.complete(builder.showRunContent(environment.contentToReuse))
                }
                return@thenCompose runContentFuture
            } else {
                return@thenCompose startDebugProcess(configuration, environment)
            }
        }.handle { r, t ->
            if (t != null) {
                // Failures from the composed chain usually arrive wrapped, so the inner cause's
                // message is reported. When there is no cause, or the cause has no message, the
                // fixed bundler text is used.
                val cause = t.cause
                val message = cause?.message ?: "Failed to connect to bundler"

                result.setError(message)
            } else {
                // r can be null, as in a run without build-and-launch.
                result.setResult(r)
            }
        }
        return result
    }

    private fun runReactNative(
            environment: ExecutionEnvironment,
            configuration: ReactNativeRunConfiguration,
            packagerProcess: ProcessHandler?) {
        val runHandler = createRunProcess(configuration, environment)

        // The returned console acts as the Disposable that bounds the lifetime of the packager
        // listener registered below.
        val consoleView = showHelperProcessRunContent(
                "react-native " + configuration.platform.commandLineArgument,
                runHandler,
                environment)

        // Watching the packager and sending the adb reload happen only when a packager process
        // exists and the Hermes engine is off. Otherwise the CLI simply starts.
        if (packagerProcess != null && !configuration.isHermesEngine) {
            // Written from the packager's output callback and read from scheduled executor tasks,
            // so an atomic flag is used.
            val packagerStartedDebug = AtomicBoolean(false)
            // Watches the packager output for the message that it has started the debugger
            val startDebuggerListener = object : ProcessAdapter() {
                override fun onTextAvailable(event: ProcessEvent, outputType: Key<*>) {
                    if (event.text?.contains("Starting custom debugger by executing") == true) {
                        packagerStartedDebug.set(true)
                        // The listener removes itself on the first match, so later packager output
                        // is not scanned. Hiding the balloon is posted to the EDT.
                        packagerProcess.removeProcessListener(this)
                        val balloon = ToolWindowManager.getInstance(environment.project).getToolWindowBalloon(ToolWindowId.DEBUG)
                        if (balloon != null) {
                            ApplicationManager.getApplication().invokeLater {
                                balloon.hide()
                            }
                        }
                    }
                }
            }
            packagerProcess.addProcessListener(startDebuggerListener)
            // Removing the listener when the console is disposed keeps it from outliving the run
            // tab.
            Disposer.register(consoleView, Disposable {
                packagerProcess.removeProcessListener(startDebuggerListener)
            })

            val appLaunchedMessageReceived = AtomicBoolean(false)
            runHandler.addProcessListener(object : ProcessAdapter() {
                override fun onTextAvailable(event: ProcessEvent, outputType: Key<*>) {
                    // Any output chunk containing "Starting" or "Launching" marks the app as
                    // launched. This flag only selects which warning text is shown later.
                    if (event.text?.contains("Starting") == true || event.text?.contains("Launching") == true) {
                        appLaunchedMessageReceived.set(true)
                    }
                }

                override fun processTerminated(event: ProcessEvent) {
                    // Ask the app to enable debugging unless the packager has already started the debugger
                    AppExecutorUtil.getAppScheduledExecutorService().schedule({
                        if (!packagerStartedDebug.get()) {
                            enableDebuggingMode(configuration)
                        }
                    }, 500, TimeUnit.MILLISECONDS)

                    // The warning text is fixed at termination time. Launch output seen means
                    // waiting for a connection, none seen means the build likely failed.
                    val message = if (appLaunchedMessageReceived.get()) {
                        ReactNativeDebuggerBundle.message("react.native.runner.warning.connection.wait")
                    } else {
                        ReactNativeDebuggerBundle.message("react.native.runner.warning.build.failed")
                    }
                    scheduleWarning(packagerStartedDebug, packagerProcess, startDebuggerListener, environment, message, 5)
                }

                private fun scheduleWarning(
                    packagerStartedDebug: AtomicBoolean,
                    packagerProcess: ProcessHandler,
                    startDebuggerListener: ProcessAdapter,
                    environment: ExecutionEnvironment,
                    message: String,
                    timeoutSec: Long
                ) {
                    // On timeout with no debugger message, the packager listener is detached, so a
                    // late message can no longer hide balloons. The warning is then posted to the
                    // EDT.
                    AppExecutorUtil.getAppScheduledExecutorService().schedule({
                        if (!packagerStartedDebug.get()) {
                            packagerProcess.removeProcessListener(startDebuggerListener)
                            ApplicationManager.getApplication().invokeLater {
                                ToolWindowManager.getInstance(environment.project).notifyByBalloon(
                                    ToolWindowId.DEBUG,
                                    MessageType.WARNING,
                                    message
                                )
                            }
                        }
                    }, timeoutSec, TimeUnit.SECONDS)
                }
            })
        }
        // The process is started only after every listener is attached, so no early output or
        // termination event is missed.
        runHandler.startNotify()
    }

    /**
     * The command is the react-native package's node argument, then the platform argument, then
     * the user's run arguments split from one string. Node-specific setup is applied after the
     * parameters, working directory and environment are in place.
     */
    private fun createRunProcess(configuration: ReactNativeRunConfiguration, environment: ExecutionEnvironment): KillableColoredProcessHandler {
        val runCommandLine = GeneralCommandLine()
        val interpreter = configuration.nodePath.resolveNotNull(environment.project)
        // A missing package aborts with ConfigurationException before any command line is built.
        val reactNativePackage = configuration.reactNativePackage ?:
                throw ConfigurationException(ReactNativeDebuggerBundle.message("react.native.error.invalid.react.native.path"))

        runCommandLine.addParameter(reactNativePackage.reactNativePackageToNodeArgument())
        runCommandLine.addParameter(configuration.platform.commandLineArgument)
        runCommandLine.parametersList.addParametersString(configuration.runArguments)

        runCommandLine.withWorkDirectory(configuration.effectiveWorkingDirectory)

        configuration.envData.configureCommandLine(runCommandLine, true)

        NodeCommandLineUtil.configureUsefulEnvironment(runCommandLine)
        NodeCommandLineConfigurator.find(interpreter).configure(runCommandLine)

        return KillableColoredProcessHandler(runCommandLine)
    }

    /**
     * The session must be started on the EDT. The returned future completes with the session's
     * descriptor, or exceptionally with the thrown error. That error is also rethrown so the EDT
     * still sees the failure.
     */
    private fun startDebugProcess(configuration: ReactNativeRunConfiguration, environment: ExecutionEnvironment): CompletableFuture<RunContentDescriptor?> {
        val result = CompletableFuture<RunContentDescriptor?>()
        AppUIUtil.invokeOnEdt(Runnable {
            val starter = object : XDebugProcessStarter() {
                override fun start(session: XDebugSession): XDebugProcess {
                    val executionResult = DefaultExecutionResult()
                    // With Hermes, a WIP monitoring connection is opened straight to packager host
                    // and port. Otherwise a Chrome local VM connection is made to the URL built
                    // from them, using the configured browser.
                    if (configuration.isHermesEngine) {
                        val address = HttpInetSocketAddress(configuration.packagerHost, configuration.packagerPort)
                        val connection = WipMonitoringConnection(BootstrapProvider(session.project))
                        val process = ChromeDebugProcess(session, RemoteDebuggingFileFinder(), connection, executionResult)
                        connection.open(address)
                        return process
                    } else {
                        val debugUrl = chromeDebugUrl(configuration.packagerHost, configuration.packagerPort)
                        val connection = ChromeLocalVmConnection(debugUrl, true, configuration.browser, session)
                        val process = ChromeDebugProcess(session, RemoteDebuggingFileFinder(), connection, executionResult)

                        connection.connect()
                        return process
                    }
                }
            }

            try {
                val descriptor = XDebuggerManager.getInstance(environment.project)
                        .newSessionBuilder(starter)
                        .environment(environment)
                        .startSession()
                        .runContentDescriptor
                result.complete(descriptor)
            } catch (t: Throwable) {
                result.completeExceptionally(t)
                throw t
            }
        })
        return result
    }

    private fun enableDebuggingMode(configuration: ReactNativeRunConfiguration): Promise<Any?> {
        // Non-Android platforms get an already resolved promise, and no command is run.
        if (configuration.platform != ReactNativePlatform.ANDROID) {
            return Promises.resolvedPromise()
        }

        val packageName = resolveAndroidPackageName(configuration)
        val runCommandLine = GeneralCommandLine().also {
            // adb is found by bare name on the PATH. For package com.demo.app the broadcast action
            // is com.demo.app.RELOAD_APP_ACTION, with boolean extra jsproxy=true.
            it.exePath = "adb"
            it.addParameters("shell", "am", "broadcast", "-a", "$packageName.RELOAD_APP_ACTION", "--ez", "jsproxy", "true")
        }

        val promise = AsyncPromise<Any?>()
        val adbProcessHandler = KillableProcessHandler(runCommandLine)

        adbProcessHandler.addProcessListener(object : ProcessAdapter() {
            override fun processTerminated(event: ProcessEvent) {
                // The promise resolves on termination whatever the exit code. The scheduled caller
                // ignores the returned promise.
                promise.setResult(null)
            }
        })
        adbProcessHandler.startNotify()

        return promise
    }

    private fun resolveAndroidPackageName(configuration: ReactNativeRunConfiguration): String {
        // Fallback example: for working directory /projects/MyApp with no manifest match, the
        // result is "com.myapp", lowercased in the default locale.
        val effectiveWorkingDirectory = configuration.effectiveWorkingDirectory
        return resolveAndroidPackageNameInManifest(effectiveWorkingDirectory)
               ?: "com.${PathUtil.getFileName(effectiveWorkingDirectory)}".toLowerCase(Locale.getDefault())
    }

    private fun resolveAndroidPackageNameInManifest(projectPath: String): String? {
        // A missing working directory or manifest returns null, which sends the caller to its
        // fallback.
        val workingDir = StandardFileSystems.local().findFileByPath(projectPath) ?: return null
        val manifestFile = workingDir.findFileByRelativePath("android/app/src/main/AndroidManifest.xml") ?: return null
        val text = VfsUtil.loadText(manifestFile)

        // Only the first package="..." attribute anywhere in the manifest text is used, and its
        // value cannot contain quotes or newlines. For example, <manifest package="com.demo.app">
        // yields com.demo.app.
        val matcher = Pattern.compile("package=\"([^\"\\n]+)\"").matcher(text)
        return if (matcher.find()) {
            matcher.group(1)
        } else {
            null
        }
    }
}
