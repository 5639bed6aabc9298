package com.jetbrains.rdserver.sshAgentProxy;

import com.intellij.util.system.WindowsKernel32;
import com.intellij.util.system.WindowsSystemLibraries;

import java.io.IOException;
import java.lang.foreign.Arena;
import java.lang.foreign.FunctionDescriptor;
import java.lang.foreign.Linker;
import java.lang.foreign.MemorySegment;
import java.lang.foreign.SymbolLookup;
import java.lang.foreign.ValueLayout;
import java.lang.invoke.MethodHandle;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;

import org.jetbrains.annotations.NotNull;

/**
 * Narrow bindings for the Win32 named-pipe API, implemented directly with the
 * {@link java.lang.foreign Foreign Function & Memory API}.
 *
 * <p>Every call captures kernel32's {@code GetLastError} into a per-call state segment,
 * so a failure's Win32 error code is always recoverable. All path/buffer memory is
 * allocated from a per-call confined {@link Arena}.
 */
final class NamedPipeApi {
  private NamedPipeApi() {
  }

  /**
   * Failing handle-returning calls give an all-ones pointer, which reads as -1 when taken as a
   * signed 64-bit handle.
   */
  static final long INVALID_HANDLE_VALUE = -1L;

  /**
   * As an int this constant is negative. Only its bit pattern matters, because it is passed
   * through as an unsigned DWORD access mask.
   */
  static final int GENERIC_READ = 0x80000000;
  static final int GENERIC_WRITE = 0x40000000;
  static final int FILE_SHARE_DELETE = 0x00000004;
  private static final int OPEN_EXISTING = 3;

  private static final int PIPE_ACCESS_DUPLEX = 0x00000003;
  private static final int PIPE_MODE_BYTE_BLOCKING = 0x00000000;
  /**
   * Used as both the outbound and the inbound buffer size, 16384 bytes each.
   */
  private static final int PIPE_BUFFER_SIZE = 16384;

  /**
   * These are GetLastError values, comparable with Win32Exception.errorCode.
   */
  static final int ERROR_FILE_NOT_FOUND = 2;
  static final int ERROR_HANDLE_EOF = 38;
  static final int ERROR_BROKEN_PIPE = 109;
  static final int ERROR_PIPE_CONNECTED = 535;
  static final int ERROR_NOT_FOUND = 1168;

  /**
   * Thrown when a Win32 call reports failure; carries the captured {@code GetLastError} code.
   */
  static final class Win32Exception extends IOException {
    /**
     * The raw GetLastError value, captured by the linker right after the failing call, before any
     * other native call could overwrite it.
     */
    final int errorCode;

    Win32Exception(@NotNull String function, int errorCode) {
      super(function + " failed with Win32 error " + errorCode);
      this.errorCode = errorCode;
    }
  }

  /**
   * Low-level function-descriptor and method-handle setup for the kernel32 functions used here.
   */
  private static final class Handles {
    /**
     * Keeping these in a nested class means kernel32 is looked up and linked only when a pipe
     * function is first used. A missing symbol then fails that initialization, not the loading of
     * NamedPipeApi.
     */
    private static final Linker LINKER = Linker.nativeLinker();
    private static final SymbolLookup KERNEL32 = WindowsSystemLibraries.kernel32();
    private static final Linker.Option CAPTURE_LAST_ERROR = WindowsKernel32.captureLastError();

    /** Allocates a region for one call's captured {@code GetLastError} value. */
    static @NotNull MemorySegment newErrorState(@NotNull Arena arena) {
      return arena.allocate(WindowsKernel32.CALL_STATE);
    }

    /** Reads the {@code GetLastError} value recorded into {@code state} by the call it just ran. */
    static int lastError(@NotNull MemorySegment state) {
      return WindowsKernel32.lastError(state);
    }

    /**
     * Every handle made here takes the capture segment as an extra leading argument, ahead of the
     * native parameters.
     */
    private static @NotNull MethodHandle downcall(@NotNull String name, @NotNull FunctionDescriptor descriptor) {
      return LINKER.downcallHandle(KERNEL32.findOrThrow(name), descriptor, CAPTURE_LAST_ERROR);
    }

    /**
     * Handles travel as JAVA_LONG, the pointer width on 64-bit Windows. Callers use invokeExact,
     * so they must pass exactly these types and cast the result.
     */
    static final MethodHandle CREATE_NAMED_PIPE = downcall("CreateNamedPipeW",
        FunctionDescriptor.of(ValueLayout.JAVA_LONG, ValueLayout.ADDRESS, ValueLayout.JAVA_INT, ValueLayout.JAVA_INT,
            ValueLayout.JAVA_INT, ValueLayout.JAVA_INT, ValueLayout.JAVA_INT, ValueLayout.JAVA_INT, ValueLayout.ADDRESS));

