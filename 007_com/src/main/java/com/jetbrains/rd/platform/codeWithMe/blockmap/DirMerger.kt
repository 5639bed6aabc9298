/*
 * Rebuilds a directory tree under outputPath from a remote block map, filling files with remote
 * chunks and with chunks taken from local directories. merge starts three downloads on a shared
 * pool: a sizes record, a compressed block map and a compressed chunk list. While they run, it
 * builds local block maps. It then checks each download's length against the sizes record,
 * decompresses it and decodes it with ProtoBuf. Three stages follow in a fixed order, and each
 * waits for all its tasks: create every file, run network tasks for files that have remote chunks,
 * and copy chunks from local files. User-facing strings come from a pool that the companion's init
 * unpacks once and decodeString decodes lazily.
 */
package com.jetbrains.rd.platform.codeWithMe.blockmap

import com.jetbrains.codeWithMe.model.ReflectionCalls
import com.jetbrains.rd.platform.codeWithMe.blockmap.misc.decompress
import kotlinx.serialization.decodeFromByteArray
import kotlinx.serialization.protobuf.ProtoBuf
import java.io.File
import java.lang.reflect.InvocationTargetException
import java.nio.charset.StandardCharsets
import java.nio.file.Paths
import java.util.Base64
import java.util.concurrent.ForkJoinPool

/**
 * NET_PARALLELISM sizes the pool used both for downloads and for network tasks. WRITE_PARALLELISM
 * sizes the copy pool directly and the file-creation pool doubled.
 */
