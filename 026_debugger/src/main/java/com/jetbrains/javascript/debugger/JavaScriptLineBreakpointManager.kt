package com.jetbrains.javascript.debugger

import com.intellij.openapi.util.SystemInfoRt
import com.intellij.util.SmartList
import com.intellij.util.Url
import com.intellij.util.containers.ContainerUtil
import com.intellij.util.containers.isNullOrEmpty
import com.intellij.xdebugger.XSourcePosition
import com.intellij.xdebugger.breakpoints.XLineBreakpoint
import kotlin.jvm.Volatile
import org.jetbrains.debugger.Breakpoint
import org.jetbrains.debugger.BreakpointManager
import org.jetbrains.debugger.BreakpointTarget
import org.jetbrains.debugger.CallFrame
import org.jetbrains.debugger.LineBreakpointManager
import org.jetbrains.debugger.Location
import org.jetbrains.debugger.Script
import org.jetbrains.debugger.ScriptRegExpBreakpointTarget
import org.jetbrains.debugger.SourceInfo
import org.jetbrains.debugger.SuspendContext
import org.jetbrains.debugger.sourcemap.SourceMap

class JavaScriptLineBreakpointManager(private val debugProcess: JavaScriptDebugProcess<*>) : LineBreakpointManager(debugProcess) {
  @Volatile private var anyFirstLineBreakpoint: Breakpoint? = null

  /**
   * IDE breakpoints waiting for a source map. It is filled by `sourceMapNotFound` and emptied by
   * `sourceMapFound` or by a real removal, so it must tolerate concurrent add and iterate.
   */
  private val actualLocationNotFound: MutableSet<XLineBreakpoint<*>> = ContainerUtil.newConcurrentSet()

  fun isAnyFirstLineBreakpoint(breakpoint: Breakpoint)= anyFirstLineBreakpoint == breakpoint

  @Suppress("unused")
  fun setAnyFirstLineBreakpoint(regExp: String, condition: String? = null) {
    // `vm!!` throws if no VM is attached, so call this only after the connection is up.
    val breakpointManager = debugProcess.vm!!.breakpointManager
    LOG.assertTrue(breakpointManager.regExpBreakpointSupported)
    anyFirstLineBreakpoint = breakpointManager.setBreakpoint(ScriptRegExpBreakpointTarget(regExp, null),
                                                             0,
                                                             condition = condition)
  }

  override fun beforeBreakpointRemoved(breakpoint: XLineBreakpoint<*>, disable: Boolean) {
    // Only a true removal drops the pending entry. A breakpoint that is merely disabled stays
    // queued and can still be resolved by a later source map.
    if (!disable) {
      actualLocationNotFound.remove(breakpoint)
    }
  }

  override fun createTarget(breakpoint: XLineBreakpoint<*>?, breakpointManager: BreakpointManager, location: Location, isTemporary: Boolean): BreakpointTarget {
    val script: Script? = location.script
    // Temporary breakpoints, such as those from run-to-location, never get a regexp target. They
    // always fall through to a script name or a script id below.
    if (!isTemporary) {
      if (script != null && debugProcess.isFilesOnlyInLocalFileSystem) {
        return BreakpointTarget.ScriptId(script)
      }

      // A regexp target is used only for URLs that are local files or that carry an authority, for
      // example a `host:port` part.
      if (breakpointManager.regExpBreakpointSupported && (location.url.isInLocalFileSystem || !location.url.authority.isNullOrEmpty())) {
        return ScriptRegExpBreakpointTarget(createNameRegExp(location), debugProcess.getBreakpointLanguageHint(breakpoint, location))
      }
    }

    if (script == null) {
      return BreakpointTarget.ScriptName(location.url.toExternalForm())
    }
    else {
      return BreakpointTarget.ScriptId(script)
    }
  }

  override fun checkDuplicates(newTarget: BreakpointTarget, location: Location, breakpointManager: BreakpointManager): Breakpoint? {
    // Only regexp targets for a known script are matched against existing VM breakpoints. Every
    // other case uses the base class check.
    if (location.script != null && newTarget is ScriptRegExpBreakpointTarget) {
      val breakpoint = findExisting(breakpointManager, location, newTarget)
      if (breakpoint != null) {
        return breakpoint
      }
    }

    return super.checkDuplicates(newTarget, location, breakpointManager)
  }

  private fun findExisting(breakpointManager: BreakpointManager, location: Location, newTarget: ScriptRegExpBreakpointTarget): Breakpoint? {
    for (breakpoint in breakpointManager.breakpoints) {
      val target = breakpoint.target
      // An existing breakpoint with no column matches any column. Targets match when the new
      // regexp text ends with the existing one's text.
      if (target is ScriptRegExpBreakpointTarget &&
          !isAnyFirstLineBreakpoint(breakpoint) &&
          breakpoint.enabled &&
          breakpoint.line == location.line &&
          (breakpoint.column == Breakpoint.EMPTY_VALUE || breakpoint.column == location.column) &&
          newTarget.toString().endsWith(target.toString())) {
        return breakpoint
      }
    }
    return null
  }

