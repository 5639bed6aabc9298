package com.jetbrains.app.network

/** A port range reaches outside 1..65535. */
class PortOutOfRangeException : IllegalArgumentException("Port range must be within 1..${PortRange.MAX_PORT_NUMBER}")

/** A port range starts after its end. */
class InvalidPortRangeException : IllegalArgumentException("Port range start must not be greater than its end")
