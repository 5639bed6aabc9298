/*
 * Detects the processor architecture the JVM reports and whether the process runs under emulation,
 * computing each lazily once per process.
 */
package com.jetbrains.app.os

import com.jetbrains.app.os.internal.EmulationInfoProvider

enum class CpuArch(val archName: String) {
    ARM64("arm64"),
    X86_64("x64");

    fun isArm64() = this == ARM64
    fun isX86_64() = this == X86_64

    companion object {

        /**
         * Read once from os.arch, so for example "aarch64" maps to ARM64 and "amd64" maps to
         * X86_64.
         */
        val current: CpuArch by lazy {
            val archName = System.getProperty("os.arch")
            fromString(archName)
        }

        /**
         * Delegates to EmulationInfoProvider, which on Windows reads current in turn.
         */
        val isUnderEmulation: Boolean by lazy {
            EmulationInfoProvider.isRunningUnderEmulator()
        }

        /** Maps an os.arch value; any architecture other than arm64/aarch64 counts as x64. */
        fun fromString(archName: String): CpuArch = when (archName.lowercase()) {
            "aarch64", "arm64" -> ARM64
            else -> X86_64
        }

        fun isArm64(): Boolean = current.isArm64()
        fun isX86_64(): Boolean = current.isX86_64()
    }
}
