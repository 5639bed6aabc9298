package com.jetbrains.rdserver.sshAgentProxy;

import com.intellij.util.system.OS;

import java.io.IOException;
import java.lang.foreign.Arena;
import java.lang.foreign.FunctionDescriptor;
import java.lang.foreign.Linker;
import java.lang.foreign.MemoryLayout;
import java.lang.foreign.MemorySegment;
import java.lang.foreign.StructLayout;
import java.lang.foreign.ValueLayout;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.VarHandle;

import org.jetbrains.annotations.ApiStatus;

/**
 * Reads the peer process ID of an accepted Unix-domain socket connection.
 *
 * <p><b>Linux</b>: {@code getsockopt(fd, SOL_SOCKET, SO_PEERCRED, &ucred, &len)} fills
 * a {@code struct ucred} with the peer's pid/uid/gid.
 * <p/>
 * <b>macOS</b>: {@code getsockopt(fd, SOL_LOCAL (0), LOCAL_PEERPID (0x002), &pid, &len)}
 * fills a plain {@code pid_t} instead.
 *
 * <p>On failure, {@code errno} is read from the captured call state via a {@link VarHandle}.
 */
@ApiStatus.Internal
public final class PeerCredentials {
  private PeerCredentials() {
  }

  /** Linux {@code struct ucred} ({@code sys/socket.h}), filled by {@code getsockopt(SO_PEERCRED)}. */
  public static final StructLayout UCRED = MemoryLayout.structLayout(
      ValueLayout.JAVA_INT.withName("pid"),
      ValueLayout.JAVA_INT.withName("uid"),
      ValueLayout.JAVA_INT.withName("gid")
  );

  /**
   * The level and option values differ between Linux and Darwin, so each pair must be used
   * together on its own OS.
   */
  private static final int LINUX_SOL_SOCKET = 1;
  private static final int LINUX_SO_PEERCRED = 17;
  private static final int DARWIN_SOL_LOCAL = 0;
  private static final int DARWIN_LOCAL_PEERPID = 2;

  /**
   * @return the peer's process ID of the connection on the socket {@code fd}, on Linux
   * or macOS; throws {@link IOException} if the current OS isn't supported.
   */
  public static int peerPid(int fd) throws IOException {
    try (Arena arena = Arena.ofConfined()) {
      MemorySegment errno = LibC.newErrnoState(arena);
      // optlen is in/out, so it must hold the buffer size before the call. socklen_t is 32-bit on
      // both platforms.
      MemorySegment len = arena.allocate(ValueLayout.JAVA_INT);

      if (OS.CURRENT == OS.Linux) {
        MemorySegment ucred = arena.allocate(UCRED);
        // Three 4-byte ints, so the length is 12.
        len.set(ValueLayout.JAVA_INT, 0, (int)UCRED.byteSize());
        // A nonzero return (-1) means failure, and errno is then valid in the captured state.
        if (getsockopt(errno, fd, LINUX_SOL_SOCKET, LINUX_SO_PEERCRED, ucred, len) != 0) {
          throw new IOException("getsockopt(SO_PEERCRED) failed, errno=" + LibC.errno(errno));
        }
        // pid is the first field, at offset 0. uid and gid are not read.
        return ucred.get(ValueLayout.JAVA_INT, 0);
      }
      else if (OS.CURRENT == OS.macOS) {
        MemorySegment pid = arena.allocate(ValueLayout.JAVA_INT);
        len.set(ValueLayout.JAVA_INT, 0, (int)ValueLayout.JAVA_INT.byteSize());
        if (getsockopt(errno, fd, DARWIN_SOL_LOCAL, DARWIN_LOCAL_PEERPID, pid, len) != 0) {
          throw new IOException("getsockopt(LOCAL_PEERPID) failed, errno=" + LibC.errno(errno));
        }
        return pid.get(ValueLayout.JAVA_INT, 0);
      }
      // Any other OS, Windows included, ends here.
      throw new IOException("Unsupported OS: " + OS.CURRENT);
    }
  }

  private static int getsockopt(MemorySegment errno, int fd, int level, int optname, MemorySegment optval, MemorySegment optlen) {
    try {
      // The errno segment goes ahead of the native arguments. It has to be read before the
      // caller's arena closes, which peerPid does inside its try block.
      return (int)LibC.GETSOCKOPT.invokeExact(errno, fd, level, optname, optval, optlen);
    }
    catch (Throwable t) {
      throw new IllegalStateException(t);
    }
  }

  private static final class LibC {
    private static final Linker LINKER = Linker.nativeLinker();
    private static final StructLayout CAPTURE_STATE = Linker.Option.captureStateLayout();
    /**
     * The capture-state layout names its fields, and "errno" is present on every platform.
     */
    private static final VarHandle ERRNO = CAPTURE_STATE.varHandle(MemoryLayout.PathElement.groupElement("errno"));
    /** Captures {@code errno} into the "errno" field of a per-call capture-state segment. */
    static final MethodHandle GETSOCKOPT = LINKER.downcallHandle(
        LINKER.defaultLookup().findOrThrow("getsockopt"),
        FunctionDescriptor.of(
            ValueLayout.JAVA_INT,
            ValueLayout.JAVA_INT,
            ValueLayout.JAVA_INT,
            ValueLayout.JAVA_INT,
            ValueLayout.ADDRESS,
            ValueLayout.ADDRESS
        ),
        Linker.Option.captureCallState("errno")
    );

    static MemorySegment newErrnoState(Arena arena) {
      return arena.allocate(CAPTURE_STATE);
    }

    static int errno(MemorySegment state) {
      // 0L is the base-offset coordinate that a layout-derived var handle requires.
      return (int)ERRNO.get(state, 0L);
    }
  }
}
