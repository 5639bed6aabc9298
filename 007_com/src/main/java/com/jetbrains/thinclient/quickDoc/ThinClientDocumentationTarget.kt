/*
 * Supplies quick documentation for one editor position in a thin client by asking the host over
 * the rd protocol. A target starts a quick-doc session for its editor id and offset only when
 * first needed, then awaits the session's initial element info and turns its description HTML into
 * highlighted documentation. Resolving a link reuses the same session and lifetime and wraps the
 * fetched element info in a new target. The presentation title is a bundle message whose key comes
 * from the companion's string decoder.
 */
package com.jetbrains.thinclient.quickDoc

import com.intellij.model.Pointer
import com.intellij.platform.backend.documentation.DocumentationResult
import com.intellij.platform.backend.documentation.DocumentationTarget
import com.intellij.platform.backend.documentation.LinkResolveResult
import com.intellij.platform.backend.presentation.TargetPresentation
import com.jetbrains.rd.ide.model.QuickDocElementInfo
import com.jetbrains.rd.ide.model.QuickDocSession
import com.jetbrains.rd.ide.model.SessionRequest
import com.jetbrains.rd.ide.model.TextControlId
import com.jetbrains.rd.ide.model.quickDocHostModel
import com.jetbrains.rd.platform.protocol.EdtScheduler
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rd.util.lifetime.isNotAlive
import com.jetbrains.rdclient.client.getFrontendProjectSession
import com.jetbrains.rdclient.client.getProtocolModel
import com.jetbrains.rdclient.ui.RichTextHtmlUtils
import com.jetbrains.thinclient.CodeWithMeGuestBundle
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async

/**
 * Acts as its own pointer, so createPointer and dereference both return this instance. Only
 * resolveLink passes the initial* arguments; a target built without them starts its own session.
 */
