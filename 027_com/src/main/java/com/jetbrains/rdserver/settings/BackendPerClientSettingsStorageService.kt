/*
 * Keeps a per-client settings store on the backend, one instance per client app session or project
 * session, tied to that session's protocol settings model. Construction checks the client id and
 * binds the model on the EDT under the session's client id. With a project, it also starts
 * observing project settings, and it cancels the connection signal when the service lifetime ends.
 * Local writes go through setItemAndReload, which may emit a reload event.
 * forceReloadComponentState then uses the reload reason and whether the session is the controller
 * to pick the client id or ids the component state is reloaded under.
 */
package com.jetbrains.rdserver.settings

import com.intellij.codeWithMe.ClientId
import com.intellij.codeWithMe.asContextElement
import com.intellij.ide.settings.RemoteSettingInfo
import com.intellij.openapi.application.EDT
import com.intellij.openapi.client.ClientAppSession
import com.intellij.openapi.client.ClientProjectSession
import com.intellij.openapi.components.service
import com.intellij.openapi.project.Project
import com.intellij.platform.settings.SettingDescriptor
import com.intellij.remoteDev.util.onTerminationOrNowSafe
import com.jetbrains.rd.ide.model.settingsModel
import com.jetbrains.rd.platform.codeWithMe.settings.RdSettingsStorageService
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rdserver.core.RemoteClientSessionListener
import com.jetbrains.rdserver.core.protocol
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class BackendPerClientSettingsStorageService private constructor(
  private val appSession: ClientAppSession,
  project: Project?,
  coroutineScope: CoroutineScope,
) : RdSettingsStorageService(project, coroutineScope, RemoteSettingInfo.Endpoint.Backend) {

  // App-level storage has no endpoint to wait for, so it is connected right away
  override val endpointConnected: CompletableDeferred<Unit> =
    if (project == null) CompletableDeferred(Unit) else CompletableDeferred()

  init {
    // A mismatch is only logged, so the service is still built; construction is meant to run under
    // the session's own client id.
    if (ClientId.currentOrNull != appSession.clientId) {
      logger.error("ClientId mismatch: ${ClientId.currentOrNull} != ${appSession.clientId}")
    }

    // The session's client id goes into the coroutine context, so binding acts for this client and
    // not for whoever launched it.
    coroutineScope.launch(Dispatchers.EDT + appSession.clientId.asContextElement()) {
      bindWithModel(appSession.protocol.settingsModel)
    }

    if (project != null) {
      coroutineScope.launch(Dispatchers.EDT + appSession.clientId.asContextElement()) {
        project.observeProjectSettings(this@BackendPerClientSettingsStorageService)
      }
    }

    // Cancelling lets code awaiting endpointConnected stop instead of waiting forever; for
    // app-level storage the deferred is already complete and cancel has no effect.
    serviceLifetime.onTerminationOrNowSafe {
      endpointConnected.cancel()
    }
  }

  val isRemoteDev: Boolean
    get() = appSession.isController

  constructor(session: ClientProjectSession, coroutineScope: CoroutineScope)
    : this(session.appSession, session.project, coroutineScope)

  constructor(session: ClientAppSession, coroutineScope: CoroutineScope)
    : this(session, null, coroutineScope)


  override fun <T : Any> setItem(key: SettingDescriptor<T>, value: T?): Boolean {
    // A reload is wanted only on the controller and only for settings whose remote info allows
    // them in CWM; a non-controller write or a key with no remote info gives false.
    val needReload = appSession.isController && getRemoteSetting(key, key.key)?.allowedInCwm == true
    return setItemAndReload(key, value, needReload, ReloadReason.LOCAL_CONTROLLER_CHANGE)
  }

  /**
   * Returns false and emits nothing when the base store rejects the write; keys with no component
   * name are stored but never trigger a reload event.
   */
  internal fun <T : Any> setItemAndReload(key: SettingDescriptor<T>, value: T?, needReload: Boolean, reloadReason: ReloadReason): Boolean {
    if (!super.setItem(key, value)) {
      return false
    }
    if (needReload) {
      key.getComponentName()?.let {
        val event = ReloadEvent(it, listOf(getEffectiveKey(key.key, key.pluginId.idString)), reloadReason)
        reloadFlow.tryEmit(event)
      }
    }
    return true
  }

  override suspend fun forceReloadComponentState(
    componentName: String,
    effectiveKeys: List<String>,
    reloadReason: ReloadReason) {
    // Unlike the check in init, a mismatch here throws IllegalStateException and nothing is
    // reloaded.
    check(ClientId.currentOrNull == appSession.clientId) { "ClientId mismatch: ${ClientId.currentOrNull} != ${appSession.clientId}" }

    if (!appSession.isController) {
      super.forceReloadComponentState(componentName, effectiveKeys, reloadReason)
    } else {
      // On the controller, REMOTE_CHANGE reloads under both the current and the local client id,
      // LOCAL_HOST_CHANGE only under the current one, and LOCAL_CONTROLLER_CHANGE only under the
      // local one.
      when (reloadReason) {
        ReloadReason.REMOTE_CHANGE -> {
          super.forceReloadComponentState(componentName, effectiveKeys, reloadReason)
          // a remote change on the controller is reloaded for the local client as well
          withContext(ClientId.localId.asContextElement()) {
            super.forceReloadComponentState(componentName, effectiveKeys, reloadReason)
          }
        }
        ReloadReason.LOCAL_HOST_CHANGE -> super.forceReloadComponentState(componentName, effectiveKeys, reloadReason)
        ReloadReason.LOCAL_CONTROLLER_CHANGE -> {
          withContext(ClientId.localId.asContextElement()) {
            super.forceReloadComponentState(componentName, effectiveKeys, reloadReason)
          }
        }
      }
    }
  }

  /**
   * Non-controller clients take only changes marked allowed in CWM, while the controller takes
   * every change.
   */
  override fun shouldAcceptSettingChange(settingInfo: RemoteSettingInfo): Boolean {
    return settingInfo.allowedInCwm || appSession.isController
  }

  /**
   * Requesting the service when each session starts forces it to be created, so the constructor's
   * binding begins together with the session.
   */
  class ClientListener : RemoteClientSessionListener {
    override fun appSessionInitialized(lifetime: Lifetime, session: ClientAppSession) {
      session.service<BackendPerClientSettingsStorageService>()
    }

    override fun projectSessionInitialized(lifetime: Lifetime, session: ClientProjectSession) {
      session.service<BackendPerClientSettingsStorageService>()
    }
  }
}
