/*
 * Holds the SSH connection settings entered in a wizard and turns them into credentials or SSH UI
 * data, either from an existing config or from the individual fields. A background thread can test
 * whether agent (OPEN_SSH) authentication works for the entered host, port and user. The thread
 * posts its result to the UI thread, where it is applied only if that thread is still the current
 * check. Changes to the agent state or to authType notify listeners through one event dispatcher,
 * which also drives the predicate for a failed agent check. Listeners use this object as their
 * parent Disposable.
 */
package com.jetbrains.plugins.remotesdk.target.ssh.target.wizard

import com.intellij.openapi.Disposable
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.application.ModalityState
import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.NlsSafe
import com.intellij.remote.AuthType
import com.intellij.remote.RemoteCredentials
import com.intellij.remote.RemoteCredentialsHolder
import com.intellij.remote.SshConnectionConfigPatch
import com.intellij.ssh.SshBackendLibrary
import com.intellij.ssh.config.unified.SshConfig
import com.intellij.ssh.connectionBuilder
import com.intellij.ssh.ui.unified.SshUiData
import com.intellij.ui.layout.ComponentPredicate
import com.intellij.util.EventDispatcher

import java.util.EventListener

import org.jetbrains.annotations.ApiStatus

/**
 * Port defaults to 22, and useOpenSSHBackend defaults to true only when the global backend library
 * is SSH_OVER_EEL.
 */
