// Stand-in for the JavaScript debugger: maps the debugged program's script URLs to local files.
package com.intellij.javascript.debugger;

public class RemoteDebuggingFileFinder {
}
