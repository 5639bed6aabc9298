package org.jetbrains.plugins.notebooks.jupyter.debugger.remote.dap

/**
 * The granularity of one 'step' in the stepping requests
 * 'next', 'stepIn', 'stepOut', and 'stepBack'.
 * 'statement': The step should allow the program to
 * run until the current statement has finished executing.
 * The meaning of a statement is determined by the adapter and it may be considered equivalent to a line.
 * For example 'for(int i = 0; i < 10; i++) could be considered to have 3 statements 'i = 0', 'i < 10', and 'i++'.
 * 'line': The step should allow the program to run until the current source line has executed.
 * 'instruction': The step should allow one instruction to execute (e.g. one x86 instruction).
 */
enum class SteppingGranularity(val value: String) {
  /**
   * value holds the lowercase strings described above. The constant names are uppercase and do not
   * match them, so convert through value.
   */
  STATEMENT("statement"), LINE("line"), INSTRUCTION("instruction"),
}
