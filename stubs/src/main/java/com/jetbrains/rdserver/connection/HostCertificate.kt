// Stand-in for the IDE host: the remote-development host's self-signed certificate (only its fingerprint: the SHA-256 of a key made for this run)
package com.jetbrains.rdserver.connection

import com.intellij.platform.split.connection.base.SelfSignedCertificate
import java.security.KeyPairGenerator
import java.security.MessageDigest

val remoteDevHostCertificate: Lazy<SelfSignedCertificate.CertificateData> = lazy {
  val key = KeyPairGenerator.getInstance("EC").generateKeyPair().public
  SelfSignedCertificate.SelfSignedCertificateData(MessageDigest.getInstance("SHA-256").digest(key.encoded).joinToString("") { "%02x".format(it) })
}
