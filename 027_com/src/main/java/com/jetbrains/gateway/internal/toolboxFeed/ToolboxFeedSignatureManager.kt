package com.jetbrains.gateway.internal.toolboxFeed

import org.bouncycastle.cert.X509CertificateHolder
import org.bouncycastle.cms.CMSSignedData
import org.bouncycastle.cms.jcajce.JcaSimpleSignerInfoVerifierBuilder
import org.bouncycastle.util.Selector

/** The feed comes as CMS signed data wrapping the XZ-packed JSON. */
object ToolboxFeedSignatureManager {
  /** The signed content, once every signature verifies with the signer's certificate carried in the message; otherwise throws. */
  fun unpackAndVerify(cmsData: ByteArray): ByteArray {
    val signed = CMSSignedData(cmsData)
    val signers = signed.signerInfos.signers
    check(signers.isNotEmpty()) { "The feed is not signed" }
    for (signer in signers) {
      @Suppress("UNCHECKED_CAST")
      val certificate = signed.certificates.getMatches(signer.sid as Selector<X509CertificateHolder>).firstOrNull()
                        ?: error("No certificate for the feed's signer ${signer.sid.issuer}")
      check(signer.verify(JcaSimpleSignerInfoVerifierBuilder().build(certificate))) { "The feed's signature does not verify" }
    }
    return signed.signedContent?.content as? ByteArray ?: error("The feed's signed data holds no content")
  }
}
