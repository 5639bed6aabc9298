/*
 * Runs a suspend loop that, while a lifetime stays alive, waits a fixed delay and then refreshes a
 * TURN allocation and any channel bindings that report needing a refresh. On entry it sets the
 * client's keep-alive flag. Each round reads the active allocation and skips the round if there is
 * none or its lifetime has ended; otherwise it refreshes the allocation when required and then
 * rebinds channels from the socket's peer map. Errors inside a round are logged and the loop goes
 * on, while interruption, cancellation or other failures outside a round end it with a log entry.
 * Log texts come from a companion string table that is built when the companion initializes and
 * decoded per slot on first use.
 */
package com.jetbrains.rd.platform.codeWithMe.network.turn

import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rd.util.lifetime.isAlive
import com.jetbrains.rd.util.lifetime.isNotAlive
import kotlinx.coroutines.delay
import org.ice4j.Transport
import org.ice4j.TransportAddress
import java.util.concurrent.CancellationException

/**
 * Handles periodic keep-alive operations for a TURN client:
 * - Refreshes allocation if needed
 * - Refreshes channel bindings if needed
 */
internal class TurnClientKeepAliveLoop(
  private val turnClient: TurnClient,
  private val lifetime: Lifetime,
  private val refreshDelay: Long
) {
  companion object {
    private const val STRING_KEY = 29464567040557L

    // Per-position XOR mask used when unpacking the packed string table
    private val unpackMask = intArrayOf(12, 62, 70, 78, 72, 2, 72)

    // Initial key offset, selected by the first character of an encoded string
    private val shiftTable = intArrayOf(
      98, 175, 199, 59, 237, 23, 89, 156, 132, 104,
      253, 80, 223, 18, 0, 69, 197, 195, 159, 250,
      173, 200, 110, 227, 32, 13, 251, 85, 11, 247,
      196, 162, 44, 161, 5, 164, 127, 157, 123, 184,
      17, 214, 54, 46, 147, 92, 224, 108, 215, 158,
      97, 163, 198, 133, 176, 33, 244, 74, 78, 190,
      16, 183, 239, 112, 205, 172, 245, 77, 47, 34,
      187, 236, 48, 7, 52, 135, 115, 22, 102, 210,
      144, 137, 79, 27, 192, 229, 120, 167, 38, 230,
      41, 160, 171, 166, 128, 235, 181, 126, 76, 252,
      208, 232, 55, 131, 151, 254, 67, 134, 141, 142,
      70, 145, 193, 95, 226, 234, 91, 72, 50, 255,
      129, 15, 49, 182, 8, 86, 71, 111, 6, 93,
      136, 179, 146, 138, 218, 225, 169, 246, 168, 222,
      31, 9, 26, 88, 107, 249, 170, 113, 45, 188,
      238, 68, 140, 139, 64, 36, 174, 109, 185, 83,
      4, 96, 100, 60, 130, 233, 81, 106, 231, 117,
      40, 243, 219, 165, 84, 216, 99, 10, 82, 43,
      75, 65, 51, 228, 202, 186, 121, 3, 101, 124,
      213, 207, 242, 201, 116, 206, 220, 209, 180, 211,
      148, 217, 189, 2, 30, 35, 204, 39, 61, 58,
      119, 105, 12, 90, 21, 25, 63, 241, 177, 73,
      1, 125, 28, 122, 103, 212, 19, 14, 155, 114,
      62, 221, 42, 240, 94, 53, 87, 29, 191, 203,
      153, 178, 150, 66, 57, 24, 248, 154, 152, 20,
      37, 118, 143, 194, 149, 56
    )

    private val encodedStrings: Array<String?> = unpackStrings()
    /**
     * Cache with one slot per entry of the 14-entry encoded table, filled lazily by decodeString.
     */
    private val decodedStrings = arrayOfNulls<String>(14)

    // Splits the length-prefixed packed data into the encoded string table
    private fun unpackStrings(): Array<String?> {
      val result = arrayOfNulls<String>(14)
      var count = 0
      // Each segment is XORed with the key combined with a mask chosen by position modulo 7. The
      // first segment's length is passed in; each later segment is preceded by one char whose code
      // gives its length.
      fun unpack(data: String, firstLength: Int, key: Int) {
        var length = firstLength
        var start = 0
        while (true) {
          val chars = data.substring(start, start + length).toCharArray()
          for (i in chars.indices) {
            chars[i] = (chars[i].code xor (key xor unpackMask[i % 7])).toChar()
          }
          result[count++] = String(chars).intern()
          start += length
          // Stops once the read position reaches the end of the data, so the last segment must end
          // exactly at the data's end.
          if (start >= data.length) return
          length = data[start].code
          start++
        }
      }
      unpack("", 56, 77)
      unpack("", 61, 18)
      return result
    }

    // Decodes an entry of the string table once and caches the result
    private fun decodeString(index: Int, seed: Int, key: Int): String {
      // The slot is the index XORed with the key and a constant, masked to 16 bits; it must land
      // in 0..13 or the array access throws.
      val slot = (index xor key xor 0xffffe26b.toInt()) and 0xffff
      decodedStrings[slot]?.let { return it }
      val chars = encodedStrings[slot]!!.toCharArray()
      val shift = shiftTable[chars[0].code and 0xff]
      val mixed = seed xor key
      // Two running keys are taken from the low and second bytes of seed xor key, less the shift
      // and wrapped into 0..255. For example, a low byte of 10 with shift 98 gives 10 - 98 = -88,
      // plus 256 = 168.
      var evenKey = (mixed and 0xff) - shift
      if (evenKey < 0) evenKey += 256
      var oddKey = ((mixed and 0xffff) ushr 8) - shift
      if (oddKey < 0) oddKey += 256
      for (i in chars.indices) {
        if (i % 2 == 0) {
          chars[i] = (chars[i].code xor evenKey).toChar()
          // After each char, its key rotates right by 3 within a byte and is XORed with the
          // decoded char. Each output therefore depends on earlier chars of the same parity.
          evenKey = (((evenKey ushr 3) or (evenKey shl 5)) xor chars[i].code) and 0xff
        }
        else {
          chars[i] = (chars[i].code xor oddKey).toChar()
          oddKey = (((oddKey ushr 3) or (oddKey shl 5)) xor chars[i].code) and 0xff
        }
      }
      val decoded = String(chars).intern()
      decodedStrings[slot] = decoded
      return decoded
    }
  }

  suspend operator fun invoke(): Unit = try {
    turnClient.isKeepAliveThreadRunning.set(true)
    TurnClient.logger.info(decodeString(-1091393466, -1091391537, STRING_KEY.toInt()))

    while (lifetime.isAlive) {
      // The delay runs before the inner try, so cancellation while waiting reaches the outer
      // CancellationException handler instead of the per-round Throwable catch. The first refresh
      // happens only after one full refreshDelay.
      delay(refreshDelay)

      try {
        // The debug checks keep message decoding and concatenation from running when debug logging
        // is off.
        if (TurnClient.logger.isDebugEnabled) {
          TurnClient.logger.debug(decodeString(-1091393465, 1091384509, STRING_KEY.toInt()), null)
        }

        val allocation = turnClient.getActiveAllocationOrNull()
        if (TurnClient.logger.isDebugEnabled) {
          TurnClient.logger.debug(decodeString(-1091393468, -1091384248, STRING_KEY.toInt()) + allocation?.relayedAddress, null)
        }

        if (allocation == null) {
          TurnClient.logger.info(decodeString(-1091393467, -1091396672, STRING_KEY.toInt()))
          // Continue returns to the lifetime check and waits another full delay before retrying.
          continue
        }
        if (allocation.lifetime.isNotAlive) {
          TurnClient.logger.info(decodeString(-1091393470, -1091377829, STRING_KEY.toInt()))
          continue
        }

        if (allocation.isRefreshRequired) {
          turnClient.refreshAllocation()
        }

        if (TurnClient.logger.isDebugEnabled) {
          TurnClient.logger.debug(decodeString(-1091393469, -1091394748, STRING_KEY.toInt()), null)
        }

        // Every channel in the peer map is checked, and those needing a refresh are rebound over
        // UDP to the same channel number and peer.
        for (channel in turnClient.socket.peersByChannel.values) {
          if (channel.isRefreshRequired) {
            val channelNumber = channel.channelNumber
            val peerAddress = TransportAddress(channel.peerAddress, Transport.UDP)
            turnClient.channelBind(channelNumber, peerAddress)
          }
        }
      }
      catch (turnError: TurnError) {
        TurnClient.logger.error(decodeString(-1091393471, -1091393804, STRING_KEY.toInt()) + turnError.message, turnError)
      }
      catch (t: Throwable) {
        TurnClient.logger.error(decodeString(-1091393458, -1091396118, STRING_KEY.toInt()) + t.message, t)
      }
    }
    // Reached only when the lifetime ends normally between rounds.
    TurnClient.logger.info(decodeString(-1091393457, 1091395050, STRING_KEY.toInt()))
  }

  catch (e: InterruptedException) {
    TurnClient.logger.info(decodeString(-1091393460, -1091389611, STRING_KEY.toInt()))
  }
  catch (e: CancellationException) {
    TurnClient.logger.info(decodeString(-1091393459, 1091394870, STRING_KEY.toInt()))
  }
  catch (t: Throwable) {
    TurnClient.logger.error(decodeString(-1091393462, 1091400743, STRING_KEY.toInt()) + t.message, t)
  }
}
