/*
 * Rebuilds the settings list shown in a thin client from the local configurables and, when the
 * remote session is usable, the host's. Every local wrapper first gets a marker text. Then the
 * list is either trimmed and given a stub (no usable session) or merged with the host's list, with
 * id clashes settled by renaming the host copy. The id sets and suffixes come from a companion
 * table of masked strings: init fills it at class load, and decode unmasks one entry on first use
 * and caches it. modifyOriginalConfigurablesList is the only entry point and edits the given list
 * in place.
 */
package com.jetbrains.thinclient.options

import com.intellij.ide.actions.ConfigurablesPatcher
import com.intellij.openapi.options.Configurable
import com.intellij.openapi.options.ConfigurableWithId
import com.intellij.openapi.options.ex.ConfigurableWrapper
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.registry.Registry
import com.jetbrains.thinclient.CodeWithMeGuestBundle

class ThinClientConfigurablesPatcher : ConfigurablesPatcher {
  companion object {
    /**
     * Exposed to Java as a static field; it is assigned in init, after the string table has been
     * filled.
     */
    @JvmField
    val FROM_HOST_SUFFIX: String

    /**
     * A host configurable whose id is in this set is skipped during the merge, so only the local
     * one stays.
     */
    private val ONLY_CLIENT_CONFIGURABLES_IDS: HashSet<String>

    /**
     * These ids are removed from the local list when no session is usable; during the merge the
     * host entry replaces any local entry with the same id.
     */
    private val ONLY_HOST_CONFIGURABLES_IDS: HashSet<String>

    /**
     * These ids are excluded in both branches, from local and host configurables alike.
     */
    private val DROP_CONFIGURABLES_IDS: HashSet<String>

    /**
     * Holds 36 masked entries, filled once by init and indexed by the slot that decode derives.
     */
    private val ENCRYPTED_STRINGS: Array<String?>

    /**
     * Cache parallel to the masked table; a null slot means that entry has not been decoded yet.
     */
    private val DECODED_STRINGS: Array<String?>

    /**
     * The table must be complete before the first decode call, so the id sets are built only after
     * the loop finishes.
     */
    init {
      // Only the low 32 bits of the literal are kept; every decode call in this block passes this
      // value.
      val seed = 47966299818581L.toInt()
      val table = arrayOfNulls<String>(36)
      var count = 0
      // The string table is packed in two blocks of chunks; every chunk but the first of a block is preceded by its length
      var packed = ""
      var packedLength = packed.length
      var chunkLength = 21
      var position = -1
      var mask = 70
      var secondBlock = false
      // Each pass reads chunkLength chars starting one past the current position, then reads the
      // next chunk's length from the char that follows. The pre-increment skips that length char
      // on the next pass.
      while (true) {
        position++
        val chars = packed.substring(position, position + chunkLength).toCharArray()
        for (j in chars.indices) {
          // The key repeats every 7 chars and is combined with the block mask. For example, j = 8
          // gives j % 7 = 1, and with the first block's mask of 70 that char is XORed with 70 xor
          // 63 = 121.
          val rotatingKey = when (j % 7) {
            0 -> 2
            1 -> 63
            2 -> 125
            3 -> 124
            4 -> 99
            5 -> 26
            else -> 94
          }
          chars[j] = (chars[j].code xor (mask xor rotatingKey)).toChar()
        }
        // Interning lets equal entries share one instance.
        table[count++] = String(chars).intern()
        position += chunkLength
        if (position < packedLength) {
          chunkLength = packed[position].code
          continue
        }
        // When the first block runs out, the loop switches to the second block with its own
        // first-chunk length and mask. Running out of the second block ends the loop.
        if (secondBlock) break
        packed = ""
        packedLength = packed.length
        chunkLength = 10
        position = -1
        mask = 120
        secondBlock = true
      }
      ENCRYPTED_STRINGS = table
      DECODED_STRINGS = arrayOfNulls(36)

      FROM_HOST_SUFFIX = decode(-105084038, 105078702, seed)

      ONLY_CLIENT_CONFIGURABLES_IDS = hashSetOf(
        decode(-105084079, -105080925, seed),
        decode(-105084080, 105067421, seed),
        decode(-105084077, 105055277, seed),
        decode(-105084078, 105072176, seed),
        decode(-105084075, -105077883, seed),
        decode(-105084076, -105061447, seed),
        decode(-105084073, 105060826, seed),
        decode(-105084074, 105082578, seed),
        decode(-105084087, -105071983, seed),
        decode(-105084088, -105078959, seed),
        decode(-105084085, 105060937, seed),
        decode(-105084086, 105058346, seed),
        decode(-105084083, 105076697, seed),
        decode(-105084084, -105086888, seed)
      )

      ONLY_HOST_CONFIGURABLES_IDS = hashSetOf(
        decode(-105084081, 105067062, seed),
        decode(-105084082, 105086145, seed),
        decode(-105084095, 105085615, seed),
        decode(-105084096, 105073194, seed),
        decode(-105084093, 105072525, seed),
        decode(-105084094, 105080014, seed),
        decode(-105084091, 105055295, seed),
        decode(-105084092, -105077118, seed),
        decode(-105084089, 105083529, seed),
        decode(-105084090, 105080819, seed),
        decode(-105084039, 105055964, seed),
        decode(-105084040, -105057427, seed)
      )

      DROP_CONFIGURABLES_IDS = hashSetOf(
        decode(-105084037, 105058884, seed)
      )
    }

    // Decodes an entry of the string table once and caches it
    private fun decode(index: Int, key: Int, seed: Int): String {
      // The slot is the low 16 bits of index xor seed xor a constant. It must fall within 0..35,
      // or the array access throws.
      val slot = (index xor seed xor 0xffff810c.toInt()) and 0xffff
      // Decoding happens only on the first request for a slot; later calls return the cached
      // string.
      if (DECODED_STRINGS[slot] == null) {
        val chars = ENCRYPTED_STRINGS[slot]!!.toCharArray()
        // The starting offset is looked up from the low 8 bits of the entry's first char in this
        // fixed table.
        val offset = when (chars[0].code and 0xff) {
          0 -> 68
          1 -> 83
          2 -> 131
          3 -> 138
          4 -> 58
          5 -> 80
          6 -> 205
          7 -> 152
          8 -> 54
          9 -> 95
          10 -> 45
          11 -> 24
          12 -> 194
          13 -> 87
          14 -> 208
          15 -> 30
          16 -> 182
          17 -> 228
          18 -> 243
          19 -> 234
          20 -> 181
          21 -> 122
          22 -> 98
          23 -> 143
          24 -> 21
          25 -> 65
          26 -> 166
          27 -> 170
          28 -> 86
          29 -> 169
          30 -> 93
          31 -> 202
          32 -> 209
          33 -> 171
          34 -> 117
          35 -> 69
          36 -> 34
          37 -> 196
          38 -> 156
          39 -> 106
          40 -> 159
          41 -> 165
          42 -> 12
          43 -> 7
          44 -> 187
          45 -> 130
          46 -> 102
          47 -> 142
          48 -> 42
          49 -> 119
          50 -> 100
          51 -> 43
          52 -> 72
          53 -> 51
          54 -> 186
          55 -> 77
          56 -> 66
          57 -> 35
          58 -> 8
          59 -> 2
          60 -> 25
          61 -> 210
          62 -> 39
          63 -> 36
          64 -> 90
          65 -> 114
          66 -> 212
          67 -> 249
          68 -> 11
          69 -> 63
          70 -> 151
          71 -> 189
          72 -> 158
          73 -> 105
          74 -> 124
          75 -> 70
          76 -> 101
          77 -> 178
          78 -> 248
          79 -> 37
          80 -> 59
          81 -> 132
          82 -> 88
          83 -> 206
          84 -> 168
          85 -> 184
          86 -> 108
          87 -> 177
          88 -> 188
          89 -> 15
          90 -> 84
          91 -> 213
          92 -> 233
          93 -> 99
          94 -> 145
          95 -> 20
          96 -> 22
          97 -> 251
          98 -> 23
          99 -> 41
          100 -> 118
          101 -> 199
          102 -> 247
          103 -> 120
          104 -> 73
          105 -> 6
          106 -> 49
          107 -> 91
          108 -> 195
          109 -> 17
          110 -> 26
          111 -> 185
          112 -> 29
          113 -> 176
          114 -> 146
          115 -> 134
          116 -> 229
          117 -> 104
          118 -> 217
          119 -> 28
          120 -> 38
          121 -> 227
          122 -> 204
          123 -> 235
          124 -> 215
          125 -> 183
          126 -> 127
          127 -> 135
          128 -> 19
          129 -> 245
          130 -> 92
          131 -> 149
          132 -> 246
          133 -> 116
          134 -> 223
          135 -> 82
          136 -> 67
          137 -> 175
          138 -> 200
          139 -> 129
          140 -> 71
          141 -> 157
          142 -> 125
          143 -> 174
          144 -> 172
          145 -> 76
          146 -> 163
          147 -> 1
          148 -> 154
          149 -> 57
          150 -> 238
          151 -> 161
          152 -> 13
          153 -> 148
          154 -> 239
          155 -> 128
          156 -> 40
          157 -> 254
          158 -> 225
          159 -> 173
          160 -> 94
          161 -> 96
          162 -> 47
          163 -> 218
          164 -> 237
          165 -> 150
          166 -> 253
          167 -> 180
          168 -> 48
          169 -> 111
          170 -> 230
          171 -> 89
          172 -> 62
          173 -> 203
          174 -> 201
          175 -> 221
          176 -> 56
          177 -> 191
          178 -> 192
          179 -> 44
          180 -> 121
          181 -> 133
          182 -> 10
          183 -> 110
          184 -> 9
          185 -> 240
          186 -> 79
          187 -> 33
          188 -> 85
          189 -> 141
          190 -> 74
          191 -> 255
          192 -> 190
          193 -> 52
          194 -> 224
          195 -> 244
          196 -> 198
          197 -> 14
          198 -> 167
          199 -> 113
          200 -> 252
          201 -> 232
          202 -> 55
          203 -> 18
          204 -> 103
          205 -> 193
          206 -> 214
          207 -> 97
          208 -> 216
          209 -> 220
          210 -> 231
          211 -> 179
          212 -> 147
          213 -> 139
          214 -> 162
          215 -> 3
          216 -> 164
          217 -> 197
          218 -> 27
          219 -> 46
          220 -> 0
          221 -> 207
          222 -> 112
          223 -> 4
          224 -> 211
          225 -> 78
          226 -> 140
          227 -> 64
          228 -> 107
          229 -> 31
          230 -> 144
          231 -> 109
          232 -> 5
          233 -> 153
          234 -> 250
          235 -> 242
          236 -> 241
          237 -> 236
          238 -> 61
          239 -> 32
          240 -> 16
          241 -> 136
          242 -> 50
          243 -> 222
          244 -> 226
          245 -> 160
          246 -> 75
          247 -> 137
          248 -> 81
          249 -> 115
          250 -> 53
          251 -> 123
          252 -> 126
          253 -> 60
          254 -> 155
          else -> 219
        }
        // The low byte and the second byte of key xor seed, each minus the offset, become the
        // starting masks for even and odd positions.
        val mixed = key xor seed
        var evenMask = (mixed and 0xff) - offset
        // A negative difference wraps into 0..255. For example, a byte of 10 with an offset of 30
        // gives -20, which becomes 236.
        if (evenMask < 0) {
          evenMask += 256
        }
        var oddMask = ((mixed and 0xffff) ushr 8) - offset
        if (oddMask < 0) {
          oddMask += 256
        }
        // Even and odd positions use separate masks. After each char, its mask is rotated right by
        // 3 within 8 bits and XORed with the decoded char, so each output depends on the earlier
        // chars of the same parity. For example, a mask of 1 becomes 32 before that XOR.
        for (j in chars.indices) {
          if (j % 2 == 0) {
            chars[j] = (chars[j].code xor evenMask).toChar()
            evenMask = (((evenMask ushr 3) or (evenMask shl 5)) xor chars[j].code) and 0xff
          }
          else {
            chars[j] = (chars[j].code xor oddMask).toChar()
            oddMask = (((oddMask ushr 3) or (oddMask shl 5)) xor chars[j].code) and 0xff
          }
        }
        // The result is stored interned, so repeated calls return the same instance.
        DECODED_STRINGS[slot] = String(chars).intern()
      }
      return DECODED_STRINGS[slot]!!
    }
  }

