package com.jetbrains.plugins.remotesdk

import com.intellij.openapi.project.Project
import com.intellij.openapi.util.Key
import com.intellij.remote.CredentialsType
import com.intellij.remote.OutdatedCredentialsType
import com.intellij.remote.RemoteCredentialsHolder
import com.intellij.remote.SshConfigCredentialsHolder
import com.intellij.remote.ext.RemoteCredentialsHandler
import com.intellij.remote.ext.SshCredentialsHandler
import com.intellij.ssh.config.unified.SshConfigManager
import kotlin.jvm.JvmStatic

class SshCredentialsType : CredentialsType<RemoteCredentialsHolder>(RemoteSdkBundle.message("ssh.credentials"), "ssh://"),
                           OutdatedCredentialsType<SshConfigCredentialsHolder, RemoteCredentialsHolder> {
  /**
   * This key is exposed through the getter, so every instance reports the same key.
   */
  override val credentialsKey: Key<RemoteCredentialsHolder>
    get() = PLAIN_SSH_CREDENTIALS

  override fun getHandler(credentials: RemoteCredentialsHolder?): RemoteCredentialsHandler = SshCredentialsHandler(credentials)

  override fun createCredentials(): RemoteCredentialsHolder = RemoteCredentialsHolder()

  override fun transformToNewerType(credentials: RemoteCredentialsHolder,
                                    project: Project?): Pair<CredentialsType<SshConfigCredentialsHolder>, SshConfigCredentialsHolder> {
    val manager = SshConfigManager.getInstance(project)

    // Notifications raised during register are collected and then handled together by the
    // handleNotifications call that follows.
    manager.startCollectingNotifications()
    // Whether a project was given is passed on as the first flag, and the stored secrets follow
    // the holder's store flags.
    val sshConfig = manager.register(project != null,
                                     credentials.host,
                                     credentials.literalPort,
                                     "",
                                     credentials.userName,
                                     credentials.authType,
                                     credentials.password,
                                     credentials.passphrase,
                                     credentials.isStorePassword,
                                     credentials.isStorePassphrase,
                                     credentials.privateKeyFile,
                                     null)
    manager.handleNotifications(true)

    return Pair(SshConfigCredentialsType.getInstance(),
                SshConfigCredentialsHolder(sshConfig.createPresentableId()))
  }

  companion object {
    val PLAIN_SSH_CREDENTIALS: Key<RemoteCredentialsHolder> = Key.create("PLAIN_SSH_CREDENTIALS")
    /**
     * findExtensionOrFail throws instead of returning null when this type is not registered.
     */
    @JvmStatic
    val instance: SshCredentialsType
      get() = CredentialsType.EP_NAME.findExtensionOrFail(SshCredentialsType::class.java)
  }
}
