/*
 * Represents a file whose name, path, content and flags come from an RdFileProperties model
 * delivered over the protocol rather than from a local disk. The properties may arrive after
 * construction, so most getters go through a property that waits for them for up to TIMEOUT before
 * throwing. updateProperties compares the old and new name and writability and, when either
 * differs, swaps the model inside a write action between before and after VFS_CHANGES
 * notifications. Content is taken from the current properties first, then from the one-time
 * initial content, and last from the file system's stream for the file id. Calls that would change
 * the file only log a warning.
 */
package com.jetbrains.thinclient.fs

import com.intellij.ide.actions.SplitAction
import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.diagnostic.debug
import com.intellij.openapi.fileEditor.FileDocumentManager
import com.intellij.openapi.fileEditor.impl.EditorHistoryManager
import com.intellij.openapi.fileTypes.FileType
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.openapi.vfs.VirtualFileManager
import com.intellij.openapi.vfs.VirtualFileWithAssignedFileType
import com.intellij.openapi.vfs.newvfs.events.VFilePropertyChangeEvent
import com.intellij.util.application
import com.intellij.util.ui.UIUtil
import com.jetbrains.codeWithMe.model.RdFileProperties
import com.jetbrains.rd.ide.model.RdFileId
import com.jetbrains.rd.ide.vfs.IProtocolVirtualFile
import com.jetbrains.rd.lang.fromModel
import com.jetbrains.rd.util.threading.SpinWait

import java.io.InputStream
import java.io.OutputStream
import java.util.Collections
import java.util.concurrent.atomic.AtomicReference

/**
 * A parentless, childless, non-directory file whose state lives entirely in fileProperties.
 * fileProperties may be null at construction and filled in later through updateProperties.
 */
