/*
 * Keeps one serialized DirBlockMap per directory under storagePath, in a folder named by what
 * getPathHash returns for that directory. register builds a map with createDirBlockMap, writes it
 * as protobuf to the index file, and writes the directory path into a sibling file in the same
 * folder. get reads the index back, and getAllIndexes reads those sibling files to find every
 * indexed directory. An index counts as valid only while no file under its directory is newer than
 * it. File names and error messages come from decode, which draws on a string table built once and
 * cached per entry.
 */
package com.jetbrains.rd.platform.codeWithMe.blockmap

import java.io.File
import java.io.FileInputStream
import java.nio.charset.StandardCharsets
import java.nio.file.Files
import java.nio.file.Path
import java.nio.file.Paths
import kotlinx.serialization.protobuf.ProtoBuf

class IndexManager(private val storagePath: String) {
  /**
   * Runs once per instance, so the storage root exists before any index is written;
   * createDirectories also creates missing parents and leaves an existing directory alone.
   */
  init {
    val dir = Paths.get(storagePath)
    if (Files.notExists(dir))
      Files.createDirectories(dir)
  }

  fun register(dir: String): DirBlockMap {
    val key = 36522974811137L.toInt()
    // The freshness check deletes a stale index as a side effect, so a stale directory falls
    // through and is rebuilt below.
    if (isBlockMapExists(dir)) return get(dir) // blockmap already exists, return it
    // The existence check comes after the freshness check, so a missing directory with no usable
    // index is reported here instead of being indexed.
    if (Files.notExists(Paths.get(dir))) // is it correct dir for indexing
      throw RuntimeException(decode(-1427090160 + 31764, 1427090160 - 20225, key) + dir + decode(-1427090160 + 31767, -1427090160 + 34131, key))
    val map = createDirBlockMap(dir)
    val pathToIndex = getPathToIndex(dir)
    // The hashed folder must exist before the index file inside it can be created.
    if (!Files.exists(pathToIndex.parent))
      Files.createDirectories(pathToIndex.parent)
    if (Files.notExists(pathToIndex))
      Files.createFile(pathToIndex)
    // The default newOutputStream options truncate an existing file, so a rebuilt index fully
    // replaces the old bytes.
    Files.newOutputStream(pathToIndex).buffered().use { out ->
      out.write(ProtoBuf.encodeToByteArray(DirBlockMap.serializer(), map))
    }

    // This sibling file lets getAllIndexes map a hashed folder back to its directory; Kotlin's
    // toByteArray writes UTF-8, matching the UTF-8 read there.
    val fileWithPathToDir = pathToIndex.parent.resolve(decode(-1427090160 + 31773, -1427090160 + 21674, key))
    if (Files.notExists(fileWithPathToDir))
      Files.createFile(fileWithPathToDir)
    Files.newOutputStream(fileWithPathToDir).use { out ->
      out.write(dir.toByteArray())
    }
    return map
  }

  /**
   * Each path is registered in turn; associateWith keeps one entry per distinct path, so a
   * repeated path is registered again but keeps a single key.
   */
  fun register(dirs: List<String>): Map<String, DirBlockMap> =
    dirs.associateWith { register(it) }

  /**
   * Throws when the index is missing or stale, and a stale index is deleted by the check before
   * the throw.
   */
  fun get(dir: String): DirBlockMap {
    val key = 94437135549617L.toInt()
    if (!isBlockMapExists(dir))
      throw RuntimeException(decode(-605281260 - 58002, 605281260 + 42459, key) + dir + "")
    val bytes = FileInputStream(getPathToIndex(dir).toFile()).use { inputStream ->
      inputStream.readAllBytes()
    }
    return ProtoBuf.decodeFromByteArray(DirBlockMap.serializer(), bytes)
  }

  /**
   * Lists the entries of storagePath, reads each one's bytes as a UTF-8 directory path, and loads
   * that directory through get, so any stale index makes the whole call throw.
   */
  fun getAllIndexes(): Map<String, DirBlockMap> =
    File(storagePath).list().map { pathToDir ->
      FileInputStream(File(pathToDir)).use { inputStream ->
        inputStream.readAllBytes()
      }.let { bytes -> String(bytes, StandardCharsets.UTF_8) }
        .let { indexedDir -> indexedDir to get(indexedDir) }
    }.toMap()

