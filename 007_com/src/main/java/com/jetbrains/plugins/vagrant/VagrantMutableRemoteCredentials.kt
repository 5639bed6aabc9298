/*
 * Adapts a RemoteCredentialsHolder to the MutableRemoteCredentials interface. Every getter and
 * setter except isSkippingHostKeyVerification forwards to one private holder, so this class keeps
 * no field values of its own. Host key verification is reported as skipped no matter what the
 * holder contains. The passphrase and user name getters are marked Transient, so xmlb
 * serialization leaves those two properties out.
 */
package com.jetbrains.plugins.vagrant

import com.intellij.remote.AuthType
import com.intellij.remote.MutableRemoteCredentials
import com.intellij.remote.RemoteCredentialsHolder
import com.intellij.util.xmlb.annotations.Transient

class VagrantMutableRemoteCredentials : MutableRemoteCredentials {

  /**
   * Stores every credential value; a value set through this class is read back from this same
   * holder.
   */
  private val delegate = RemoteCredentialsHolder()

  /**
   * Fixed at true and not stored in the delegate, so no setter or saved state can change it.
   */
  override fun isSkippingHostKeyVerification(): Boolean = true

  override fun getAuthType(): AuthType = delegate.authType

  override fun setAuthType(authType: AuthType) { delegate.authType = authType }

  override fun getHost(): String? = delegate.host

  override fun setHost(host: String?) { delegate.host = host }

  override fun getLiteralPort(): String? = delegate.literalPort

  override fun setLiteralPort(literalPort: String?) { delegate.literalPort = literalPort }

  /**
   * Transient keeps the passphrase out of serialized state, although setPassphrase still stores it
   * in the delegate for the current session.
   */
  @Transient
  override fun getPassphrase(): String? = delegate.passphrase

  override fun setPassphrase(passphrase: String?) { delegate.passphrase = passphrase }

  override fun getPassword(): String? = delegate.password

  override fun setPassword(password: String?) { delegate.password = password }

  override fun getPort(): Int = delegate.port

  override fun setPort(port: Int) { delegate.port = port }

  override fun getPrivateKeyFile(): String? = delegate.privateKeyFile

  override fun setPrivateKeyFile(privateKeyFile: String?) { delegate.privateKeyFile = privateKeyFile }

  /**
   * The user name is likewise left out of serialized state, even though it is held in memory like
   * the other fields.
   */
  @Transient
  override fun getUserName(): String? = delegate.userName

  override fun setUserName(userName: String?) { delegate.userName = userName }

  override fun isStorePassphrase(): Boolean = delegate.isStorePassphrase

  override fun setStorePassphrase(storePassphrase: Boolean) { delegate.isStorePassphrase = storePassphrase }

  override fun isStorePassword(): Boolean = delegate.isStorePassword

  override fun setStorePassword(storePassword: Boolean) { delegate.isStorePassword = storePassword }

}
