/*
 * Connects Kotlin to the native merman library through JNA. Every native call goes through
 * uniffiRustCall or uniffiRustCallWithError. Each gives the callback a fresh status struct and
 * then checks its code after the call: 1 becomes the error handler's exception, and 2 or any
 * unknown code becomes an InternalException. Structured values cross the boundary as RustBuffers:
 * lower allocates a native buffer with RustBuffer.alloc and writes into it, while lift reads the
 * bytes and then frees the buffer. Composite converters are built from the simpler converters'
 * read, write and allocationSize, so each allocationSize must count exactly the bytes its write
 * puts.
 */
package com.jetbrains.kmermaid.merman.internal.uniffi

import com.sun.jna.Native
import com.sun.jna.Pointer
import com.sun.jna.Structure
import java.lang.ref.Cleaner
import java.nio.ByteBuffer
import java.nio.ByteOrder

/** A byte buffer owned by the native library: its capacity, the bytes in use and where they lie. */
@Structure.FieldOrder("capacity", "len", "data")
open class RustBuffer : Structure() {
    /**
     * Bytes the native side allocated; lower sizes its Kotlin view of the buffer by this value.
     */
    @JvmField var capacity: Long = 0
    /**
     * Bytes in use from the start of data; lift reads exactly this many, and lower sets it to the
     * position that write reached.
     */
    @JvmField var len: Long = 0
    /**
     * Start of the bytes in native memory; when it is null, asByteBuffer gives an empty buffer
     * instead.
     */
    @JvmField var data: Pointer? = null

    /**
     * JNA passes and returns a Structure marked ByValue as the struct itself rather than as a
     * pointer, which is what the rustbuffer and render externals declare.
     */
    class ByValue : RustBuffer(), Structure.ByValue

    /**
     * JNA's Pointer.getByteBuffer wraps size bytes of native memory without copying, so gets and
     * puts go straight to the native buffer; the byte order is set to big-endian explicitly for
     * every number read or written.
     */
    internal fun asByteBuffer(size: Long): ByteBuffer =
        (data?.getByteBuffer(0, size) ?: ByteBuffer.allocate(0)).order(ByteOrder.BIG_ENDIAN)

    internal companion object {
        // Asks the native library for a new buffer for size bytes; a failing status becomes an
        // InternalException through uniffiRustCall.
        fun alloc(size: ULong): ByValue =
            uniffiRustCall { status -> UniffiLib.ffi_merman_uniffi_rustbuffer_alloc(size.toLong(), status) }

        // Hands the buffer back to the native library; each lift path here calls this once, in a
        // finally block.
        fun free(buffer: ByValue) =
            uniffiRustCall { status -> UniffiLib.ffi_merman_uniffi_rustbuffer_free(buffer, status) }
    }
}

/** The outcome of a native call: 0 success, 1 an error of the call's error type in [error_buf], 2 a panic. */
@Structure.FieldOrder("code", "error_buf")
open class UniffiRustCallStatus : Structure() {
    /**
     * Stays 0 (success) unless the native side writes another code; JNA copies the native writes
     * back into this field after the call returns.
     */
    @JvmField var code: Byte = 0
    /**
     * Holds the serialized error when code is 1, or the panic message when code is 2.
     */
    @JvmField var error_buf: RustBuffer.ByValue = RustBuffer.ByValue()
}

/**
 * Turns the error buffer of a status-1 call into the exception to throw; lift receives the buffer
 * itself.
 */
interface UniffiRustCallStatusErrorHandler<E : Exception> {
    fun lift(error_buf: RustBuffer.ByValue): E
}

/** A panic of the native library or a call on an object that has no handle. */
class InternalException(message: String) : Exception(message)

/**
 * Handles calls that declare no error type: a status-1 buffer has nothing to decode, so it is
 * freed and replaced by a fixed InternalException.
 */
private object UniffiNullRustCallStatusErrorHandler : UniffiRustCallStatusErrorHandler<InternalException> {
    override fun lift(error_buf: RustBuffer.ByValue): InternalException {
        RustBuffer.free(error_buf)
        return InternalException("Unexpected error from a native call that declares none")
    }
}