    static final MethodHandle CONNECT_NAMED_PIPE = downcall("ConnectNamedPipe",
        FunctionDescriptor.of(ValueLayout.JAVA_INT, ValueLayout.JAVA_LONG, ValueLayout.ADDRESS));

    static final MethodHandle DISCONNECT_NAMED_PIPE = downcall("DisconnectNamedPipe",
        FunctionDescriptor.of(ValueLayout.JAVA_INT, ValueLayout.JAVA_LONG));

    static final MethodHandle GET_NAMED_PIPE_CLIENT_PROCESS_ID = downcall("GetNamedPipeClientProcessId",
        FunctionDescriptor.of(ValueLayout.JAVA_INT, ValueLayout.JAVA_LONG, ValueLayout.ADDRESS));

    static final MethodHandle READ_FILE = downcall("ReadFile",
        FunctionDescriptor.of(ValueLayout.JAVA_INT, ValueLayout.JAVA_LONG, ValueLayout.ADDRESS, ValueLayout.JAVA_INT,
            ValueLayout.ADDRESS, ValueLayout.ADDRESS));

    static final MethodHandle WRITE_FILE = downcall("WriteFile",
        FunctionDescriptor.of(ValueLayout.JAVA_INT, ValueLayout.JAVA_LONG, ValueLayout.ADDRESS, ValueLayout.JAVA_INT,
            ValueLayout.ADDRESS, ValueLayout.ADDRESS));

    static final MethodHandle CANCEL_IO_EX = downcall("CancelIoEx",
        FunctionDescriptor.of(ValueLayout.JAVA_INT, ValueLayout.JAVA_LONG, ValueLayout.ADDRESS));

  }

  /**
   * The arena closes as soon as body returns, so body may return only copied-out values, never a
   * segment from the arena. Win32Exception is rethrown unchanged, and anything else that
   * invokeExact may throw is wrapped unchecked.
   */
  private static <T> T call(@NotNull Call<T> body) throws Win32Exception {
    try (Arena arena = Arena.ofConfined()) {
      return body.run(arena, Handles.newErrorState(arena));
    } catch (Win32Exception e) {
      throw e;
    } catch (Throwable t) {
      throw new IllegalStateException(t);
    }
  }

  private static void run(@NotNull VoidCall body) throws Win32Exception {
    call((arena, state) -> {
      body.run(arena, state);
      return null;
    });
  }

  @FunctionalInterface
  private interface VoidCall {
    void run(@NotNull Arena arena, @NotNull MemorySegment errorState) throws Throwable;
  }

  @FunctionalInterface
  private interface Call<T> {
    T run(@NotNull Arena arena, @NotNull MemorySegment errorState) throws Throwable;
  }

  /**
   * Reads the error captured by this call's own state segment, so it must run before that segment
   * is reused for another downcall.
   */
  private static void check(boolean succeeded, @NotNull String function, @NotNull MemorySegment errorState) throws Win32Exception {
    if (!succeeded) {
      throw new Win32Exception(function, Handles.lastError(errorState));
    }
  }

  private static long checkHandle(long handle, @NotNull String function, @NotNull MemorySegment errorState) throws Win32Exception {
    if (handle == INVALID_HANDLE_VALUE) {
      throw new Win32Exception(function, Handles.lastError(errorState));
    }
    return handle;
  }

  /** Opens an existing file or named pipe. */
  static long openExistingFile(@NotNull String path, int desiredAccess) throws Win32Exception {
    return call((arena, errorState) -> {
      // allocateFrom appends a two-byte terminator, which gives the NUL-terminated wide string
      // that the W functions expect.
      MemorySegment pathSegment = arena.allocateFrom(path, StandardCharsets.UTF_16LE);
      // Share mode and flags are both 0. address() turns the returned pointer back into a raw
      // handle value.
      long handle = WindowsKernel32.createFile(errorState, pathSegment, desiredAccess, 0, OPEN_EXISTING, 0).address();
      return checkHandle(handle, "CreateFileW", errorState);
    });
  }

  /** Creates an unconnected duplex byte-mode blocking named-pipe server instance. */
  static long createNamedPipe(@NotNull String path) throws Win32Exception {
    return call((arena, errorState) -> {
      MemorySegment pathSegment = arena.allocateFrom(path, StandardCharsets.UTF_16LE);
      // A limit of one instance means another server instance for the same name is refused while
      // this one exists. A timeout of 0 selects the default, and NULL security attributes give the
      // default descriptor.
      long handle = (long)Handles.CREATE_NAMED_PIPE.invokeExact(errorState, pathSegment, PIPE_ACCESS_DUPLEX,
          PIPE_MODE_BYTE_BLOCKING, 1, PIPE_BUFFER_SIZE, PIPE_BUFFER_SIZE, 0, MemorySegment.NULL);
      return checkHandle(handle, "CreateNamedPipeW", errorState);
    });
  }

