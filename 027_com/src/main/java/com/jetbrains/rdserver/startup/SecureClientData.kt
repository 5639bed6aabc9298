package com.jetbrains.rdserver.startup

import com.intellij.codeWithMe.ClientId
import java.security.MessageDigest
import java.security.cert.X509Certificate
import javax.naming.ldap.LdapName

/**
 * What the host knows of a connecting client from its secure channel: its id (`<fingerprint>-…`), the fingerprint of its
 * certificate, the user's name, when its credentials were issued (a later issue replaces an older connection group of the
 * same fingerprint) and the single-use join token it presents, if any.
 */
class SecureClientData(
  val clientId: ClientId,
  val clientFingerprint: String,
  val userName: String,
  val issuedOn: Long,
  val singleUseToken: String?,
) {
  /**
   * Read from the certificate chain a client presented: the fingerprint is the SHA-256 of the chain's last certificate (the
   * client's own authority, which stays the same across its connections), in hex; the first certificate's subject names the user
   * (CN), the client id (UID) and the join token (OU, if any), and its start is when it was issued.
   */
  constructor(chain: List<X509Certificate>) : this(chain.first(), chain.last(), subjectOf(chain.first()))

  private constructor(certificate: X509Certificate, authority: X509Certificate, subject: Map<String, String>) : this(
    ClientId(subject["UID"] ?: ""),
    MessageDigest.getInstance("SHA-256").digest(authority.encoded).joinToString("") { "%02x".format(it) },
    subject["CN"] ?: "",
    certificate.notBefore.time,
    subject["OU"],
  )

  private companion object {
    fun subjectOf(certificate: X509Certificate): Map<String, String> =
      LdapName(certificate.subjectX500Principal.name).rdns.associate { it.type.uppercase() to it.value.toString() }
  }
}