class ThinClientVirtualFile(
  private val vfs: ThinClientVirtualFileSystem,
  override val fileId: RdFileId,
  fileProperties: RdFileProperties? = null
) : VirtualFile(),
    IProtocolVirtualFile,
    EditorHistoryManager.IncludeInEditorHistoryFile,
    VirtualFileWithAssignedFileType {
  /**
   * Volatile because updateProperties writes it on one thread while getters read it on others.
   * Null means the properties have not arrived yet or were reset.
   */
  @Volatile
  private var fileProperties: RdFileProperties? = fileProperties

  /**
   * Holds the constructor's content so contentsToByteArray can hand it out once. After that first
   * use the reference is cleared.
   */
  @Volatile
  private var initialContent: AtomicReference<ByteArray?> = AtomicReference(fileProperties?.content)

  /**
   * Stays true until the first call to internalUpdateProperties. Until then, isValid reports true
   * for a file whose properties have not arrived, and afterwards validity comes from
   * fileProperties.
   */
  @Volatile
  private var initialIsValid: Boolean = true

  /**
   * Polls through SpinWait until fileProperties is non-null or TIMEOUT passes, then throws a
   * RuntimeException if it is still null. Every getter that reads it can stall the calling thread
   * for up to TIMEOUT before properties arrive.
   */
  private val properties: RdFileProperties
    get() {
      val stringKey = 5771569432288L.toInt()
      SpinWait.spinUntil(TIMEOUT) { fileProperties != null }
      return fileProperties ?: throw RuntimeException(
        decodeString(866634840 - (-15177).toChar().code, -866634840 - -23413, stringKey))
    }

  companion object {
    private val LOG = Logger.getInstance(ThinClientVirtualFile::class.java)
    private const val TIMEOUT = 3000L

    /**
     * Both arrays have 32 slots, and decodeString indexes both with the same slot, so a cached
     * entry always mirrors its table entry.
     */
    private val stringTable: Array<String?> = loadStringTable()
    private val stringCache: Array<String?> = arrayOfNulls(32)

    // Splits the packed literals into length-prefixed chunks and unmasks each chunk.
    private fun loadStringTable(): Array<String?> {
      val table = arrayOfNulls<String>(32)
      var index = 0
      // Each triple holds the packed data, the length of its first chunk, and a seed that is XORed
      // into every mask for that data.
      for ((data, firstLength, seed) in listOf(Triple("", 3, 13), Triple("", 6, 81))) {
        var offset = 0
        var length = firstLength
        while (true) {
          val chars = data.substring(offset, offset + length).toCharArray()
          for (position in chars.indices) {
            // The mask repeats every seven characters within a chunk and restarts at position zero
            // for each new chunk.
            val mask = when (position % 7) {
              0 -> 101
              1 -> 119
              2 -> 30
              3 -> 96
              4 -> 67
              5 -> 14
              else -> 61
            }
            chars[position] = (chars[position].code xor (seed xor mask)).toChar()
          }
          table[index++] = String(chars).intern()
          offset += length
          if (offset >= data.length) break
          // After each chunk, the next character holds the length of the following chunk and is
          // skipped before that chunk is read.
          length = data[offset].code
          offset++
        }
      }
      return table
    }

    // Decodes one entry of the encoded string table and caches the result.
    private fun decodeString(id: Int, seed: Int, key: Int): String {
      // Only the low 16 bits of id XOR key XOR the constant are kept, and that value selects both
      // the table entry and the cache entry.
      val slot = (id xor key xor 0xffff8142.toInt()) and 0xffff
      // A cache hit returns early, so each slot is decoded at most once per table entry.
      stringCache[slot]?.let { return it }
      val chars = stringTable[slot]!!.toCharArray()
      // The low byte of the entry's first character picks a shift from a fixed 256-case table, and
      // the else branch covers the one remaining value.
      val shift = when (chars[0].code and 0xff) {
        0 -> 29; 1 -> 78; 2 -> 26; 3 -> 128; 4 -> 236; 5 -> 54; 6 -> 19; 7 -> 14
        8 -> 227; 9 -> 143; 10 -> 181; 11 -> 65; 12 -> 102; 13 -> 237; 14 -> 38; 15 -> 218
        16 -> 210; 17 -> 118; 18 -> 186; 19 -> 239; 20 -> 66; 21 -> 171; 22 -> 105; 23 -> 157
        24 -> 28; 25 -> 97; 26 -> 179; 27 -> 205; 28 -> 165; 29 -> 70; 30 -> 241; 31 -> 188
        32 -> 154; 33 -> 140; 34 -> 220; 35 -> 151; 36 -> 13; 37 -> 162; 38 -> 81; 39 -> 169
        40 -> 111; 41 -> 235; 42 -> 146; 43 -> 129; 44 -> 55; 45 -> 113; 46 -> 148; 47 -> 229
        48 -> 153; 49 -> 127; 50 -> 223; 51 -> 95; 52 -> 24; 53 -> 163; 54 -> 91; 55 -> 226
        56 -> 164; 57 -> 144; 58 -> 48; 59 -> 233; 60 -> 173; 61 -> 184; 62 -> 255; 63 -> 222
        64 -> 216; 65 -> 224; 66 -> 110; 67 -> 247; 68 -> 168; 69 -> 178; 70 -> 99; 71 -> 190
        72 -> 32; 73 -> 142; 74 -> 187; 75 -> 242; 76 -> 104; 77 -> 248; 78 -> 121; 79 -> 69
        80 -> 23; 81 -> 11; 82 -> 156; 83 -> 79; 84 -> 252; 85 -> 183; 86 -> 138; 87 -> 64
        88 -> 208; 89 -> 219; 90 -> 203; 91 -> 41; 92 -> 214; 93 -> 189; 94 -> 135; 95 -> 12
        96 -> 0; 97 -> 228; 98 -> 245; 99 -> 6; 100 -> 112; 101 -> 120; 102 -> 212; 103 -> 172
        104 -> 37; 105 -> 177; 106 -> 160; 107 -> 62; 108 -> 124; 109 -> 57; 110 -> 116; 111 -> 44
        112 -> 93; 113 -> 85; 114 -> 234; 115 -> 34; 116 -> 17; 117 -> 217; 118 -> 18; 119 -> 175
        120 -> 16; 121 -> 152; 122 -> 90; 123 -> 115; 124 -> 45; 125 -> 198; 126 -> 35; 127 -> 59
        128 -> 96; 129 -> 36; 130 -> 20; 131 -> 73; 132 -> 167; 133 -> 132; 134 -> 114; 135 -> 192
        136 -> 58; 137 -> 158; 138 -> 22; 139 -> 232; 140 -> 101; 141 -> 230; 142 -> 202; 143 -> 166
        144 -> 4; 145 -> 71; 146 -> 251; 147 -> 31; 148 -> 130; 149 -> 182; 150 -> 25; 151 -> 7
        152 -> 195; 153 -> 244; 154 -> 63; 155 -> 137; 156 -> 174; 157 -> 176; 158 -> 106; 159 -> 131
        160 -> 15; 161 -> 42; 162 -> 68; 163 -> 238; 164 -> 27; 165 -> 133; 166 -> 209; 167 -> 72
        168 -> 9; 169 -> 126; 170 -> 117; 171 -> 50; 172 -> 52; 173 -> 108; 174 -> 194; 175 -> 155
        176 -> 21; 177 -> 201; 178 -> 89; 179 -> 74; 180 -> 8; 181 -> 46; 182 -> 43; 183 -> 67
        184 -> 75; 185 -> 77; 186 -> 125; 187 -> 180; 188 -> 246; 189 -> 100; 190 -> 149; 191 -> 243
        192 -> 10; 193 -> 211; 194 -> 53; 195 -> 141; 196 -> 86; 197 -> 161; 198 -> 254; 199 -> 60
        200 -> 39; 201 -> 107; 202 -> 88; 203 -> 61; 204 -> 30; 205 -> 196; 206 -> 51; 207 -> 109
        208 -> 1; 209 -> 213; 210 -> 240; 211 -> 249; 212 -> 204; 213 -> 150; 214 -> 199; 215 -> 145
        216 -> 147; 217 -> 231; 218 -> 197; 219 -> 87; 220 -> 253; 221 -> 33; 222 -> 136; 223 -> 98
        224 -> 191; 225 -> 206; 226 -> 250; 227 -> 82; 228 -> 92; 229 -> 56; 230 -> 225; 231 -> 185
        232 -> 221; 233 -> 3; 234 -> 200; 235 -> 123; 236 -> 84; 237 -> 5; 238 -> 119; 239 -> 139
        240 -> 40; 241 -> 47; 242 -> 2; 243 -> 159; 244 -> 193; 245 -> 103; 246 -> 122; 247 -> 215
        248 -> 80; 249 -> 134; 250 -> 76; 251 -> 94; 252 -> 170; 253 -> 49; 254 -> 207
        else -> 83
      }
      // The low byte of seed XOR key seeds the even positions and the second byte seeds the odd
      // ones, each reduced by shift modulo 256. For example, a low byte of 10 with a shift of 29
      // gives -19, which wraps to 237.
      val mixed = seed xor key
      var evenKey = (mixed and 0xff) - shift
      if (evenKey < 0) {
        evenKey += 256
      }
      var oddKey = ((mixed and 0xffff) ushr 8) - shift
      if (oddKey < 0) {
        oddKey += 256
      }
      // Even and odd positions use separate rolling keys. After each character is decoded, its key
      // is rotated right by three bits within eight bits and XORed with the decoded character, so
      // each output depends on every earlier character of the same parity.
      for (position in chars.indices) {
        if (position % 2 == 0) {
          chars[position] = (chars[position].code xor evenKey).toChar()
          evenKey = (((evenKey ushr 3) or (evenKey shl 5)) xor chars[position].code) and 0xff
        }
        else {
          chars[position] = (chars[position].code xor oddKey).toChar()
          oddKey = (((oddKey ushr 3) or (oddKey shl 5)) xor chars[position].code) and 0xff
        }
      }
      val decoded = String(chars).intern()
      stringCache[slot] = decoded
      return decoded
    }
  }

  /**
   * Besides swapping the model, sets FORBID_TAB_SPLIT to true only when the flag is explicitly
   * true, and otherwise stores null so the key is removed. It also ends the initial validity grace
   * period.
   */
  private fun internalUpdateProperties(properties: RdFileProperties?) {
    fileProperties = properties
    putUserData(SplitAction.FORBID_TAB_SPLIT, if(properties?.isSplitForbidden == true) true else null)
    initialIsValid = false
  }

  /**
   * When events exist, the swap runs on the UI thread inside a write action between
   * publisher.before and publisher.after, so listeners see the old values in before and the new
   * ones in after. Without events, including when either model is null, the swap happens directly
   * on the calling thread.
   */
  internal fun updateProperties(properties: RdFileProperties?) {
    val publisher = application.messageBus.syncPublisher(VirtualFileManager.VFS_CHANGES)
    val filteredEvents = collectPropertyChangeEvents(properties)
    if (filteredEvents.isNotEmpty()) {
      UIUtil.invokeAndWaitIfNeeded(Runnable {
        application.runWriteAction {
          publisher.before(filteredEvents)
          internalUpdateProperties(properties)
          publisher.after(filteredEvents)
        }
      })
    }
    else {
      internalUpdateProperties(properties)
    }
  }

  /**
   * Compares only name and isWritable. Returns an empty list when either the current or the new
   * model is null, so the first arrival of properties and a reset to null publish no events.
   */
  private fun collectPropertyChangeEvents(properties: RdFileProperties?): List<VFilePropertyChangeEvent> {
    val stringKey = 3610200197861L.toInt()
    val currentProperties = fileProperties
    if (currentProperties == null || properties == null) return emptyList()

    val events = mutableListOf<VFilePropertyChangeEvent>()
    if (currentProperties.name != properties.name) {
      // The lambda builds the message only when debug logging is enabled. The url it reads waits
      // on properties, which are non-null here.
      LOG.debug {
        decodeString(1867354290 - (-15088).toChar().code, 1867354290 - (-16840).toChar().code, stringKey) + url +
        decodeString(1867354290 - (-15087).toChar().code, -1867354290 - -(-5529).toChar().code, stringKey) +
        currentProperties.name +
        decodeString(1867354290 - (-15086).toChar().code, -1867354290 - -(-2300).toChar().code, stringKey) +
        properties.name
      }
      // One event per changed property, carrying the property name taken from the string table and
      // the old and new values.
      events += VFilePropertyChangeEvent(null, this,
        decodeString(1867354290 - (-15101).toChar().code, 1867354290 - (-1282).toChar().code, stringKey),
        currentProperties.name, properties.name)
    }
    if (currentProperties.isWritable != properties.isWritable) {
      LOG.debug {
        decodeString(1867354290 - (-15100).toChar().code, -1867354290 - -(-23783).toChar().code, stringKey) + url +
        decodeString(1867354290 - (-15099).toChar().code, -1867354290 - -(-876).toChar().code, stringKey) +
        currentProperties.isWritable +
        decodeString(1867354290 - (-15098).toChar().code, -1867354290 - -(-10352).toChar().code, stringKey) +
        properties.isWritable
      }
      events += VFilePropertyChangeEvent(null, this,
        decodeString(1867354290 - (-15097).toChar().code, -1867354290 - -(-21095).toChar().code, stringKey),
        currentProperties.isWritable, properties.isWritable)
    }
    // Read-only so listeners cannot change the list between before and after.
    return Collections.unmodifiableList(events)
  }

  override fun getName(): String {
    return properties.name
  }

  override fun getFileSystem(): ThinClientVirtualFileSystem {
    return vfs
  }

  override fun getPath(): String {
    return properties.path
  }

  override fun getUrl(): String {
    // Built from the file system protocol and the model path, so this also waits for properties.
    return VirtualFileManager.constructUrl(vfs.protocol, properties.path)
  }

  override fun getAssignedFileType(): FileType {
    val model = properties.fileType
    // Falls back to ThinClientFileType whenever fromModel yields null for the model's file type.
    return fromModel(model) ?: ThinClientFileType
  }

  /**
   * Does not wait on properties. It prefers the current model's content, then the one-time initial
   * content, and only then logs a warning with a stack trace and reads the whole input stream.
   */
  override fun contentsToByteArray(): ByteArray {
    val stringKey = 78732733964879L.toInt()
    val currentFileProperties = fileProperties
    if (currentFileProperties != null) {
      val currentContent = currentFileProperties.content
      if (currentContent != null) {
        return currentContent
      }
    }

    // getAndSet hands the initial bytes to at most one caller, even when several call at once.
    val currentInitialContent = initialContent.getAndSet(null)
    if (currentInitialContent != null) {
      return currentInitialContent
    }

    LOG.warn(decodeString(-1688443740 - 418, -1688443740 - 2459, stringKey), Throwable())
    return inputStream.readAllBytes()
  }

  override fun getLength(): Long {
    return properties.length
  }

  override fun isWritable(): Boolean {
    return properties.isWritable
  }

  override fun isDirectory(): Boolean {
    return false
  }

  /**
   * Never blocks. After the first update, a null model counts as invalid.
   */
  override fun isValid(): Boolean {
    if (initialIsValid) return true
    return fileProperties?.isValid ?: false
  }

  override fun getParent(): Nothing? {
    return null
  }

  override fun getChildren(): Array<VirtualFile> {
    return emptyArray()
  }

  /**
   * Returns 0 when no document is cached, so the stamp reflects only in-memory edits to a loaded
   * document.
   */
  override fun getModificationStamp(): Long {
    val document = FileDocumentManager.getInstance().getCachedDocument(this) ?: return 0
    return document.modificationStamp
  }

  override fun getTimeStamp(): Long {
    return 0
  }

  /**
   * Left empty, because changes arrive through updateProperties rather than by polling.
   */
  override fun refresh(asynchronous: Boolean, recursive: Boolean, postRunnable: Runnable?) {
  }

  /**
   * Logs a warning and leaves the name unchanged. It does not throw.
   */
  override fun rename(requestor: Any, newName: String) {
    val stringKey = 12718065610750L.toInt()
    invalidOperation(decodeString(-667408440 - 14617, -667408440 + -(-28762).toChar().code, stringKey))
  }

  override fun getInputStream(): InputStream {
    return vfs.getInputStream(fileId)
  }

  /**
   * Unlike setBinaryContent, which only logs a warning, this throws.
   */
  override fun getOutputStream(requestor: Any?, newModificationStamp: Long, newTimeStamp: Long): OutputStream {
    throw UnsupportedOperationException()
  }

  override fun setBinaryContent(content: ByteArray, newModificationStamp: Long, newTimeStamp: Long) {
    val stringKey = 18688446611955L.toInt()
    invalidOperation(decodeString(-1043841480 + -(-620).toChar().code, -1043841480 + -(-9955).toChar().code, stringKey))
  }

  override fun setBinaryContent(content: ByteArray, newModificationStamp: Long, newTimeStamp: Long, requestor: Any?) {
    val stringKey = 109801652159378L.toInt()
    invalidOperation(decodeString(-813289350 - -21069, -813289350 - -(-22076).toChar().code, stringKey))
  }

  /**
   * Joins the action with the file path in one warning. Reading path waits for properties.
   */
  private fun invalidOperation(action: String) {
    val stringKey = 133692133390831L.toInt()
    LOG.warn(decodeString(1608622110 - 26473, 1608622110 - 10234, stringKey) + action +
             decodeString(1608622110 - 26474, 1608622110 - (-30991).toChar().code, stringKey) + path)
  }

  /**
   * Appends presentableUrl to a fixed prefix from the string table.
   */
  override fun toString(): String {
    val stringKey = 22411750494876L.toInt()
    return decodeString(-611179410 - -(-20650).toChar().code, -611179410 - -(-30068).toChar().code, stringKey) +
           presentableUrl
  }
}