class DirMerger(
    private val localDirs: Map<String, DirBlockMap>,
    private val desiredVersion: DesiredVersion,
    private val outputPath: String,
    private val NET_PARALLELISM: Int = 3,
    private val WRITE_PARALLELISM: Int = 5,
) {
    fun merge() {
        // The full Long is passed to findMethod. Its low 32 bits (key.toInt()) are the mask for
        // every decodeString call in merge.
        val key = 48656305399662L
        // Timestamps come from a method resolved by id and invoked reflectively.
        val now = ReflectionCalls.noArguments().let { args ->
            val method = ReflectionCalls.findMethod(-6463204625177114355L, key)
            try {
                method.invoke(null, *args) as Long
            } catch (e: InvocationTargetException) {
                // Rethrowing the target exception surfaces the invoked method's own failure
                // instead of the reflection wrapper.
                throw e.targetException
            }
        }
        val pool = ForkJoinPool(NET_PARALLELISM)
        val releaseGetter = ReleaseGetter(desiredVersion)
        // All three downloads share one ReleaseGetter. They are submitted before local block maps
        // are built, so downloading overlaps local work.
        val sizesTask = DownloadFile(decodeString(1379118540 - 44309, 1379118540 - 29466, key.toInt()), releaseGetter)
        pool.submit(sizesTask)
        val blockMapTask = DownloadFile(decodeString(1379118540 - 44316, -1379118540 + 35935, key.toInt()), releaseGetter)
        pool.submit(blockMapTask)
        val chunksTask = DownloadFile(decodeString(1379118540 - 44315, 1379118540 - 35093, key.toInt()), releaseGetter)
        pool.submit(chunksTask)

        // Runs on the calling thread while the three downloads proceed on the pool.
        val localBlockMaps = localDirs.createLocalBlockMaps()


        // getSizes blocks until the sizes download finishes. In each pair, the first value is the
        // decompressed buffer size and the second is the expected downloaded length.
        val (blockMapSizes, chunksSizes) = getSizes(sizesTask)
        val blockMapBytes = blockMapTask.get()
        // For example, with a block map pair of (1000, 400), the download must be exactly 400
        // bytes, and a 1000-byte buffer is allocated. Any other length throws before
        // decompression.
        val blockMapByteBuf = ByteArray(if (blockMapBytes.size == blockMapSizes.second) blockMapSizes.first else throw RuntimeException(decodeString(1379118540 - 44314, 1379118540 - 19488, key.toInt())))
        decompress(blockMapBytes!!, blockMapByteBuf)
        val blockMap = ProtoBuf.Default.decodeFromByteArray<DirBlockMap>(blockMapByteBuf)
        // Each file info maps to its remote chunks. As a side effect, every output file and its
        // parent directories are created if missing. A name outside outputPath throws here, before
        // any stage runs.
        val downloadInfo = blockMap.fileInfos.associateWith {
            resolveOutputFile(it.name).apply { if (!exists()) { parentFile?.mkdirs(); createNewFile() } }
            blockMap.findRemoteChunks(it, localBlockMaps)
        }

        // Same length check and decompression as the block map, using the second sizes pair.
        val chunksBytes = chunksTask.get()
        val chunksByteBuf = ByteArray(if (chunksBytes.size == chunksSizes.second) chunksSizes.first else throw RuntimeException(decodeString(1379118540 - 44313, 1379118540 - 22666, key.toInt())))
        decompress(chunksBytes!!, chunksByteBuf)
        // Chunks are keyed by hash. If two chunks share a hash, associateBy keeps the last one.
        val chunks =
            ProtoBuf.Default.decodeFromByteArray<List<Chunk>>(chunksByteBuf)
                .associateBy {
                    it.hash
                }
        // The difference from now covers the downloads, the local block maps and the decoding.
        var time = ReflectionCalls.noArguments().let { args ->
            val method = ReflectionCalls.findMethod(-6463204625177114355L, key)
            try {
                method.invoke(null, *args) as Long
            } catch (e: InvocationTargetException) {
                throw e.targetException
            }
        }
        // Prints a label followed by the elapsed value divided by 1000.
        println(decodeString(1379118540 - 44304, -1379118540 + 23313, key.toInt()) + (time - now) / 1000.0f + "")
        val stage2time = ReflectionCalls.noArguments().let { args ->
            val method = ReflectionCalls.findMethod(-6463204625177114355L, key)
            try {
                method.invoke(null, *args) as Long
            } catch (e: InvocationTargetException) {
                throw e.targetException
            }
        }
        // With the default WRITE_PARALLELISM of 5, this pool has 10 threads. All tasks are
        // submitted before any join, so they run concurrently, and join rethrows a task's failure.
        val filesCreatorPool = ForkJoinPool(WRITE_PARALLELISM * 2)
        blockMap.fileInfos.map {
            filesCreatorPool.submit(CreateFileTask(it, outputPath))
        }.forEach { it.join() }
        time = ReflectionCalls.noArguments().let { args ->
            val method = ReflectionCalls.findMethod(-6463204625177114355L, key)
            try {
                method.invoke(null, *args) as Long
            } catch (e: InvocationTargetException) {
                throw e.targetException
            }
        }
        println(decodeString(1379118540 - 44303, -1379118540 + 25108, key.toInt()) + (time - stage2time) / 1000.0f + "")
        val stage3time = ReflectionCalls.noArguments().let { args ->
            val method = ReflectionCalls.findMethod(-6463204625177114355L, key)
            try {
                method.invoke(null, *args) as Long
            } catch (e: InvocationTargetException) {
                throw e.targetException
            }
        }
        // Only files with at least one remote chunk get a network task. Reusing pool caps these
        // tasks at NET_PARALLELISM.
        val d = downloadInfo.filterValues { it.isNotEmpty() }
        d.entries.map {
            pool.submit(NetFileTask(it.key, it.value, chunks, releaseGetter, outputPath))
        }.forEach { it.join() }
        time = ReflectionCalls.noArguments().let { args ->
            val method = ReflectionCalls.findMethod(-6463204625177114355L, key)
            try {
                method.invoke(null, *args) as Long
            } catch (e: InvocationTargetException) {
                throw e.targetException
            }
        }
        println(decodeString(1379118540 - 44302, 1379118540 - 17908, key.toInt()) + (time - stage3time) / 1000.0f + "")
        val stage4time = ReflectionCalls.noArguments().let { args ->
            val method = ReflectionCalls.findMethod(-6463204625177114355L, key)
            try {
                method.invoke(null, *args) as Long
            } catch (e: InvocationTargetException) {
                throw e.targetException
            }
        }
        // Starts only after every network task has joined. Each task receives both localDirs and
        // the local block maps built earlier.
        val chunksWriterPool = ForkJoinPool(WRITE_PARALLELISM)
        blockMap.fileInfos.map {
            chunksWriterPool.submit(CopyChunksFromFileTask(localDirs, blockMap, localBlockMaps, it, outputPath))
        }.forEach { it.join() }
        time = ReflectionCalls.noArguments().let { args ->
            val method = ReflectionCalls.findMethod(-6463204625177114355L, key)
            try {
                method.invoke(null, *args) as Long
            } catch (e: InvocationTargetException) {
                throw e.targetException
            }
        }
        println(decodeString(1379118540 - 44301, 1379118540 - 16156, key.toInt()) + (time - stage4time) / 1000.0f + "")

    }

    /**
     * Both paths are made absolute and normalized, so ".." segments collapse before the prefix
     * test. Path.startsWith compares whole name elements. For example, with outputPath "out", the
     * name "../x" resolves beside out and throws, and a sibling "out2" would not count as inside.
     * The returned File is built from the unnormalized target.
     */
    private fun resolveOutputFile(name: String): File {
        val base = Paths.get(outputPath).toAbsolutePath().normalize()
        val target = Paths.get(outputPath, name)
        if (!target.toAbsolutePath().normalize().startsWith(base)) {
            throw RuntimeException("File name outside output directory: $name")
        }
        return target.toFile()
    }

    // Parses "a;b;c;d;checksum" and verifies the checksum of the four size fields.
    private fun getSizes(bytesFileTask: DownloadFile): Pair<Pair<Int, Int>, Pair<Int, Int>> {
        val key = 94519010653414L
        // Blocks until the sizes download completes and rethrows its failure.
        val bytes = bytesFileTask.get()
        val parts = String(bytes, StandardCharsets.UTF_8).split(';')
        // Exactly five fields are required. A trailing ';' yields six parts and fails.
        if (parts.size != 5) {
            throw RuntimeException(decodeString(334621710 + 26404, 334621710 + 23384, key.toInt()))
        }
        // The four size fields are joined with no separator. For example, "5;6;7;8;X" gives the
        // payload "5678".
        val payload = parts[0] + "" + parts[1] + "" + parts[2] + "" + parts[3]
        val encoder = ReflectionCalls.noArguments().let { args ->
            val method = ReflectionCalls.findMethod(-657567229954703587L, key)
            try {
                method.invoke(null, *args) as Base64.Encoder
            } catch (e: InvocationTargetException) {
                throw e.targetException
            }
        }
        val digester = ReflectionCalls.arguments(decodeString(334621710 + 26405, -334621710 - 13839, key.toInt())).let { args ->
            val method = ReflectionCalls.findMethod(-657654803880932030L, key)
            try {
                method.invoke(null, *args)
            } catch (e: InvocationTargetException) {
                throw e.targetException
            }
        }
        val payloadBytes = payload.toByteArray(Charsets.UTF_8)
        val hash = ReflectionCalls.arguments(payloadBytes).let { args ->
            val method = ReflectionCalls.findMethod(-658579470250608796L, key)
            try {
                method.invoke(digester, *args) as ByteArray
            } catch (e: InvocationTargetException) {
                throw e.targetException
            }
        }
        // The Base64 text of the hash must equal the fifth field exactly. Fields are parsed as Int
        // only after this check, and a non-numeric field then throws NumberFormatException.
        if (encoder.encodeToString(hash) != parts[4]) {
            throw RuntimeException(decodeString(334621710 + 26399, -334621710 - 21080, key.toInt()))
        }
        return (parts[0].toInt() to parts[1].toInt()) to (parts[2].toInt() to parts[3].toInt())
    }


    companion object {
        // Per-string key offsets, selected by the first character of an encoded string.
        private val KEY_TABLE = intArrayOf(
            3, 134, 41, 33, 163, 194, 27, 157, 151, 159,
            127, 182, 197, 22, 209, 62, 143, 246, 14, 178,
            87, 111, 32, 37, 250, 196, 216, 226, 66, 117,
            45, 232, 224, 207, 61, 231, 208, 186, 195, 83,
            51, 130, 84, 136, 145, 190, 68, 244, 152, 176,
            141, 225, 20, 168, 0, 4, 205, 131, 119, 155,
            239, 94, 24, 123, 121, 53, 39, 29, 212, 171,
            248, 236, 201, 15, 204, 230, 150, 215, 104, 70,
            109, 85, 164, 214, 107, 9, 175, 223, 118, 48,
            253, 135, 153, 116, 101, 43, 139, 2, 193, 200,
            44, 34, 12, 158, 235, 251, 99, 160, 210, 149,
            91, 47, 169, 10, 108, 114, 78, 73, 241, 183,
            233, 202, 21, 67, 77, 203, 173, 55, 26, 56,
            138, 69, 5, 166, 252, 165, 54, 247, 179, 17,
            79, 113, 49, 86, 162, 126, 154, 187, 242, 174,
            191, 137, 110, 74, 132, 1, 255, 189, 213, 96,
            229, 80, 181, 221, 222, 184, 60, 90, 64, 89,
            16, 243, 219, 128, 23, 72, 59, 188, 199, 133,
            30, 240, 172, 185, 142, 46, 31, 129, 98, 198,
            144, 50, 147, 177, 180, 81, 140, 82, 88, 58,
            122, 238, 237, 146, 19, 57, 106, 254, 206, 115,
            148, 192, 156, 36, 167, 105, 234, 25, 218, 227,
            161, 97, 42, 120, 95, 11, 124, 93, 92, 76,
            35, 38, 13, 211, 217, 28, 7, 6, 228, 75,
            52, 71, 63, 100, 170, 65, 8, 220, 40, 112,
            245, 103, 102, 125, 249, 18,
        )

        /**
         * Filled once by init. Its 18 slots are indexed by the offset computed in decodeString.
         */
        private lateinit var encodedStrings: Array<String?>
        /**
         * Same length as encodedStrings. Each slot stays null until its string is first decoded.
         */
        private lateinit var decodedStrings: Array<String?>

        // Unpacks the length-prefixed string pools into encodedStrings.
        init {
            // Both pools write through the same index, so together they may hold at most 18
            // segments.
            val tempArray = arrayOfNulls<String>(18)
            var index = 0
            var s = ""
            var length = "".length
            var chunkLength = 9
            // Starts at -1 because every read first increments it past a length character.
            var offset = -1

            outer@ while (true) {
                var key = 123
                offset++
                var line = s.substring(offset, offset + chunkLength)
                var mode = -1

                // Mode -1 reads the first pool with key 123. Mode 0 reads the second pool with key
                // 121.
                while (true) {
                    val chars = line.toCharArray()
                    var pos = 0
                    do {
                        // Each character is XORed with the key combined with a value picked by its
                        // position modulo 7. The position restarts at zero for every segment.
                        chars[pos] = (chars[pos].code xor (key xor when (pos % 7) {
                            0 -> 117
                            1 -> 98
                            2 -> 108
                            3 -> 76
                            4 -> 44
                            5 -> 110
                            else -> 26
                        })).toChar()
                        pos++
                    } while (pos < chars.size)

                    val decoded = String(chars).intern()
                    if (mode == 0) {
                        tempArray[index++] = decoded
                        offset += chunkLength
                        if (offset < length) {
                            // The character that follows a segment gives, by its code, the length
                            // of the next segment.
                            chunkLength = s[offset].code
                        } else {
                            encodedStrings = tempArray
                            decodedStrings = arrayOfNulls<String>(18)
                            break@outer
                        }
                    } else {
                        tempArray[index++] = decoded
                        offset += chunkLength
                        if (offset < length) {
                            chunkLength = s[offset].code
                            continue@outer
                        }
                        // Once the first pool is exhausted, reading moves to the second pool with
                        // a fresh offset and a first length of 13.
                        s = ""
                        length = "".length
                        chunkLength = 13
                        offset = -1
                    }
                    key = 121
                    offset++
                    line = s.substring(offset, offset + chunkLength)
                    mode = 0
                }
            }
        }

        // Decodes and caches the string selected by the given arguments.
        private fun decodeString(selector: Int, keySeed: Int, mask: Int): String {
            // Only the low 16 bits of the combined XOR are kept. For example, a result of
            // 0x12340005 selects index 5, and the index must be below 18.
            val offset = (selector xor mask xor 0xffffa7da.toInt()) and 0xffff

            // Only the first call for an index decodes. Later calls return the cached string.
            if (decodedStrings[offset] == null) {
                val array = encodedStrings[offset]!!.toCharArray()
                // The low byte of the first encoded character selects the offset into KEY_TABLE,
                // and that character is then decoded like the rest.
                val o = KEY_TABLE[array[0].code and 0xff]
                val mixed = keySeed xor mask
                // Even positions use the low byte of mixed and odd positions use its second byte,
                // each reduced by o and wrapped into 0..255. For example, a low byte of 10 with o
                // of 20 gives 246.
                var evenKey = (mixed and 0xff) - o
                if (evenKey < 0) {
                    evenKey += 256
                }
                var oddKey = ((mixed and 0xffff) ushr 8) - o
                if (oddKey < 0) {
                    oddKey += 256
                }

                for (j in array.indices) {
                    if (j % 2 == 0) {
                        array[j] = (array[j].code xor evenKey).toChar()
                        // The key is rotated right by 3 within 8 bits and then XORed with the
                        // just-decoded character, so each later character depends on the ones
                        // decoded before it.
                        evenKey = (((evenKey ushr 3) or (evenKey shl 5)) xor array[j].code) and 0xff
                    } else {
                        array[j] = (array[j].code xor oddKey).toChar()
                        oddKey = (((oddKey ushr 3) or (oddKey shl 5)) xor array[j].code) and 0xff
                    }
                }

                // Interning makes repeated lookups of one index share a single String instance.
                decodedStrings[offset] = String(array).intern()
            }
            return decodedStrings[offset]!!
        }
    }
}
