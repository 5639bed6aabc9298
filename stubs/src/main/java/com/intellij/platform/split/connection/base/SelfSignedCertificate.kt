// Stand-in for the IDE host's split-mode connection layer: the host's self-signed certificate data
package com.intellij.platform.split.connection.base

object SelfSignedCertificate {
  open class CertificateData

  class SelfSignedCertificateData(val fingerprint: String) : CertificateData()
}
