/*
 * Decides whether the process runs under CPU emulation by asking the OS. On macOS it reads the
 * sysctl.proc_translated flag. On Windows it compares the native machine type from IsWow64Process2
 * with CpuArch.current. On Linux it always answers false. Failures are logged and fall back to
 * reporting no emulation.
 */
package com.jetbrains.app.os.internal

import com.jetbrains.app.logger.Logger
import com.jetbrains.app.logger.tag
import com.jetbrains.app.logger.warn
import com.jetbrains.app.os.CpuArch
import com.jetbrains.app.os.Os
import com.sun.jna.Native
import com.sun.jna.platform.mac.SystemB
import com.sun.jna.platform.unix.LibCAPI
import com.sun.jna.platform.win32.Kernel32
import com.sun.jna.platform.win32.WinDef
import com.sun.jna.platform.win32.WinNT
import com.sun.jna.ptr.IntByReference
import com.sun.jna.win32.StdCallLibrary
import com.sun.jna.win32.W32APIOptions

object EmulationInfoProvider {
    private val LOG = Logger.tag("EmulationInfoProvider")

    fun isRunningUnderEmulator(): Boolean {
        return when (Os.current) {
            Os.Mac -> isUnderRosetta()
            Os.Windows -> !matchesWindowsNativeArch()
            Os.Linux -> false
        }
    }

    /**
     * A sysctl result of -1 leaves the answer false, and only a value of exactly 1 counts as
     * translated.
     */
    private fun isUnderRosetta(): Boolean {
        if (Os.current == Os.Mac) {
            try {
                val p = IntByReference()
                val size = LibCAPI.size_t.ByReference(SystemB.INT_SIZE.toLong())
                val ok = SystemB.INSTANCE.sysctlbyname(
                    "sysctl.proc_translated", p.pointer, size, null, LibCAPI.size_t.ZERO
                )
                if (ok != -1) {
                    return p.value == 1
                }
            } catch (t: Throwable) {
                LOG.warn(
                    "Failed to check if the process is running under Rosetta",
                    t,
                )
            }
        }
        return false
    }

    /**
     * Machine type codes compared with the native machine that IsWow64Process2 reports.
     */
    private val IMAGE_FILE_MACHINE_ARM64: WinDef.USHORT = WinDef.USHORT(0xAA64.toLong())
    private val IMAGE_FILE_MACHINE_AMD64: WinDef.USHORT = WinDef.USHORT(0x8664.toLong())
    private val IMAGE_FILE_MACHINE_I386: WinDef.USHORT = WinDef.USHORT(0x014C.toLong())

    /**
     * Returns true when the process architecture fits the native one, so emulation is reported
     * only when the call succeeds and names a known, differing machine; for example, native ARM64
     * with CpuArch.current X86_64 gives false.
     */
    private fun matchesWindowsNativeArch(): Boolean {
        try {
            val processMachine: WinDef.USHORTByReference = WinDef.USHORTByReference()
            val nativeMachine: WinDef.USHORTByReference = WinDef.USHORTByReference()
            val kernel32 = Native.load(
                "Kernel32",
                Win32Kernel32::class.java,
                W32APIOptions.UNICODE_OPTIONS
            )
            if (kernel32 != null) {
                val hProcess = Kernel32.INSTANCE.GetCurrentProcess()
                val success = kernel32.IsWow64Process2(hProcess, processMachine, nativeMachine)

                if (success) {
                    when (nativeMachine.getValue()) {
                        IMAGE_FILE_MACHINE_ARM64 -> return CpuArch.current == CpuArch.ARM64
                        IMAGE_FILE_MACHINE_AMD64, IMAGE_FILE_MACHINE_I386 -> return CpuArch.current == CpuArch.X86_64
                        else -> {}
                    }
                }
            }
        } catch (t: Throwable) {
            LOG.warn(
                "Failed to load Kernel32.IsWow64Process2 method",
                t,
            )
        }

        // Reached on an exception, a false call result or an unknown machine code, all of which
        // count as native.
        return true
    }

    /**
     * Minimal binding for IsWow64Process2, loaded by name on each call through Native.load.
     */
    private interface Win32Kernel32 : StdCallLibrary {
        fun IsWow64Process2(
            hProcess: WinNT.HANDLE, pProcessMachine: WinDef.USHORTByReference,
            pNativeMachine: WinDef.USHORTByReference,
        ): Boolean
    }
}
