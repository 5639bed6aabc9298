/*
 * Writes a chunk of terminal-style text into a JSON array of lines, where \r returns to the start
 * of the current line. All the work runs in the constructor: an unfinished last element is
 * reloaded into the buffer, and each character is then put in place, overwrites earlier text or
 * ends a line. Each finished line is flushed into the array.
 */
package org.jetbrains.plugins.notebooks.jupyter.nbformat

import com.fasterxml.jackson.databind.node.ArrayNode
import com.fasterxml.jackson.databind.node.TextNode

class NewLineProcessor(
  private val jsonArray: ArrayNode,
  lineToInsert: String
) {
  private val currentLine = StringBuilder()
  private var nextCharPosition = 0
  private var pendingCarriageReturn = false
  private var modifyingLastLine = false

  /**
   * For example, ["ab"] plus "c\rX\n" builds "abc", then X overwrites the a, so the old element
   * becomes "Xbc\n".
   */
  init {
    with(jsonArray) {
      if (size() > 0) {
        val lastLine = get(size() - 1).asText()

        // We need to reprocess last not completed line.
        if (lastLine.lastOrNull() != '\n') {
          modifyingLastLine = true
          currentLine.append(lastLine)

          if (lastLine.lastOrNull() == '\r') {
            pendingCarriageReturn = true
            currentLine.deleteCharAt(currentLine.length - 1)
          }
          else
            nextCharPosition = currentLine.length
        }
      }
      lineToInsert.forEach {
        when (it) {
          '\n' -> newLine()
          '\r' -> carriageReturn()
          else -> putCharAndCheckForCarriage(it)
        }
      }

      // A trailing \r is stored in the array so that the next chunk finds it and resumes
      // overwriting.
      if (pendingCarriageReturn)
        putChar('\r')

      flushLine()
    }
  }

  private fun putCharAndCheckForCarriage(c: Char) {
    if (pendingCarriageReturn) {
      nextCharPosition = 0
      pendingCarriageReturn = false
    }

    putChar(c)
  }

  private fun putChar(c: Char) {
    if (nextCharPosition < currentLine.length)
      currentLine.setCharAt(nextCharPosition, c)
    else
      currentLine.append(c)

    nextCharPosition += 1
  }

  private fun carriageReturn() {
    if (!pendingCarriageReturn)
      pendingCarriageReturn = true
  }

  private fun newLine() {
    // A newline always goes at the end of the buffer and never overwrites text after the cursor.
    nextCharPosition = currentLine.length

    if (pendingCarriageReturn) {
      pendingCarriageReturn = false
      putChar('\r')
    }
    putChar('\n')
    flushLine()
  }

  private fun flushLine() {
    val line = currentLine.toString()

    if (line.isNotEmpty()) {
      if (!modifyingLastLine)
        jsonArray.add(line)
      else
        jsonArray[jsonArray.size() - 1] = TextNode.valueOf(line)

      currentLine.clear()
    }

    modifyingLastLine = false
  }
}
