/*
 * Lists the Debug Adapter Protocol stopped-event reasons, each keeping its exact protocol string
 * in value, such as "function breakpoint".
 */
package org.jetbrains.plugins.notebooks.jupyter.debugger.remote

enum class StopReason(val value: String) {
  STEP("step"),
  BREAKPOINT("breakpoint"),
  EXCEPTION("exception"),
  PAUSE("pause"),

  ENTRY("entry"),
  GOTO("goto"),
  FUNCTION_BREAKPOINT("function breakpoint"),
  DATA_BREAKPOINT("data breakpoint"),
  INSTRUCTION_BREAKPOINT("instruction breakpoint")
}
