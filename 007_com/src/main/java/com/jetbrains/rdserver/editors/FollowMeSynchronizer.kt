/*
 * Mirrors what a lead client (whom) has open in a shared project into a follower client (who) by
 * opening the same file for the follower and linking the two editors with an
 * EditorToEditorSynchronizer. At construction it links the editor selected under whom; after that,
 * selectionChanged and openedSyncListener react to events running under whom. Each link lives in a
 * lifetime bound to the owner lifetime and to both editors, and it drops itself from the map when
 * that lifetime ends. Under who with full sync on, moving to a file other than the one selected
 * under whom unregisters the follower. Log and dump labels come from a table that is decoded
 * lazily in the companion.
 */
package com.jetbrains.rdserver.editors

import com.intellij.codeWithMe.ClientId
import com.intellij.openapi.client.ClientSessionsUtil
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.editor.impl.EditorImpl
import com.intellij.openapi.fileEditor.FileDocumentManager
import com.intellij.openapi.fileEditor.FileEditor
import com.intellij.openapi.fileEditor.FileEditorManager
import com.intellij.openapi.fileEditor.FileEditorManagerEvent
import com.intellij.openapi.fileEditor.FileEditorManagerListener
import com.intellij.openapi.fileEditor.FileOpenedSyncListener
import com.intellij.openapi.fileEditor.TextEditor
import com.intellij.openapi.fileEditor.ex.FileEditorWithProvider
import com.intellij.openapi.project.Project
import com.intellij.openapi.rd.createLifetime
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.testFramework.LightVirtualFile
import com.intellij.util.application
import com.jetbrains.rd.ide.document.isLocalFile
import com.jetbrains.rd.util.getLogger
import com.jetbrains.rd.util.info
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rd.util.lifetime.intersect
import com.jetbrains.rd.util.lifetime.isAlive
import com.jetbrains.rdserver.document.BackendDocumentHost
import com.jetbrains.rdserver.followMe.FollowMeManager