/**
 * Reads the status only after callback returns, and returns the result only on code 0. Examples:
 * code 1 passes error_buf to errorHandler.lift and throws what it returns; code 2 with len 0
 * throws InternalException("Rust panic"); code 3 throws "Unknown native call status: 3". Because
 * the function is inline, the callback's body is placed at each call site.
 */
internal inline fun <U, E : Exception> uniffiRustCallWithError(
    errorHandler: UniffiRustCallStatusErrorHandler<E>,
    callback: (UniffiRustCallStatus) -> U,
): U {
    val status = UniffiRustCallStatus()
    val result = callback(status)
    when (status.code.toInt()) {
        0 -> return result
        1 -> throw errorHandler.lift(status.error_buf)
        2 -> {
            // A panic message, when present, is the buffer's raw UTF-8 text, and
            // FfiConverterString.lift frees the buffer after reading it.
            val message = if (status.error_buf.len > 0) FfiConverterString.lift(status.error_buf) else "Rust panic"
            throw InternalException(message)
        }
        else -> throw InternalException("Unknown native call status: ${status.code}")
    }
}

/**
 * For calls without an error type; a status code of 1 surfaces as the null handler's
 * InternalException.
 */
internal inline fun <U> uniffiRustCall(callback: (UniffiRustCallStatus) -> U): U =
    uniffiRustCallWithError(UniffiNullRustCallStatusErrorHandler, callback)

/** The native merman library's entry points (JNA direct mapping); loading fails with an [UnsatisfiedLinkError] where it is missing. */
object UniffiLib {
    // Binds every external function below to merman_uniffi when UniffiLib is first touched.
    // Accessing any member, CLEANER included, therefore performs the load before the externals can
    // be called.
    init {
        Native.register(UniffiLib::class.java, "merman_uniffi")
    }

    internal val CLEANER: UniffiCleaner = JavaLangRefCleaner()

    @JvmStatic external fun ffi_merman_uniffi_rustbuffer_alloc(size: Long, status: UniffiRustCallStatus): RustBuffer.ByValue
    @JvmStatic external fun ffi_merman_uniffi_rustbuffer_free(buffer: RustBuffer.ByValue, status: UniffiRustCallStatus)
    // The constructors return the new engine's handle as a Long; the clone, free, close and render
    // externals each take such a handle as their first argument.
    @JvmStatic external fun uniffi_merman_uniffi_fn_constructor_mermanengine_new(status: UniffiRustCallStatus): Long
    @JvmStatic external fun uniffi_merman_uniffi_fn_constructor_mermanengine_with_fonts(fonts: RustBuffer.ByValue, status: UniffiRustCallStatus): Long
    @JvmStatic external fun uniffi_merman_uniffi_fn_constructor_mermanengine_with_font_options(options: RustBuffer.ByValue, status: UniffiRustCallStatus): Long
    @JvmStatic external fun uniffi_merman_uniffi_fn_clone_mermanengine(handle: Long, status: UniffiRustCallStatus): Long
    @JvmStatic external fun uniffi_merman_uniffi_fn_free_mermanengine(handle: Long, status: UniffiRustCallStatus)
    @JvmStatic external fun uniffi_merman_uniffi_fn_method_mermanengine_close(handle: Long, status: UniffiRustCallStatus)
    // Takes the engine handle and two RustBuffers and returns a RustBuffer; the status comes last,
    // as it does in every external here.
    @JvmStatic external fun uniffi_merman_uniffi_fn_method_mermanengine_render_svg(
        handle: Long, source: RustBuffer.ByValue, optionsJson: RustBuffer.ByValue, status: UniffiRustCallStatus,
    ): RustBuffer.ByValue
}

/** An object that holds a native resource and frees it on [destroy]. */
interface Disposable {
    fun destroy()
}

/** Marks the constructor that takes a handle the native library gave out. */
object UniffiWithHandle

/** Marks the constructor of an object with no native handle. */
object NoHandle

/**
 * Ties a cleanup task to a value; the returned Cleanable's clean runs that task on demand.
 */
interface UniffiCleaner {
    interface Cleanable {
        fun clean()
    }

    fun register(value: Any, cleanUpTask: Runnable): Cleanable
}