  /**
   * Blocks until a client connects. If a client connected already, this fails with
   * {@link #ERROR_PIPE_CONNECTED}.
   */
  static void connectNamedPipe(long pipe) throws Win32Exception {
    run((arena, errorState) -> {
      // A NULL overlapped pointer makes this synchronous, so the calling thread blocks until a
      // client connects or cancelIoEx interrupts it.
      int ok = (int)Handles.CONNECT_NAMED_PIPE.invokeExact(errorState, pipe, MemorySegment.NULL);
      check(ok != 0, "ConnectNamedPipe", errorState);
    });
  }

  /** Disconnects the current client from the server instance. */
  static void disconnectNamedPipe(long pipe) throws Win32Exception {
    run((arena, errorState) -> {
      int ok = (int)Handles.DISCONNECT_NAMED_PIPE.invokeExact(errorState, pipe);
      check(ok != 0, "DisconnectNamedPipe", errorState);
    });
  }

  /** @return the connected client's process ID. */
  static long getNamedPipeClientProcessId(long pipe) throws Win32Exception {
    return call((arena, errorState) -> {
      MemorySegment processId = arena.allocate(ValueLayout.JAVA_INT);
      int ok = (int)Handles.GET_NAMED_PIPE_CLIENT_PROCESS_ID.invokeExact(errorState, pipe, processId);
      check(ok != 0, "GetNamedPipeClientProcessId", errorState);
      // The ULONG is read as a signed int, and the unsigned widening keeps large IDs positive:
      // 0xFFFFFFFF becomes 4294967295, not -1.
      return Integer.toUnsignedLong(processId.get(ValueLayout.JAVA_INT, 0));
    });
  }

  /** @return the number of bytes read into {@code destination}; the buffer's position is not advanced. */
  static int readFile(long handle, @NotNull ByteBuffer destination) throws Win32Exception {
    return call((arena, errorState) -> {
      // ofBuffer spans position to limit, so at most remaining() bytes are read in either branch.
      MemorySegment buffer = destination.isDirect()
          // zero-copy: reads directly into destination's own memory
          ? MemorySegment.ofBuffer(destination)
          : arena.allocate(destination.remaining());
      MemorySegment bytesRead = arena.allocate(ValueLayout.JAVA_INT);
      int ok = (int)Handles.READ_FILE.invokeExact(errorState, handle, buffer, (int)buffer.byteSize(),
          bytesRead, MemorySegment.NULL);
      check(ok != 0, "ReadFile", errorState);
      int count = bytesRead.get(ValueLayout.JAVA_INT, 0);
      // Only count bytes are copied, through a duplicate, so destination's position and the bytes
      // past count stay untouched. For example, with 100 remaining and a count of 40, only the
      // first 40 bytes are filled.
      if (!destination.isDirect() && count > 0) {
        destination.duplicate().put(buffer.asByteBuffer().limit(count));
      }
      return count;
    });
  }

  /** @return the number of bytes written from {@code source}; the buffer's position is not advanced. */
  static int writeFile(long handle, @NotNull ByteBuffer source) throws Win32Exception {
    return call((arena, errorState) -> {
      MemorySegment buffer = source.isDirect()
          // zero-copy: writes directly from source's own memory
          ? MemorySegment.ofBuffer(source)
          : arena.allocate(source.remaining());
      if (!source.isDirect()) {
        // a heap buffer is copied into native memory first
        buffer.asByteBuffer().put(source.duplicate());
      }
      MemorySegment bytesWritten = arena.allocate(ValueLayout.JAVA_INT);
      // The reported count may be below remaining(), and source's position is not advanced either
      // way.
      int ok = (int)Handles.WRITE_FILE.invokeExact(errorState, handle, buffer, (int)buffer.byteSize(),
          bytesWritten, MemorySegment.NULL);
      check(ok != 0, "WriteFile", errorState);
      return bytesWritten.get(ValueLayout.JAVA_INT, 0);
    });
  }

  /**
   * With NULL overlapped, this cancels all pending I/O on the handle from any thread of this
   * process. If nothing was pending, it fails with ERROR_NOT_FOUND.
   */
  static void cancelIoEx(long handle) throws Win32Exception {
    run((arena, errorState) -> {
      int ok = (int)Handles.CANCEL_IO_EX.invokeExact(errorState, handle, MemorySegment.NULL);
      check(ok != 0, "CancelIoEx", errorState);
    });
  }

  static void closeHandle(long handle) throws Win32Exception {
    run((arena, errorState) -> {
      // ofAddress wraps the raw handle back into a pointer-typed segment for the helper.
      boolean ok = WindowsKernel32.closeHandle(errorState, MemorySegment.ofAddress(handle));
      check(ok, "CloseHandle", errorState);
    });
  }
}
