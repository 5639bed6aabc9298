/*
 * Holds the six PEM strings and authority for a mutual TLS connection as a kotlinx serializable
 * value, and each JSON key matches its property name. Equality and hashing both cover all six
 * fields, so two configs are equal only when every string matches. A mutable Builder collects the
 * fields one by one, and its build call makes the immutable config for the lambda-based factory
 * function of the same name.
 */
package com.jetbrains.app.daemon.endpoints.ijent.shared.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Configuration for IJent TLS connection.
 * Contains the certificates and keys needed to establish a mutual TLS connection.
 */
@Serializable
class IjentTlsConfig(
  @SerialName("serverCertificatePem")
  val serverCertificatePem: String,
  @SerialName("serverPrivateKeyPem")
  val serverPrivateKeyPem: String,
  @SerialName("caCertificatePem")
  val caCertificatePem: String,
  @SerialName("clientCertificatePem")
  val clientCertificatePem: String,
  @SerialName("clientPrivateKeyPem")
  val clientPrivateKeyPem: String,
  @SerialName("authority")
  val authority: String,
) {
  override fun toString(): String = buildString {
    append("IjentTlsConfig(")
    append("serverCertificatePem=$serverCertificatePem, ")
    append("serverPrivateKeyPem=$serverPrivateKeyPem, ")
    append("caCertificatePem=$caCertificatePem, ")
    append("clientCertificatePem=$clientCertificatePem, ")
    append("clientPrivateKeyPem=$clientPrivateKeyPem, ")
    append("authority=$authority")
    append(")")
  }

  /**
   * Returns true at once on identity, then rejects other types and checks the fields in
   * declaration order, returning false at the first mismatch.
   */
  override fun equals(other: Any?): Boolean {
    if (this === other) return true
    if (other !is IjentTlsConfig) return false
    if (serverCertificatePem != other.serverCertificatePem) return false
    if (serverPrivateKeyPem != other.serverPrivateKeyPem) return false
    if (caCertificatePem != other.caCertificatePem) return false
    if (clientCertificatePem != other.clientCertificatePem) return false
    if (clientPrivateKeyPem != other.clientPrivateKeyPem) return false
    if (authority != other.authority) return false
    return true
  }

  /**
   * Folds the six field hashes with the multiply-by-31 step, so configs that are equal under
   * equals always hash the same.
   */
  override fun hashCode(): Int {
    var result = serverCertificatePem.hashCode()
    result = 31 * result + serverPrivateKeyPem.hashCode()
    result = 31 * result + caCertificatePem.hashCode()
    result = 31 * result + clientCertificatePem.hashCode()
    result = 31 * result + clientPrivateKeyPem.hashCode()
    result = 31 * result + authority.hashCode()
    return result
  }

  class Builder {
    lateinit var serverCertificatePem: String
    lateinit var serverPrivateKeyPem: String
    lateinit var caCertificatePem: String
    lateinit var clientCertificatePem: String
    lateinit var clientPrivateKeyPem: String
    lateinit var authority: String

    /**
     * Reading a lateinit field that was never assigned throws
     * UninitializedPropertyAccessException, so all six must be set before this call.
     */
    internal fun build(): IjentTlsConfig = IjentTlsConfig(
      serverCertificatePem,
      serverPrivateKeyPem,
      caCertificatePem,
      clientCertificatePem,
      clientPrivateKeyPem,
      authority,
    )
  }
}
