package com.jetbrains.app.os

/**
 * The operating system families the app runs on, with the kernel name of each.
 */
enum class Os(val kernelName: String) {
    Mac("Darwin"),
    Windows("Windows_NT"),
    Linux("Linux");

    companion object {
        /** The running OS, from the os.name property; anything that is neither macOS nor Windows counts as Linux. */
        val current: Os by lazy {
            val name = System.getProperty("os.name").lowercase()
            when {
                name.startsWith("mac") || name.startsWith("darwin") -> Mac
                name.startsWith("windows") -> Windows
                else -> Linux
            }
        }

        fun isMac(): Boolean = current == Mac
        fun isWindows(): Boolean = current == Windows
        fun isLinux(): Boolean = current == Linux
    }
}