class FollowMeSynchronizer(
  private val lifetime: Lifetime,
  private val who: ClientId,
  private val whom: ClientId,
  private val project: Project,
) : FileEditorManagerListener {
  /**
   * Keyed by lead editor, so each lead editor gets at most one synchronizer; entries are removed
   * when their lifetime ends.
   */
  private val synchronizedEditors = HashMap<Editor, EditorToEditorSynchronizer>()

  /**
   * The logger name is the follower id placed between two decoded strings.
   */
  private val logger = getLogger(decodeString(1326247184, 1326226765, -1326237374) + who + decodeString(1326247185, -1326229400, -1326237374))

  val openedSyncListener = object : FileOpenedSyncListener {
    override fun fileOpenedSync(source: FileEditorManager, file: VirtualFile, editorsWithProviders: List<FileEditorWithProvider>) {
      // Picks the editor whose file is the opened file; if there is none, the check below and the
      // lead branch both get null.
      val fileEditorWithProvider = editorsWithProviders.firstOrNull { it.fileEditor.file == file }
      // Runs before the whom check, so a file opened by the follower can end following before
      // anything is mirrored.
      if (followerBreaksFollowing(fileEditorWithProvider?.fileEditor)) return
      if (ClientId.current == whom) {
        // Only text editors backed by EditorImpl are mirrored; any other kind of file editor is
        // skipped.
        val leadEditor = (fileEditorWithProvider?.fileEditor as? TextEditor)?.editor as? EditorImpl ?: return
        syncFollower(leadEditor)
      }
    }
  }

  init {
    // The selected text editor is looked up as seen by whom, because FileEditorManager state is
    // per client.
    val leadEditor = ClientId.withClientId(whom) {
      FileEditorManager.getInstance(project).selectedTextEditor as? EditorImpl
    }
    leadEditor?.let { syncFollower(it) }
  }

  private fun syncFollower(leadEditor: EditorImpl) {
    // The return statements inside this block leave syncFollower entirely when the document has no
    // file or should be ignored.
    val followEditorImpl = ClientId.withClientId(who) {
      val leadFile = FileDocumentManager.getInstance().getFile(leadEditor.document) ?: return
      if (shouldIgnore(leadFile, leadEditor)) return
      val followEditor = FileEditorManager.getInstance(project).openFile(leadFile, true).firstOrNull() as? TextEditor
      followEditor?.editor as? EditorImpl
    }

    // The file is opened for the follower even when this lead editor is already linked, so focus
    // still follows; only a second install is skipped.
    if (leadEditor in synchronizedEditors) return
    if (followEditorImpl == null) return

    // The link ends when the owner lifetime ends or when either editor is disposed.
    val leadEditorLt = lifetime.intersect(leadEditor.disposable.createLifetime()).intersect(followEditorImpl.disposable.createLifetime())
    val synchronizer = EditorToEditorSynchronizer(leadEditor, followEditorImpl, leadEditorLt)
    synchronizer.install()
    synchronizedEditors[leadEditor] = synchronizer
    leadEditorLt.onTerminationIfAlive {
      synchronizedEditors.remove(leadEditor)
    }
  }

  /**
   * Light files are always skipped. Under the local id nothing else is skipped. Otherwise, a
   * document with a backend synchronizer is skipped unless its document id is a local file, and a
   * document without one is kept.
   */
  private fun shouldIgnore(leadFile: VirtualFile, leadEditor: EditorImpl): Boolean {
    if (leadFile is LightVirtualFile) return true

    // Nothing is ignored under the local client id
    if (ClientId.isCurrentlyUnderLocalId) return false

    // Synchronized documents are ignored unless they are local files
    val synchronizer = BackendDocumentHost.getInstance(ClientSessionsUtil.getCurrentSession(application))
      .tryGetSynchronizer(leadEditor.document)
      ?: return false

    return !synchronizer.documentId.isLocalFile
  }

  override fun selectionChanged(event: FileEditorManagerEvent) {
    // Under whom this is the editor that whom just selected, and that is the editor passed to
    // syncFollower.
    val followEditor = (event.newEditor as? TextEditor)?.editor as? EditorImpl ?: return
    if (followerBreaksFollowing(event.newEditor)) return
    if (ClientId.current == whom) {
      syncFollower(followEditor)
    }
  }

  /**
   * Returns true only under who, with full sync between the two clients, when the file differs
   * from the one selected under whom, and it unregisters the follower as a side effect. For
   * example, if the follower opens B while A is selected under whom, it logs, unregisters and
   * returns true; if the follower opens A, it returns false.
   */
  private fun followerBreaksFollowing(fileEditor: FileEditor?): Boolean {
    if (ClientId.current != who) return false

    if (!FollowMeManager.getInstance(project).isFullSyncBetween(who, whom)) return false

    val followerActiveEditor = ClientId.withClientId(whom) {
      FileEditorManager.getInstance(project).selectedEditor
    }
    if (followerActiveEditor?.file == fileEditor?.file) return false

    logger.info { decodeString(746634057, 746626207, -746623217) + fileEditor + decodeString(746634056, -746650249, -746623217) + followerActiveEditor }
    logger.info { decodeString(746634059, -746632706, -746623217) + who + decodeString(746634058, -746639896, -746623217) + whom }

    FollowMeManager.getInstance(project).unregisterFollower(who)
    return true
  }

  /**
   * Lists the ids and whether the lifetime is alive, then each synchronizer's dump in HashMap
   * order, which is unspecified.
   */
  fun dump(): String = buildString {
    appendLine(decodeString(1143669803, 1143685993, -1143680919))
    appendLine(decodeString(1143669800, 1143695343, -1143680919) + who)
    appendLine(decodeString(1143669799, -1143670287, -1143680919) + whom)
    appendLine(decodeString(1143669798, -1143686138, -1143680919) + lifetime.isAlive)
    appendLine(decodeString(1143669797, -1143684528, -1143680919))
    synchronizedEditors.forEach { (_, u) ->
      appendLine(u.dump())
    }
  }

  private companion object {
    /**
     * Per-position keys, reused in a cycle via j % 7.
     */
    private val chunkKeys = intArrayOf(126, 108, 17, 9, 105, 32, 3)

    /**
     * 256 entries indexed by the low byte of an entry's first char; the chosen value is subtracted
     * from both decode keys.
     */
    private val decodeShifts = intArrayOf(
      107, 193, 58, 95, 77, 28, 99, 187, 74, 172, 234, 213, 154, 111, 227, 69,
      31, 40, 52, 159, 252, 183, 50, 90, 215, 103, 200, 249, 47, 180, 115, 73,
      87, 201, 17, 134, 176, 104, 18, 72, 85, 30, 242, 110, 112, 106, 113, 170,
      157, 8, 44, 197, 132, 218, 36, 147, 241, 21, 237, 247, 79, 96, 177, 25,
      204, 109, 156, 178, 214, 202, 254, 210, 63, 166, 19, 27, 203, 167, 143, 225,
      5, 53, 55, 190, 245, 144, 198, 13, 4, 152, 20, 42, 182, 135, 76, 191,
      114, 122, 185, 158, 22, 138, 239, 127, 231, 244, 248, 126, 164, 0, 230, 71,
      117, 184, 23, 150, 199, 123, 7, 194, 12, 175, 141, 93, 45, 92, 59, 129,
      153, 108, 66, 161, 162, 229, 125, 10, 67, 33, 16, 255, 119, 149, 171, 226,
      101, 65, 250, 98, 174, 83, 151, 192, 14, 131, 209, 97, 168, 207, 220, 60,
      136, 233, 205, 169, 232, 139, 118, 29, 70, 24, 2, 189, 43, 238, 165, 251,
      223, 148, 124, 62, 224, 105, 128, 39, 208, 188, 181, 212, 11, 57, 179, 48,
      91, 240, 140, 146, 235, 51, 1, 100, 246, 217, 130, 137, 61, 9, 34, 142,
      222, 145, 120, 32, 206, 26, 236, 46, 82, 37, 54, 219, 80, 173, 195, 81,
      38, 75, 68, 3, 6, 35, 243, 133, 64, 228, 88, 163, 186, 86, 253, 211,
      15, 84, 102, 116, 78, 155, 41, 196, 56, 94, 216, 221, 160, 121, 89, 49,
    )

    /**
     * Both arrays hold 28 slots at matching indexes; the second one caches decoded results.
     */
    private val encryptedStrings: Array<String?>
    private val decodedStrings: Array<String?>

    init {
      val strings = arrayOfNulls<String>(28)
      var count = 0
      var data = ""
      var dataLength = data.length
      var chunkLength = 8
      var position = -1
      var mask = 50
      var lastSegment = false
      // Each chunk is preceded by its length; the table comes in two segments with different masks
      while (true) {
        position++
        val chars = data.substring(position, position + chunkLength).toCharArray()
        var j = 0
        do {
          // Each char is xored with the segment mask combined with the key for its position, so
          // positions 0 and 7 share a key.
          chars[j] = (chars[j].code xor (mask xor chunkKeys[j % 7])).toChar()
          j++
        } while (j < chars.size)
        strings[count++] = String(chars).intern()
        position += chunkLength
        if (position < dataLength) {
          // The char right after a chunk gives the next chunk's length; the increment at the top
          // of the loop skips past that char.
          chunkLength = data[position].code
          continue
        }
        // When the second segment is used up the loop ends; before that, it switches to the second
        // segment with a new mask and a first length of 28.
        if (lastSegment) break
        data = ""
        dataLength = data.length
        chunkLength = 28
        position = -1
        mask = 63
        lastSegment = true
      }
      encryptedStrings = strings
      decodedStrings = arrayOfNulls(28)
    }

    // Decodes a table entry on first use and caches the result
    private fun decodeString(index: Int, key: Int, seed: Int): String {
      // The low 16 bits of index xor seed xor a constant give the slot, so callers must pass the
      // seed that matches each index.
      val slot = (index xor seed xor 0xffffd456.toInt()) and 0xffff
      decodedStrings[slot]?.let { return it }
      val chars = encryptedStrings[slot]!!.toCharArray()
      val shift = decodeShifts[chars[0].code and 0xff]
      val mixed = key xor seed
      var evenKey = (mixed and 0xff) - shift
      if (evenKey < 0) evenKey += 256
      // Bits 8 to 15 of the mixed key, minus the shift and wrapped into 0..255; for example, 10
      // minus 30 gives 236.
      var oddKey = ((mixed and 0xffff) ushr 8) - shift
      if (oddKey < 0) oddKey += 256
      // Even and odd positions use separate keys, and after each char its key is rotated right 3
      // bits within a byte and xored with the decoded char; for example, 0x81 rotates to 0x30. So
      // each char depends on the earlier chars of the same parity.
      for (j in chars.indices) {
        if (j % 2 == 0) {
          chars[j] = (chars[j].code xor evenKey).toChar()
          evenKey = (((evenKey ushr 3) or (evenKey shl 5)) xor chars[j].code) and 0xff
        } else {
          chars[j] = (chars[j].code xor oddKey).toChar()
          oddKey = (((oddKey ushr 3) or (oddKey shl 5)) xor chars[j].code) and 0xff
        }
      }
      val decoded = String(chars).intern()
      decodedStrings[slot] = decoded
      return decoded
    }
  }
}