/**
 * Delegates to java.lang.ref.Cleaner.Cleanable, whose clean runs the registered action at most
 * once, whether it is called directly or by the Cleaner after the value becomes unreachable.
 */
internal class JavaLangRefCleanable(private val cleanable: Cleaner.Cleanable) : UniffiCleaner.Cleanable {
    override fun clean() = cleanable.clean()
}

/** Carries a value between Kotlin and the native library: [lift]/[lower] for a call's own values, [read]/[write] inside a buffer. */
interface FfiConverter<KotlinType, FfiType> {
    /**
     * lift and lower convert a call's own argument or result; read and write below handle the same
     * value nested inside a buffer.
     */
    fun lift(value: FfiType): KotlinType

    fun lower(value: KotlinType): FfiType

    /**
     * read and write advance the position of buf past the value's bytes, so several values can be
     * read or written in sequence.
     */
    fun read(buf: ByteBuffer): KotlinType

    /**
     * Must equal the number of bytes write puts, because lower allocates exactly this much.
     */
    fun allocationSize(value: KotlinType): ULong

    fun write(value: KotlinType, buf: ByteBuffer)
}

/** A converter whose values cross the boundary serialized in a [RustBuffer]. */
interface FfiConverterRustBuffer<KotlinType> : FfiConverter<KotlinType, RustBuffer.ByValue> {
    /**
     * Decodes a whole buffer, and every byte up to len must be consumed, so a size mismatch fails
     * the check. The buffer is freed in finally even when read or check throws. Example: a present
     * optional string "ab" takes 1 + 4 + 2 = 7 bytes.
     */
    override fun lift(value: RustBuffer.ByValue): KotlinType {
        try {
            val buf = value.asByteBuffer(value.len)
            val item = read(buf)
            check(!buf.hasRemaining()) { "Bytes left in the buffer after reading a value" }
            return item
        } finally {
            RustBuffer.free(value)
        }
    }

    override fun lower(value: KotlinType): RustBuffer.ByValue {
        val buffer = RustBuffer.alloc(allocationSize(value))
        // Views the whole capacity; write advances the position, and that position then becomes
        // len.
        val buf = buffer.asByteBuffer(buffer.capacity)
        write(value, buf)
        buffer.len = buf.position().toLong()
        return buffer
    }
}

/**
 * Doubles pass unchanged as call values and take 8 bytes inside a buffer.
 */
object FfiConverterDouble : FfiConverter<Double, Double> {
    override fun lift(value: Double): Double = value
    override fun lower(value: Double): Double = value
    override fun read(buf: ByteBuffer): Double = buf.getDouble()
    override fun allocationSize(value: Double): ULong = 8UL
    override fun write(value: Double, buf: ByteBuffer) {
        buf.putDouble(value)
    }
}

object FfiConverterBoolean : FfiConverter<Boolean, Byte> {
    /**
     * Any nonzero byte reads as true; lower writes only 0 or 1.
     */
    override fun lift(value: Byte): Boolean = value.toInt() != 0
    override fun lower(value: Boolean): Byte = if (value) 1 else 0
    override fun read(buf: ByteBuffer): Boolean = lift(buf.get())
    override fun allocationSize(value: Boolean): ULong = 1UL
    override fun write(value: Boolean, buf: ByteBuffer) {
        buf.put(lower(value))
    }
}

/** A call's own string is the buffer's UTF-8 bytes; a string inside a buffer is its length (i32) and bytes. */
object FfiConverterString : FfiConverter<String, RustBuffer.ByValue> {
    /**
     * All len bytes are the text, with no length prefix. The buffer is freed afterwards even if
     * reading throws.
     */
    override fun lift(value: RustBuffer.ByValue): String {
        try {
            val bytes = ByteArray(value.len.toInt())
            value.asByteBuffer(value.len).get(bytes)
            return bytes.decodeToString()
        } finally {
            RustBuffer.free(value)
        }
    }

    /**
     * Allocates exactly the UTF-8 size, so "é" needs a 2-byte buffer and len is set to 2.
     */
    override fun lower(value: String): RustBuffer.ByValue {
        val bytes = value.encodeToByteArray()
        val buffer = RustBuffer.alloc(bytes.size.toULong())
        buffer.asByteBuffer(buffer.capacity).put(bytes)
        buffer.len = bytes.size.toLong()
        return buffer
    }

