/*
 * Lists the operating systems that platform() can record.
 */
package com.jetbrains.tests.specification

enum class Platform {
    Windows,
    MacOS,
    Linux
}