class ThinClientDocumentationTarget(
  private val provider: ThinClientEditorDocumentationTargetProvider,
  private val editorId: TextControlId,
  private val offset: Int,
  private val initialLifetime: Lifetime? = null,
  private val initialSession: QuickDocSession? = null,
  private val initialElementInfo: QuickDocElementInfo? = null,
) : DocumentationTarget, Pointer<ThinClientDocumentationTarget> {
  /**
   * Runs the lazily started session request on the IO dispatcher.
   */
  private val scope = CoroutineScope(Dispatchers.IO)

  /**
   * Lazy, so provider.nextLifetime is read at most once per target, and only if no initialLifetime
   * was given.
   */
  private val newLifetime by lazy { provider.nextLifetime }

  /**
   * With LAZY start, nothing is sent to the host until the first await. The Deferred then caches
   * the session, so every later await returns the same one and the host is asked at most once per
   * target. The request is bound to `lifetime`, so the session ends when that lifetime does.
   */
  private val quickDocSessionAsync: Deferred<QuickDocSession> = scope.async(start = CoroutineStart.LAZY) {
    val request = SessionRequest(editorId, offset)
    provider.project.getFrontendProjectSession().getProtocolModel().quickDocHostModel
      .startQuickDocSession.startSuspending(lifetime, request, EdtScheduler)
  }

  override fun createPointer(): ThinClientDocumentationTarget = this

  override fun dereference(): ThinClientDocumentationTarget = this

  /**
   * A passed-in lifetime takes precedence, so a target created from a link lives exactly as long
   * as the target it came from.
   */
  val lifetime: Lifetime
    get() = initialLifetime ?: newLifetime


  private suspend fun tryGetOrCreateQuickDocSession(): QuickDocSession? {
    // Once the lifetime has ended, this returns null without starting a session. Documentation and
    // link resolution then yield nothing.
    if (lifetime.isNotAlive) return null
    return initialSession ?: quickDocSessionAsync.await()
  }

  private suspend fun tryGetOrCreateQuickDocElementInfo(): QuickDocElementInfo? {
    // Info handed over by resolveLink wins. Otherwise the session's initial info is used, which
    // may be null if there is no session.
    return initialElementInfo ?: tryGetOrCreateQuickDocSession()?.initialInfo
  }

  override fun computePresentation(): TargetPresentation {
    // The bundle key comes from decrypt, which caches it after the first call.
    return TargetPresentation.builder(CodeWithMeGuestBundle.message(decrypt(1642700310 - 27282, -1642700310 - -17820, 87996932634349L.toInt()))).presentation()
  }

  /**
   * A null at any step (no element info, no description HTML, or highlighting returning null)
   * makes the async result null, so no documentation is shown.
   */
  override fun computeDocumentation(): DocumentationResult = DocumentationResult.asyncDocumentation {
    val elementInfo = tryGetOrCreateQuickDocElementInfo() ?: return@asyncDocumentation null
    val elementDescription = elementInfo.descriptionHtml ?: return@asyncDocumentation null
    return@asyncDocumentation DocumentationResult.documentation(RichTextHtmlUtils.highlightAttributedParts(elementDescription) ?: return@asyncDocumentation null)
  }

  suspend fun resolveLink(url: String): LinkResolveResult? {
    val session = tryGetOrCreateQuickDocSession() ?: return null
    // The host resolves the URL within the shared session. The result becomes the
    // initialElementInfo of a sibling target that shares the same session and lifetime.
    val targetElement = session.fetchInfoByLink.startSuspending(lifetime, url, EdtScheduler)
    return LinkResolveResult.resolvedTarget(
      ThinClientDocumentationTarget(
        provider = provider,
        editorId = editorId,
        offset = offset,
        initialLifetime = lifetime,
        initialSession = session,
        initialElementInfo = targetElement
      )
    )
  }

  private companion object {
    private val XOR_TABLE = intArrayOf(92, 127, 25, 88, 55, 75, 81)

    private val SEED_TABLE = intArrayOf(
      172, 141, 175, 249, 7, 232, 157, 155, 133, 99, 83, 166, 179, 55, 255, 244,
      16, 221, 104, 213, 112, 224, 212, 220, 146, 108, 41, 210, 8, 217, 147, 148,
      209, 34, 103, 118, 46, 95, 236, 204, 167, 194, 13, 68, 101, 82, 215, 17,
      136, 252, 91, 247, 196, 222, 229, 134, 4, 190, 26, 223, 180, 72, 128, 240,
      230, 242, 243, 123, 25, 218, 188, 144, 219, 12, 168, 248, 182, 88, 186, 87,
      80, 15, 85, 98, 54, 176, 50, 57, 203, 27, 47, 35, 100, 237, 131, 114,
      30, 246, 143, 61, 227, 28, 119, 129, 160, 79, 164, 225, 71, 39, 126, 198,
      254, 171, 197, 245, 165, 228, 187, 253, 173, 42, 174, 234, 170, 162, 115, 156,
      226, 21, 149, 178, 127, 163, 102, 161, 138, 32, 38, 66, 70, 120, 132, 109,
      52, 110, 251, 3, 250, 207, 152, 111, 199, 116, 31, 189, 106, 153, 22, 58,
      121, 216, 77, 154, 37, 235, 241, 206, 239, 185, 184, 169, 151, 62, 139, 211,
      97, 81, 74, 67, 124, 107, 0, 193, 63, 238, 24, 142, 75, 125, 177, 130,
      105, 49, 94, 92, 158, 48, 9, 44, 1, 45, 73, 43, 84, 214, 117, 64,
      183, 93, 122, 200, 150, 145, 137, 33, 135, 69, 65, 23, 78, 20, 2, 59,
      191, 89, 14, 6, 76, 192, 11, 56, 29, 195, 60, 19, 96, 208, 5, 231,
      10, 201, 181, 86, 113, 40, 53, 51, 140, 159, 90, 36, 233, 202, 18, 205,
    )

    /**
     * Six slots: encryptedStrings is filled by init, and decryptedStrings caches the decoded
     * values by the same slot index.
     */
    private val encryptedStrings: Array<String?> = arrayOfNulls(6)
    private val decryptedStrings: Array<String?> = arrayOfNulls(6)

    init {
      var index = 0
      // The index returned by the first segment is where the second segment starts filling slots.
      index = unpackSegment("", 8, 72, index)
      unpackSegment("", 17, 29, index)
    }

    // Splits a segment into chunks (each after the first is prefixed by its length) and unmasks every chunk.
    private fun unpackSegment(data: String, firstLength: Int, key: Int, start: Int): Int {
      var index = start
      var pos = 0
      var length = firstLength
      while (true) {
        val chars = data.substring(pos, pos + length).toCharArray()
        for (j in chars.indices) {
          // The mask cycles through XOR_TABLE every seven characters. For example, the character
          // at j = 8 uses XOR_TABLE[1].
          chars[j] = (chars[j].code xor (key xor XOR_TABLE[j % 7])).toChar()
        }
        encryptedStrings[index++] = String(chars).intern()
        pos += length
        if (pos >= data.length) return index
        // After the first chunk, the character following each chunk gives the next chunk's length
        // and is skipped.
        length = data[pos].code
        pos++
      }
    }

    // Decodes one stored string on first use and caches the result.
    private fun decrypt(selector: Int, seed: Int, salt: Int): String {
      // Keeps the low 16 bits of the combined value. The result must fall within the six slots.
      val slot = (selector xor salt xor 0x56a) and 0xffff
      decryptedStrings[slot]?.let { return it }
      val chars = encryptedStrings[slot]!!.toCharArray()
      val shift = SEED_TABLE[chars[0].code and 0xff]
      val mixed = seed xor salt
      // Even and odd positions use separate keys taken from the low and the second byte of seed
      // xor salt, each reduced by shift and wrapped into 0..255. For example, a low byte of 10
      // with a shift of 30 gives -20, which wraps to 236.
      var evenKey = (mixed and 0xff) - shift
      if (evenKey < 0) evenKey += 256
      var oddKey = ((mixed and 0xffff) ushr 8) - shift
      if (oddKey < 0) oddKey += 256
      for (j in chars.indices) {
        if (j % 2 == 0) {
          chars[j] = (chars[j].code xor evenKey).toChar()
          // Rotates the key right by three bits within a byte, then folds in the decoded
          // character. For example, a key of 9 rotates to 33 before the xor, so each character
          // depends on the earlier ones of the same parity.
          evenKey = (((evenKey ushr 3) or (evenKey shl 5)) xor chars[j].code) and 0xff
        } else {
          chars[j] = (chars[j].code xor oddKey).toChar()
          oddKey = (((oddKey ushr 3) or (oddKey shl 5)) xor chars[j].code) and 0xff
        }
      }
      val result = String(chars).intern()
      // Caching the decoded string lets later calls with the same slot return it without decoding
      // again.
      decryptedStrings[slot] = result
      return result
    }
  }
}