  private fun createNameRegExp(location: Location): String {
    val caseSensitiveProperty = System.getProperty("js.debug.url.case.sensitive")
    // With the property unset, matching is case sensitive only on a case-sensitive file system
    // when files are not limited to the local one.
    val caseSensitive = if (caseSensitiveProperty == null) SystemInfoRt.isFileSystemCaseSensitive && !debugProcess.isFilesOnlyInLocalFileSystem else caseSensitiveProperty.isEmpty() || caseSensitiveProperty.toBoolean() // if property value specified, use it as is
    val filesOnlyInLocalFileSystem = debugProcess.isFilesOnlyInLocalFileSystem
    // A file path regexp needs both local-only files and a debug process that implements
    // `FilePathRegExpCreator`. Otherwise the location URL is turned into a regexp.
    if (filesOnlyInLocalFileSystem && debugProcess is FilePathRegExpCreator) {
      return debugProcess.createFilePathRegExp(location.url, caseSensitive, debugProcess)
    }
    else {
      return createUrlRegExp(location, caseSensitive)
    }
  }

  fun sourceMapNotFound(breakpoint: XLineBreakpoint<*>) {
    actualLocationNotFound.add(breakpoint)
  }

  fun sourceMapFound(map: SourceMap, script: Script?, scriptUrl: Url?): List<kotlin.Pair<XLineBreakpoint<*>, List<Location>>> {
    if (actualLocationNotFound.isEmpty()) {
      return emptyList()
    }

    // Created lazily, so the common case of nothing resolved allocates no list.
    var sourceMapFound: MutableList<kotlin.Pair<XLineBreakpoint<*>, List<Location>>>? = null
    val iterator = actualLocationNotFound.iterator()
    for (breakpoint in iterator) {
      val actualLocations = getBreakpointRawLocation(breakpoint, debugProcess, map, script, scriptUrl)
      if (!actualLocations.isNullOrEmpty()) {
        // Removing through the iterator drops each resolved breakpoint from the pending set during
        // the pass. Unresolved ones stay for the next map.
        iterator.remove()
        if (sourceMapFound == null) {
          sourceMapFound = SmartList()
        }
        sourceMapFound.add(kotlin.Pair(breakpoint, actualLocations!!))
      }
    }
    return sourceMapFound ?: emptyList<kotlin.Pair<XLineBreakpoint<*>, List<Location>>>()
  }

  fun findTopFirstLineBreakpoint(context: SuspendContext<out CallFrame>, scriptName: String): XLineBreakpoint<*>? {
    val vm = debugProcess.vm ?: return null
    val breakLine = context.topFrame?.line ?: 0
    for (breakpoint in vm.breakpointManager.breakpoints) {
      if (!isAnyFirstLineBreakpoint(breakpoint) && breakpoint.enabled && (breakpoint.line == 0 || breakpoint.line == breakLine)) {
        val target = breakpoint.target
        val match = when {
          target is ScriptRegExpBreakpointTarget -> match(target.toString(), scriptName)
          target is BreakpointTarget.ScriptName -> scriptName == target.toString()
          target is BreakpointTarget.ScriptId -> {
            val script = target.script
            // The script URL is compared without parameters, in both its encoded and decoded
            // forms.
            scriptName == script.url.trimParameters().toExternalForm() || scriptName == script.url.trimParameters().toDecodedForm()
          }
          else -> false
        }
        if (match) {
          // If the VM breakpoint has several IDE breakpoints, only the first is returned.
          return vmToIdeBreakpoints.get(breakpoint)?.firstOrNull()
        }
      }
    }
    return null
  }

  fun findBreakpoints(vmBreakpoint: Breakpoint) = vmToIdeBreakpoints.get(vmBreakpoint) ?: emptyList()

  /**
   * Returns the IDE breakpoints of the first hit that has any. Hits after it are ignored.
   */
  fun findBreakpoints(breakpointsHit: List<Breakpoint>): Collection<XLineBreakpoint<*>> {
    if (!breakpointsHit.isEmpty()) {
      for (breakpoint in breakpointsHit) {
        val list = vmToIdeBreakpoints.get(breakpoint)
        if (!list.isNullOrEmpty()) {
          return list!!
        }
      }
    }
    return emptyList()
  }

  override fun doRunToLocation(position: XSourcePosition): List<Breakpoint> {
    val urls = debugProcess.finder.getRemoteUrls(position.file)
    val locations = getRawLocations(debugProcess, urls, position)
    // With no raw locations, a file that allows only source-mapped breakpoints cannot be targeted,
    // so an error is shown instead.
    if (locations.isEmpty() && debugProcess.finder.isOnlySourceMappedBreakpoints(position.file)) {
      val message = "Cannot run to location, source location is not mapped: ${position}"
      debugProcess.session.reportError(message)
      LOG.warn(message)
      return emptyList()
    }

    return if (locations.isEmpty())
      // As a fallback, a temporary breakpoint is set at the first remote URL with the IDE line.
      // The column is -1 unless the position is a `SourceInfo`.
      listOfNotNull(doSetBreakpoint(null, Location(urls.first(), position.line, if (position is SourceInfo) position.column else -1), true))
    else {
      locations.mapNotNull { doSetBreakpoint(null, it, true) }
    }
  }
}
