/*
 * Wraps one daemon-side SSH connection, identified by a handle. Commands go out through the
 * request API, and each successful launch returns a DaemonSshProcess that is registered under its
 * process id. When the object is built, a coroutine in the connection scope subscribes to the
 * handle's event stream. It sends process events to the registered process and prompt events to
 * the prompt handler, whose replies go back over the same stream. The registry is a state-flow map
 * shared by command launching and the event loop: an entry is added when a command succeeds and
 * removed when its exit event arrives.
 */
package com.jetbrains.app.daemon.client.ssh

import com.jetbrains.app.daemon.endpoints.ssh.client.DaemonSshApi
import com.jetbrains.app.daemon.endpoints.ssh.client.ws.DaemonSshWsApi
import com.jetbrains.app.daemon.endpoints.ssh.shared.model.ExecuteCommandError
import com.jetbrains.app.daemon.endpoints.ssh.shared.model.ExecuteCommandRequest
import com.jetbrains.app.daemon.endpoints.ssh.shared.model.ExecuteCommandResponse
import com.jetbrains.app.daemon.endpoints.ssh.shared.model.ExecuteCommandSuccess
import com.jetbrains.app.daemon.endpoints.ssh.shared.model.SshConfigDumpError
import com.jetbrains.app.daemon.endpoints.ssh.shared.model.SshDynamicPortForwardingError
import com.jetbrains.app.daemon.endpoints.ssh.shared.model.SshExecutableError
import com.jetbrains.app.daemon.endpoints.ssh.shared.model.SshExecutableMissingError
import com.jetbrains.app.daemon.endpoints.ssh.shared.ws.ProcessEvent
import com.jetbrains.app.daemon.endpoints.ssh.shared.ws.SshEventMessage
import com.jetbrains.app.daemon.openssh.SshConfigDumpException
import com.jetbrains.app.daemon.openssh.SshDynamicPortForwardingException
import com.jetbrains.app.daemon.openssh.SshExecutableException
import com.jetbrains.app.daemon.openssh.SshExecutableMissingException
import com.jetbrains.app.logger.Logger
import com.jetbrains.app.logger.error
import com.jetbrains.app.network.PortRange
import com.jetbrains.app.ssh.SshConnection
import com.jetbrains.app.ssh.SshProcess
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

class DaemonSshConnection(
  private val logger: Logger,
  private val sshApi: DaemonSshApi,
  private val sshWsApi: DaemonSshWsApi,
  private val handle: String,
  internal val promptEventHandler: PromptEventHandler,

  private val dynamicProxyPortRange: PortRange? = null,
  connectionScope: CoroutineScope,
) : SshConnection {
  /**
   * Maps each processId to its process. Changes go through update, which retries on conflict, so a
   * registration and a removal happening at the same moment don't overwrite each other.
   */
  private val ongoingProcesses: MutableStateFlow<Map<String, DaemonSshProcess>> = MutableStateFlow(emptyMap())

  init {
    // The subscription starts as soon as the object exists, and it runs inside connectionScope, so
    // cancelling that scope ends event delivery.
    subscribeToSshMessages(connectionScope)
  }

  /**
   * Convenience constructor without a dynamic proxy port range, so requests built by
   * executeCommand carry no range.
   */
  constructor(
    logger: Logger,
    sshApi: DaemonSshApi,
    sshWsApi: DaemonSshWsApi,
    handle: String,
    promptEventHandler: PromptEventHandler,
    connectionScope: CoroutineScope,
  ) : this(logger, sshApi, sshWsApi, handle, promptEventHandler, null, connectionScope)

  private fun subscribeToSshMessages(scope: CoroutineScope) {
    scope.launch {
      // Messages are handled one at a time, in arrival order. Prompt replies are sent through the
      // output of this same session.
      sshWsApi.events(handle) { input, output ->
        for (eventMessage in input) {
          when (val msg = eventMessage) {
            is SshEventMessage.ProcessEventMessage -> handleProcessEvent(msg.processEvent)
            is SshEventMessage.PromptEventMessage -> promptEventHandler.handlePromptEvent(msg.promptEvent) { output.send(it) }
          }
        }
      }
    }
  }

  internal suspend fun handleProcessEvent(processEvent: ProcessEvent) {
    // Both event kinds carry a process id, so it is pulled out first and the lookup below works
    // the same way for either kind.
    val processId = when (processEvent) {
      is ProcessEvent.ErrorEvent -> processEvent.processId
      is ProcessEvent.ProcessExited -> processEvent.processId
    }
    // The lookup is done before the exit removal, so an exit event still reaches the process it
    // unregisters.
    val process = ongoingProcesses.value[processId]
    when (val event = processEvent) {
      is ProcessEvent.ErrorEvent -> {}
      is ProcessEvent.ProcessExited -> ongoingProcesses.update { it - event.processId }
    }
    // An id with no entry (never registered, or already removed by an earlier exit) is logged and
    // the event is dropped.
    if (process == null) {
      logger.error("Received error event for unknown process $processId")
      return
    }
    process.handleProcessEvent(processEvent)
  }

  override suspend fun executeCommand(
    command: Array<out String>,
    redirectStderrToStdout: Boolean,
    allocateDynamicProxy: Boolean,
    allocatePty: Boolean,
  ): SshProcess {
    val request =
      ExecuteCommandRequest {
        this.command = command.toList()
        connectionHandle = handle
        this.redirectStderrToStdout = redirectStderrToStdout
        this.allocateDynamicProxy = allocateDynamicProxy
        this.allocatePty = allocatePty
        // The qualified this picks the connection's property, because the builder's receiver has a
        // property with the same name.
        this.dynamicProxyPortRange = this@DaemonSshConnection.dynamicProxyPortRange?.toModel()
      }
    val response = sshApi.executeCommand(request)
    // Used only in error messages; for example, ["ls", "-la"] becomes "ls -la".
    val commandString = command.joinToString(" ")
    when (response) {
      is ExecuteCommandError -> {
        // Known error models become typed exceptions. Any other error reaches error(), which
        // throws IllegalStateException with the command text.
        when (val error = response.error) {
          is SshConfigDumpError -> throw SshConfigDumpException(error.message)
          is SshDynamicPortForwardingError -> {
            // The model's port range is turned back into a PortRange so the caller sees the range
            // that failed.
            throw SshDynamicPortForwardingException(
              error.message, PortRange(error.portRange.start, error.portRange.end)
            )
          }
          is SshExecutableError -> throw SshExecutableException(error.path)
          is SshExecutableMissingError -> throw SshExecutableMissingException()
          else -> error("Failed to execute command '$commandString': " + response.error)
        }
      }
      // A response the client could not recognise also fails the call instead of returning a
      // process.
      ExecuteCommandResponse.Unknown -> {
        error("Failed to execute command '$commandString': unknown response")
      }
      is ExecuteCommandSuccess -> {
        // toList().toTypedArray() gives the process its own copy of the command, so later changes
        // to the caller's array don't reach it.
        val process = DaemonSshProcess(logger, sshApi, response.processId, handle, command.toList().toTypedArray(),
                                       response.stdinStdoutSocketPath, response.stderrSocketPath, response.dynamicProxyPort)
        // Registering the process lets later events for this id reach it. The entry stays until a
        // ProcessExited event for that id arrives.
        ongoingProcesses.update { it.plus(response.processId to process) }
        return process
      }
    }
  }
}
