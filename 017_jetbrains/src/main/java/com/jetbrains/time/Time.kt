/*
 * Shares one 24-hour GMT HH:mm:ss formatter across the program.
 */
package com.jetbrains.time

import java.time.ZoneId
import java.time.format.DateTimeFormatter

object Time {
    val classicFormatter: DateTimeFormatter =
        DateTimeFormatter.ofPattern("HH:mm:ss").withZone(ZoneId.of("GMT"))
}
