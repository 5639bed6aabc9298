// Stand-in for the IDE host (JS debugger framework): which exceptions suspend a VM.
package org.jetbrains.debugger

enum class ExceptionCatchMode { NONE, UNCAUGHT, ALL }