  /*
    Marks the local configurables, then merges in the host's configurables once the remote session is ready.
    Otherwise the host-only and dropped configurables are removed and a stub is shown instead.
   */
  override fun modifyOriginalConfigurablesList(originalConfigurables: MutableList<Configurable>, project: Project?) {
    // This method passes this value as the seed to all of its decode calls.
    val seed = 135726162920348L.toInt()
    // Without a project the list is returned unchanged.
    if (project == null) return

    // The whole patch is gated by a registry key, with true as the fallback value; when it is off,
    // the list is left as given.
    if (!Registry.`is`(decode(-901397871, -901383225, seed), true)) {
      return
    }

    // The marker is set before branching, so local wrappers carry it in both outcomes; entries
    // that are not ConfigurableWrapper are left unmarked.
    val messageAboutRemote = CodeWithMeGuestBundle.message(decode(-901397870, -901391604, seed))
    originalConfigurables.forEach {
      (it as? ConfigurableWrapper)?.setMarkerText(messageAboutRemote)
    }

    val manager = ThinClientRemoteSettingsManager.getInstance(project)
    if (!manager.isRemoteSessionReadyForUse(project)) {
      // The current remote session is closed before the list is reduced to client-side entries.
      ThinClientRemoteSettingsManager.getInstance(project).apply { forceCloseCurrentRemoteSession(project) }

      // Means we have to give only client configurables
      val dropList = originalConfigurables
        .filterIsInstance<ConfigurableWithId>()
        .filter {
          val id: String = it.id
          id in ONLY_HOST_CONFIGURABLES_IDS || id in DROP_CONFIGURABLES_IDS
        }

      dropList.forEach { originalConfigurables.remove(it) }

      // Add a stub configurable in place of the remote ones
      originalConfigurables.add(ThinClientRemoteConfigurableStub())
    }
    else {
      val additionalRemoteConfigurables = ThinClientRemoteSettingsManager.getInstance(project).getRemoteConfigurables(project)

      // The map is keyed by id, so a later put with the same id replaces the earlier entry. Its
      // iteration order also decides the final list order, not the original order.
      val localConfigurablesWithDuplicateIds: MutableMap<String, ConfigurableWithId> = HashMap()
      val localConfigurablesWithoutIds: MutableList<Configurable> = mutableListOf()

      // filter out configurables that should not be shown and group them
      originalConfigurables.forEach {
        if (it is ConfigurableWithId) {
          // return@forEach skips only this element; dropped ids never enter the map.
          if (it.id in DROP_CONFIGURABLES_IDS) return@forEach
          localConfigurablesWithDuplicateIds[it.id] = it
        }
        else {
          localConfigurablesWithoutIds.add(it)
        }
      }

      // Each host configurable is placed by id: skipped, forced to replace the local entry, added,
      // or renamed.
      additionalRemoteConfigurables.forEach {
        val id = it.id
        if (id in ONLY_CLIENT_CONFIGURABLES_IDS || id in DROP_CONFIGURABLES_IDS) return@forEach

        // A host-only id overwrites any local entry under the same key.
        if (id in ONLY_HOST_CONFIGURABLES_IDS) {
          localConfigurablesWithDuplicateIds[id] = it
          return@forEach
        }

        // The host entry is renamed only when the local entry with the same id is a
        // ConfigurableWrapper. If there is no local entry, or it is of another type, the host
        // entry takes the plain id. For example, a local wrapper and a host entry both with id "a"
        // end up as "a" and "a" plus the suffix.
        val originalById = localConfigurablesWithDuplicateIds[id] as? ConfigurableWrapper
        if (originalById == null) {
          // We have to add this configurable
          localConfigurablesWithDuplicateIds[id] = it
        }
        else {
          // Override id for remote configurable
          val customRemoteId = it.id + decode(-901397867, -901408186, seed)
          it.overrideId(customRemoteId)
          localConfigurablesWithDuplicateIds[customRemoteId] = it
        }
      }

      // update remote parentIds to point to the remote parent configurable if it exists
      localConfigurablesWithDuplicateIds.values.forEach {
        // Only remote entries are repointed, and only when an entry already exists under the
        // suffixed parent id. Otherwise the original parent id is kept.
        if (it is ThinClientRemoteConfigurable) {
          val fixedParentId = it.parentId + decode(-901397866, 901402630, seed)
          if (localConfigurablesWithDuplicateIds.containsKey(fixedParentId)) {
            it.overrideParentId(fixedParentId)
          }
        }
      }

      // The list is rebuilt with the id-keyed entries first, in map order, followed by the local
      // entries without ids in their original order.
      originalConfigurables.clear()
      originalConfigurables.addAll(localConfigurablesWithDuplicateIds.values)
      originalConfigurables.addAll(localConfigurablesWithoutIds)
    }
  }
}