@ApiStatus.Internal
class ConnectionData(var useExistingConfig: Boolean = false,
                        var existingConfig: SshConfig? = null,
                        var host: String = "",
                        var port: Int = 22,
                        var username: String = "",
                        var password : String = "",
                        var savePassword : Boolean = true,
                        var privateKey: String = "",
                        var passphrase: String = "",
                        var savePassphrase : Boolean = true,
                        var useOpenSSHBackend : Boolean = SshBackendLibrary.get() == SshBackendLibrary.SSH_OVER_EEL,
                        openSshAgentConnectionStateParam: OpenSshAgentConnectionState =
                          OpenSshAgentConnectionState.NOT_STARTED
                        ) : Disposable {

  /**
   * NOT_STARTED means there is no check yet or it was stopped, CONNECTING means a thread is
   * running, and FAILED or SUCCESS is set once a result is applied on the UI thread.
   */
  enum class OpenSshAgentConnectionState {
    NOT_STARTED, CONNECTING, FAILED, SUCCESS
  }

  /**
   * Fired for changes to authType as well as to the agent state.
   */
  interface Listener : EventListener {
    fun sshAgentConnectionStateChanged()
  }

  private val eventDispatcher = EventDispatcher.create(Listener::class.java)
  /**
   * The thread of the latest check; null means no result is awaited, and finalizeConnectionState
   * drops results from any other thread.
   */
  private var connectionThread: Thread? = null

  var openSshAgentConnectionState: OpenSshAgentConnectionState = openSshAgentConnectionStateParam
    set(value) {
      // Every assignment notifies, even when the value is unchanged; AuthPredicate filters out
      // repeats itself.
      field = value
      eventDispatcher.multicaster.sshAgentConnectionStateChanged()
    }

  /**
   * Assignment fires the same event as the agent state; a failed agent check switches it from
   * OPEN_SSH to PASSWORD.
   */
  var authType: AuthType = AuthType.OPEN_SSH
    set(value) {
      field = value
      eventDispatcher.multicaster.sshAgentConnectionStateChanged()
    }

  /**
   * Because isRadioSelected is always true here, the predicate is true exactly when the agent
   * check has FAILED.
   */
  internal fun getFailedAgentConnection(): ComponentPredicate {
    return object : AuthPredicate() {
      override val isRadioSelected: Boolean
        get() = true
    }
  }

  fun addSshAgentConnectionListener(listener: Listener) {
    // The listener is removed when this ConnectionData is disposed.
    eventDispatcher.addListener(listener, this)
  }

  /**
   * host, port and username are read when the thread runs, not when this method is called.
   */
  fun checkAgentConnection(project: Project, modalityState: ModalityState) {
    val connectionThread = object : Thread("ConnectionData.checkConnection thread") {
      override fun run() {
        val holder = RemoteCredentialsHolder().apply {
          host = this@ConnectionData.host
          port = this@ConnectionData.port
          userName = this@ConnectionData.username
          // Forced to OPEN_SSH whatever authType is selected, so the probe always tests agent
          // authentication.
          authType = AuthType.OPEN_SSH
          (connectionConfigPatch ?: SshConnectionConfigPatch().also { connectionConfigPatch = it }).sshBackendLibrary =
            this@ConnectionData.getSelectedBackendLibrary()
        }
        try {
          val connectionBuilder = holder.connectionBuilder(project, null, false, null, null)
          val success = connectionBuilder.checkCanAuthenticate()

          if (success) {
            finalizeConnectionState(modalityState, OpenSshAgentConnectionState.SUCCESS)
          }
          else {
            finalizeConnectionState(modalityState, OpenSshAgentConnectionState.FAILED)
          }
        }
        catch (e: Exception) {
          // Any exception is treated as a failed check rather than being propagated.
          LOG.info("Got error in checkConnection", e)
          finalizeConnectionState(modalityState, OpenSshAgentConnectionState.FAILED)
        }
      }
    }
    connectionThread.start()
    // The result is compared inside a later invokeLater event, so when this runs on the UI thread
    // the field is set before any comparison. Calling again replaces the field, and the older
    // thread's result is then ignored.
    this.connectionThread = connectionThread
    openSshAgentConnectionState = OpenSshAgentConnectionState.CONNECTING
  }

  fun stopCheckingConnection() {
    // Does nothing when no check is pending.
    val connectionThread = connectionThread ?: return
    // Clearing the field before interrupting means a result that still arrives from this thread
    // fails the identity check and is discarded.
    this.connectionThread = null
    openSshAgentConnectionState = OpenSshAgentConnectionState.NOT_STARTED
    try {
      connectionThread.interrupt()
    }
    catch (ignored: Exception) {
    }
  }

  private fun finalizeConnectionState(modalityState: ModalityState, state: OpenSshAgentConnectionState) {
    // The identity of the worker thread, captured here, is what the UI-thread callback compares
    // against.
    val currentThread = Thread.currentThread()
    // Results of a check that has been stopped or replaced are ignored
    ApplicationManager.getApplication().invokeLater({
                                                      if (connectionThread == currentThread) {
                                                        openSshAgentConnectionState = state
                                                        // Example: the user kept OPEN_SSH and the check
                                                        // fails, so the state becomes FAILED and authType
                                                        // becomes PASSWORD, which sends listeners a second
                                                        // event.
                                                        if (state == OpenSshAgentConnectionState.FAILED &&
                                                            authType == AuthType.OPEN_SSH) {
                                                          authType = AuthType.PASSWORD
                                                        }
                                                        connectionThread = null
                                                      }
                                                    }, modalityState)
  }

  /**
   * Nothing to release; it serves as the parent for registered listeners.
   */
  override fun dispose() {}


  /**
   * Delegates with useOpenSSHBackend derived from the global backend library, the same value as
   * the primary constructor's default.
   */
  @Deprecated("Kept for binary compatibility")
  @SuppressWarnings("UNUSED_PARAMETER")
  constructor(
    useExistingConfig: Boolean,
    existingConfig: SshConfig?,
    host: String,
    port: Int,
    username: String,
    password : String,
    savePassword : Boolean,
    privateKey: String,
    passphrase: String,
    savePassphrase : Boolean,
    openSshAgentConnectionStateParam: OpenSshAgentConnectionState,
  ) : this(useExistingConfig, existingConfig, host, port, username, password, savePassword, privateKey, passphrase, savePassphrase,
           SshBackendLibrary.get() == SshBackendLibrary.SSH_OVER_EEL, openSshAgentConnectionStateParam)

  fun getResultingCredentials(): RemoteCredentials {
    if (useExistingConfig) {
      // Requires existingConfig to be non-null whenever useExistingConfig is true.
      return SshUiData.create(existingConfig!!)
    }
    else {
      // Carries all the secrets, but not the save flags.
      return RemoteCredentialsHolder().also { holder ->
        holder.host = host
        holder.port = port
        holder.userName = username
        holder.authType = authType
        holder.password = password
        holder.privateKeyFile = privateKey
        holder.passphrase = passphrase
        (holder.connectionConfigPatch ?: SshConnectionConfigPatch().also { holder.connectionConfigPatch = it }).sshBackendLibrary =
          getSelectedBackendLibrary()
      }
    }
  }

  /**
   * Example: username "dev", host "h" and port 22 give "dev@h:22"; with an existing config the
   * values come from that config instead.
   */
  fun getResultingCredentialsLine() : @NlsSafe String {
    val credentials = getResultingCredentials()
    return "${credentials.userName}@${credentials.host}:${credentials.port}"
  }

  fun getResultingSshUiData() : SshUiData {
    if (useExistingConfig) {
      return SshUiData.create(existingConfig!!)
    }
    else {
      // Splits the fields into the connection config and AuthData; only this path keeps
      // savePassword and savePassphrase.
      return SshUiData(
        SshConfig(true).also{
          it.host = host
          it.port = port
          it.username = username
          it.authType = authType
          it.keyPath = privateKey
          (it.connectionConfigPatch ?: SshConnectionConfigPatch().also { patch -> it.connectionConfigPatch = patch }).sshBackendLibrary =
            getSelectedBackendLibrary()
        }, SshConfig.AuthData().also{
          it.password = password
          it.passphrase = passphrase
          it.savePassword = savePassword
          it.savePassphrase = savePassphrase
        }
      )
    }
  }

  /**
   * Maps the flag to the backend name stored in every connection config patch built above.
   */
  internal fun getSelectedBackendLibrary(): String = when (useOpenSSHBackend) {
    true -> "SSH_OVER_EEL"
    false -> "SSHJ"
  }

  companion object {
    private val LOG = Logger.getInstance(ConnectionData::class.java)
  }

  /**
   * It is an inner class so that it can read the outer agent state and register with the outer
   * dispatcher.
   */
  private abstract inner class AuthPredicate : ComponentPredicate() {
    abstract val isRadioSelected: Boolean

    override fun invoke(): Boolean {
      return openSshAgentConnectionState == OpenSshAgentConnectionState.FAILED && isRadioSelected
    }

    override fun addListener(listener: (Boolean) -> Unit) {
      eventDispatcher.addListener(object : Listener {
        // Captured at registration, so the callback fires only when the predicate's value actually
        // changes after that point.
        private var myLastState: Boolean = invoke()
        override fun sshAgentConnectionStateChanged() {
          val newState = invoke()
          // Example: while the state stays FAILED, an authType change fires an event, but the
          // value stays true and no callback runs.
          if (myLastState == newState) return
          myLastState = newState
          listener(newState)
        }

      }, this@ConnectionData)
    }

  }
}
