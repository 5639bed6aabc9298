package com.jetbrains.firefox

import com.intellij.util.Url
import org.jetbrains.debugger.Script
import org.jetbrains.debugger.ScriptBase

/** A source announced by Firefox, known by its actor. */
class FirefoxScript(val actor: String, type: Script.Type, val rawUrl: String, url: Url, line: Int, column: Int, endLine: Int) : ScriptBase(type, url, line, column, endLine)