    /**
     * The i32 length comes first; a negative length makes the ByteArray constructor throw.
     */
    override fun read(buf: ByteBuffer): String {
        val bytes = ByteArray(buf.getInt())
        buf.get(bytes)
        return bytes.decodeToString()
    }

    /**
     * Counts 4 bytes of length plus the UTF-8 byte count, not the character count, so "é" takes 4
     * + 2 = 6 bytes.
     */
    override fun allocationSize(value: String): ULong = 4UL + value.encodeToByteArray().size.toULong()

    override fun write(value: String, buf: ByteBuffer) {
        val bytes = value.encodeToByteArray()
        buf.putInt(bytes.size)
        buf.put(bytes)
    }
}

object FfiConverterByteArray : FfiConverterRustBuffer<ByteArray> {
    /**
     * Uses the same length-prefixed layout as a string inside a buffer, but without decoding the
     * bytes.
     */
    override fun read(buf: ByteBuffer): ByteArray = ByteArray(buf.getInt()).also { buf.get(it) }
    override fun allocationSize(value: ByteArray): ULong = 4UL + value.size.toULong()
    override fun write(value: ByteArray, buf: ByteBuffer) {
        buf.putInt(value.size)
        buf.put(value)
    }
}

object FfiConverterOptionalString : FfiConverterRustBuffer<String?> {
    /**
     * A tag byte of 0 means null, and any other tag is followed by a length-prefixed string.
     * Example: null takes 1 byte, while "ab" takes 1 + 4 + 2 = 7.
     */
    override fun read(buf: ByteBuffer): String? = if (buf.get().toInt() == 0) null else FfiConverterString.read(buf)
    override fun allocationSize(value: String?): ULong = 1UL + (value?.let { FfiConverterString.allocationSize(it) } ?: 0UL)
    override fun write(value: String?, buf: ByteBuffer) {
        if (value == null) {
            buf.put(0)
        } else {
            buf.put(1)
            FfiConverterString.write(value, buf)
        }
    }
}

object FfiConverterSequenceString : FfiConverterRustBuffer<List<String>> {
    /**
     * Writes an i32 count, then that many length-prefixed strings, which List reads back in order.
     */
    override fun read(buf: ByteBuffer): List<String> = List(buf.getInt()) { FfiConverterString.read(buf) }
    override fun allocationSize(value: List<String>): ULong = 4UL + value.sumOf { FfiConverterString.allocationSize(it) }
    override fun write(value: List<String>, buf: ByteBuffer) {
        buf.putInt(value.size)
        value.forEach { FfiConverterString.write(it, buf) }
    }
}

object FfiConverterSequenceByteArray : FfiConverterRustBuffer<List<ByteArray>> {
    /**
     * Writes an i32 count, then each array with its own length, so two arrays of 10 and 20 bytes
     * take 4 + 14 + 24 = 42 bytes.
     */
    override fun read(buf: ByteBuffer): List<ByteArray> = List(buf.getInt()) { FfiConverterByteArray.read(buf) }
    override fun allocationSize(value: List<ByteArray>): ULong = 4UL + value.sumOf { FfiConverterByteArray.allocationSize(it) }
    override fun write(value: List<ByteArray>, buf: ByteBuffer) {
        buf.putInt(value.size)
        value.forEach { FfiConverterByteArray.write(it, buf) }
    }
}

object FfiConverterTypeMermanEngine : FfiConverter<MermanEngine, Long> {
    /**
     * Engines cross as an 8-byte handle. lift wraps a handle from the native side using the
     * UniffiWithHandle marker, and lower passes whatever uniffiCloneHandle returns.
     */
    override fun lift(value: Long): MermanEngine = MermanEngine(UniffiWithHandle, value)
    override fun lower(value: MermanEngine): Long = value.uniffiCloneHandle()
    override fun read(buf: ByteBuffer): MermanEngine = lift(buf.getLong())
    override fun allocationSize(value: MermanEngine): ULong = 8UL
    override fun write(value: MermanEngine, buf: ByteBuffer) {
        buf.putLong(lower(value))
    }
}

