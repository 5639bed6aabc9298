// Stand-in for the ktor HTTP client library: WebSocket frames and close reasons
package io.ktor.websocket

sealed class Frame(val fin: Boolean, val data: ByteArray) {
    class Text(fin: Boolean, data: ByteArray) : Frame(fin, data) {
        constructor(text: String) : this(true, text.encodeToByteArray())

        override fun toString(): String = "Frame TEXT (fin=$fin, length=${data.size})"
    }

    class Binary(fin: Boolean, data: ByteArray) : Frame(fin, data)

    class Close(data: ByteArray) : Frame(true, data) {
        constructor(reason: CloseReason) : this(
            byteArrayOf((reason.code.toInt() shr 8).toByte(), reason.code.toByte()) + reason.message.encodeToByteArray()
        )
    }
}

/**
 * Decodes fragmented frames too, whereas ktor's readText requires fin and throws
 * IllegalArgumentException when the frame is not the last fragment.
 */
fun Frame.Text.readText(): String = data.decodeToString()

data class CloseReason(val code: Short, val message: String) {
    constructor(code: Codes, message: String) : this(code.code, message)

    val knownReason: Codes? get() = Codes.entries.firstOrNull { it.code == code }

    override fun toString(): String = "CloseReason(reason=${knownReason ?: code}, message=$message)"

    enum class Codes(val code: Short) {
        NORMAL(1000),
        GOING_AWAY(1001),
        PROTOCOL_ERROR(1002),
        CANNOT_ACCEPT(1003),
        NOT_CONSISTENT(1007),
        VIOLATED_POLICY(1008),
        TOO_BIG(1009),
        NO_EXTENSION(1010),
        INTERNAL_ERROR(1011),
        SERVICE_RESTART(1012),
        TRY_AGAIN_LATER(1013),
    }
}