  /**
   * The walk includes the directory itself. The comparison is strict, so a file with the same
   * timestamp as the index counts as fresh; an index written at 10:00 with a file changed at 10:05
   * is deleted and false is returned.
   */
  private fun isBlockMapExists(dir: String): Boolean {
    val pathToIndex = getPathToIndex(dir)
    if (!Files.exists(pathToIndex)) return false
    val indexCreationTime = Files.getLastModifiedTime(pathToIndex)
    for (file in File(dir).walkTopDown()) {
      if (Files.getLastModifiedTime(file.toPath()) > indexCreationTime) {
        Files.delete(pathToIndex)
        return false
      }
    }
    return true
  }

  private fun getPathToIndex(dir: String): Path {
    val hash = getPathHash(dir)
    // The result is storagePath, then the hash folder, then a file name taken from the string
    // table.
    return Paths.get(storagePath, hash).resolve(decode(2037614220 - 1014, 2037614220 + 16162, 41873673799599L.toInt()))
  }

  companion object {
    /**
     * Holds the unpacked but still masked entries; decodedStrings caches each entry's decoded text
     * under the same index.
     */
    private val encodedStrings: Array<String?>
    private val decodedStrings: Array<String?>

    // Unpacks the string table: each chunk is prefixed by a char holding its length
    init {
      val result = arrayOfNulls<String>(27)
      var count = 0
      var data = ""
      var key = 25
      var second = false
      var chunkLength = 11
      var position = -1
      // Two passes fill the table, each with its own key and first chunk length; after the first
      // pass the second flag makes the next end of data stop the loop.
      while (true) {
        position++
        val chars = data.substring(position, position + chunkLength).toCharArray()
        for (j in chars.indices) {
          // The shift cycles every seven chars; for j = 8, j % 7 = 1 gives shift 24, and with key
          // 25 the char is XORed with 25 xor 24 = 1.
          val shift = when (j % 7) {
            0 -> 2; 1 -> 24; 2 -> 121; 3 -> 6; 4 -> 80; 5 -> 104
            else -> 51
          }
          chars[j] = (chars[j].code xor (key xor shift)).toChar()
        }
        result[count++] = String(chars).intern()
        position += chunkLength
        // The char just after a chunk gives the length of the next chunk.
        if (position < data.length) {
          chunkLength = data[position].code
          continue
        }
        if (second) break
        data = ""
        chunkLength = 15
        position = -1
        key = 81
        second = true
      }
      encodedStrings = result
      decodedStrings = arrayOfNulls(27)
    }

    // Decodes an entry of the string table once and caches the result
    private fun decode(slot: Int, mask: Int, key: Int): String {
      // Only the low 16 bits of slot xor key xor 0x4520 are kept as the table index.
      val index = (slot xor key xor 0x4520) and 0xffff
      if (decodedStrings[index] == null) {
        val chars = encodedStrings[index]!!.toCharArray()
        // The low byte of the first masked char chooses the offset, and any value this table does
        // not list falls to the else branch.
        val offset = when (chars[0].code and 0xff) {
          0 -> 125; 1 -> 129; 2 -> 105; 3 -> 72; 4 -> 239; 5 -> 80; 6 -> 175; 7 -> 94
          8 -> 127; 9 -> 106; 10 -> 218; 11 -> 219; 12 -> 22; 13 -> 97; 14 -> 200; 15 -> 145
          16 -> 166; 17 -> 148; 18 -> 163; 19 -> 237; 20 -> 195; 21 -> 78; 22 -> 90; 23 -> 104
          24 -> 142; 25 -> 62; 26 -> 2; 27 -> 204; 28 -> 26; 29 -> 225; 30 -> 177; 31 -> 47
          32 -> 232; 33 -> 81; 34 -> 147; 35 -> 187; 36 -> 48; 37 -> 4; 38 -> 144; 39 -> 227
          40 -> 63; 41 -> 115; 42 -> 212; 43 -> 150; 44 -> 229; 45 -> 131; 46 -> 114; 47 -> 24
          48 -> 252; 49 -> 238; 50 -> 43; 51 -> 205; 52 -> 93; 53 -> 191; 54 -> 194; 55 -> 235
          56 -> 86; 57 -> 221; 58 -> 16; 59 -> 5; 60 -> 0; 61 -> 76; 62 -> 119; 63 -> 75
          64 -> 110; 65 -> 27; 66 -> 136; 67 -> 121; 68 -> 17; 69 -> 30; 70 -> 23; 71 -> 25
          72 -> 176; 73 -> 162; 74 -> 138; 75 -> 46; 76 -> 242; 77 -> 245; 78 -> 96; 79 -> 164
          80 -> 84; 81 -> 130; 82 -> 151; 83 -> 217; 84 -> 108; 85 -> 74; 86 -> 154; 87 -> 87
          88 -> 10; 89 -> 117; 90 -> 181; 91 -> 36; 92 -> 213; 93 -> 184; 94 -> 52; 95 -> 168
          96 -> 68; 97 -> 199; 98 -> 143; 99 -> 33; 100 -> 67; 101 -> 53; 102 -> 202; 103 -> 50
          104 -> 49; 105 -> 146; 106 -> 20; 107 -> 141; 108 -> 41; 109 -> 107; 110 -> 231; 111 -> 89
          112 -> 13; 113 -> 112; 114 -> 44; 115 -> 203; 116 -> 152; 117 -> 172; 118 -> 38; 119 -> 211
          120 -> 59; 121 -> 45; 122 -> 161; 123 -> 134; 124 -> 70; 125 -> 220; 126 -> 149; 127 -> 11
          128 -> 58; 129 -> 137; 130 -> 99; 131 -> 167; 132 -> 233; 133 -> 122; 134 -> 193; 135 -> 247
          136 -> 83; 137 -> 183; 138 -> 82; 139 -> 6; 140 -> 71; 141 -> 234; 142 -> 133; 143 -> 56
          144 -> 126; 145 -> 95; 146 -> 21; 147 -> 113; 148 -> 101; 149 -> 240; 150 -> 92; 151 -> 39
          152 -> 61; 153 -> 196; 154 -> 209; 155 -> 253; 156 -> 185; 157 -> 14; 158 -> 132; 159 -> 223
          160 -> 54; 161 -> 157; 162 -> 109; 163 -> 88; 164 -> 153; 165 -> 241; 166 -> 15; 167 -> 224
          168 -> 118; 169 -> 91; 170 -> 186; 171 -> 230; 172 -> 57; 173 -> 215; 174 -> 140; 175 -> 123
          176 -> 208; 177 -> 182; 178 -> 66; 179 -> 165; 180 -> 116; 181 -> 255; 182 -> 206; 183 -> 171
          184 -> 7; 185 -> 55; 186 -> 19; 187 -> 189; 188 -> 128; 189 -> 207; 190 -> 103; 191 -> 139
          192 -> 3; 193 -> 42; 194 -> 222; 195 -> 98; 196 -> 192; 197 -> 254; 198 -> 197; 199 -> 77
          200 -> 249; 201 -> 31; 202 -> 214; 203 -> 40; 204 -> 102; 205 -> 210; 206 -> 251; 207 -> 173
          208 -> 111; 209 -> 179; 210 -> 60; 211 -> 9; 212 -> 1; 213 -> 12; 214 -> 190; 215 -> 244
          216 -> 159; 217 -> 250; 218 -> 37; 219 -> 216; 220 -> 28; 221 -> 156; 222 -> 243; 223 -> 158
          224 -> 73; 225 -> 32; 226 -> 29; 227 -> 8; 228 -> 169; 229 -> 174; 230 -> 160; 231 -> 236
          232 -> 228; 233 -> 155; 234 -> 120; 235 -> 248; 236 -> 34; 237 -> 178; 238 -> 18; 239 -> 124
          240 -> 180; 241 -> 246; 242 -> 100; 243 -> 135; 244 -> 51; 245 -> 198; 246 -> 226; 247 -> 65
          248 -> 35; 249 -> 69; 250 -> 170; 251 -> 201; 252 -> 64; 253 -> 85; 254 -> 188
          else -> 79
        }
        // Even and odd positions get separate starting keys from the low and second bytes of mask
        // xor key, minus the offset and wrapped into 0..255; a low byte of 10 with offset 125
        // gives 10 - 125 + 256 = 141.
        val mixed = mask xor key
        var even = (mixed and 0xff) - offset
        if (even < 0) even += 256
        var odd = ((mixed and 0xffff) ushr 8) - offset
        if (odd < 0) odd += 256
        for (j in chars.indices) {
          if (j % 2 == 0) {
            chars[j] = (chars[j].code xor even).toChar()
            // Each key is rotated right by 3 within 8 bits and mixed with the char just decoded,
            // so every char depends on the ones before it at the same parity.
            even = (((even ushr 3) or (even shl 5)) xor chars[j].code) and 0xff
          } else {
            chars[j] = (chars[j].code xor odd).toChar()
            odd = (((odd ushr 3) or (odd shl 5)) xor chars[j].code) and 0xff
          }
        }
        // Later calls for the same index return this cached string without decoding again.
        decodedStrings[index] = String(chars).intern()
      }
      return decodedStrings[index]!!
    }
  }
}