object FfiConverterTypeMermanNativeFontOptions : FfiConverterRustBuffer<MermanNativeFontOptions> {
    /**
     * The bytes carry no field names, so read, allocationSize and write must keep the same order:
     * fonts first, then the default, sans-serif, serif, monospace, cursive and fantasy family
     * names.
     */
    override fun read(buf: ByteBuffer): MermanNativeFontOptions =
        MermanNativeFontOptions(
            FfiConverterSequenceByteArray.read(buf),
            FfiConverterOptionalString.read(buf),
            FfiConverterOptionalString.read(buf),
            FfiConverterOptionalString.read(buf),
            FfiConverterOptionalString.read(buf),
            FfiConverterOptionalString.read(buf),
            FfiConverterOptionalString.read(buf),
        )

    override fun allocationSize(value: MermanNativeFontOptions): ULong =
        FfiConverterSequenceByteArray.allocationSize(value.fonts) +
            FfiConverterOptionalString.allocationSize(value.defaultFontFamily) +
            FfiConverterOptionalString.allocationSize(value.sansSerifFontFamily) +
            FfiConverterOptionalString.allocationSize(value.serifFontFamily) +
            FfiConverterOptionalString.allocationSize(value.monospaceFontFamily) +
            FfiConverterOptionalString.allocationSize(value.cursiveFontFamily) +
            FfiConverterOptionalString.allocationSize(value.fantasyFontFamily)

    override fun write(value: MermanNativeFontOptions, buf: ByteBuffer) {
        FfiConverterSequenceByteArray.write(value.fonts, buf)
        FfiConverterOptionalString.write(value.defaultFontFamily, buf)
        FfiConverterOptionalString.write(value.sansSerifFontFamily, buf)
        FfiConverterOptionalString.write(value.serifFontFamily, buf)
        FfiConverterOptionalString.write(value.monospaceFontFamily, buf)
        FfiConverterOptionalString.write(value.cursiveFontFamily, buf)
        FfiConverterOptionalString.write(value.fantasyFontFamily, buf)
    }
}

/** Enum cases travel as their 1-based index (i32). */
object FfiConverterTypeMermanErrorKind : FfiConverterRustBuffer<MermanErrorKind> {
    /**
     * Reading 0, or a number past the last entry, throws IndexOutOfBoundsException. Reordering the
     * enum's constants changes the numbers on the wire.
     */
    override fun read(buf: ByteBuffer): MermanErrorKind = MermanErrorKind.entries[buf.getInt() - 1]
    override fun allocationSize(value: MermanErrorKind): ULong = 4UL
    override fun write(value: MermanErrorKind, buf: ByteBuffer) {
        buf.putInt(value.ordinal + 1)
    }
}

/** The error's variant index (i32, 1 is Binding), then its fields. */
object FfiConverterTypeMermanError : FfiConverterRustBuffer<MermanException> {
    /**
     * Only variant 1 is known: Binding reads its kind (4 bytes), then its diagnostic flag (1
     * byte), then its details string, in that order.
     */
    override fun read(buf: ByteBuffer): MermanException =
        when (val variant = buf.getInt()) {
            1 -> MermanException.Binding(
                FfiConverterTypeMermanErrorKind.read(buf),
                FfiConverterBoolean.read(buf),
                FfiConverterString.read(buf),
            )
            else -> throw InternalException("Unknown MermanException variant $variant")
        }

    /**
     * Example: a Binding whose details are "x" counts 4 + 4 + 1 + 5 = 14 bytes.
     */
    override fun allocationSize(value: MermanException): ULong =
        when (value) {
            is MermanException.Binding -> 4UL + FfiConverterTypeMermanErrorKind.allocationSize(value.kind) +
                FfiConverterBoolean.allocationSize(value.diagnostic) + FfiConverterString.allocationSize(value.details)
        }

    override fun write(value: MermanException, buf: ByteBuffer) {
        when (value) {
            is MermanException.Binding -> {
                // Writes the variant index that read expects, ahead of the fields.
                buf.putInt(1)
                FfiConverterTypeMermanErrorKind.write(value.kind, buf)
                FfiConverterBoolean.write(value.diagnostic, buf)
                FfiConverterString.write(value.details, buf)
            }
        }
    }
}
