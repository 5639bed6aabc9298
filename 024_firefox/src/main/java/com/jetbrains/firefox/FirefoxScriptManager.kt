/*
 * Registers the sources reported by the Firefox debugger in the inherited idToScript map, keyed by
 * actor, and tells the VM's debug listener about each newly registered script. Frames are resolved
 * to scripts by their script id when present, otherwise by raw URL. Source text is fetched only on
 * request, through a getScriptSource request sent via the VM's command processor.
 */
package com.jetbrains.firefox

import com.intellij.util.Urls
import com.jetbrains.firefox.rdp.Source
import org.jetbrains.debugger.CallFrame
import org.jetbrains.debugger.Script
import org.jetbrains.debugger.Script.Type
import org.jetbrains.debugger.ScriptManagerBaseEx
import org.jetbrains.debugger.values.FunctionValue
import org.jetbrains.rpc.LOG

class FirefoxScriptManager(private val vm: FirefoxVm) : ScriptManagerBaseEx<FirefoxScript>() {
  fun addScript(script: Source) {
    val rawScriptUrl = script.url()
    // Sources without a URL, and those named "debugger eval code" or "self-hosted", are never
    // registered.
    if (rawScriptUrl == null || rawScriptUrl == "debugger eval code" || rawScriptUrl == "self-hosted") {
      return
    }

    val url = Urls.parseEncoded(rawScriptUrl)
    // A raw URL that cannot be parsed and ends with "Bundle" is dropped quietly; any other
    // unparsable URL is reported through the assertion below.
    if (url == null && rawScriptUrl.endsWith("Bundle")) {
      // skip bundles
      return
    }

    LOG.assertTrue(url != null, rawScriptUrl)

    // Blackboxed sources are registered as Type.NATIVE, all others as Type.NORMAL.
    val vmScript = FirefoxScript(script.actor(), if (script.isBlackBoxed) Type.NATIVE else Type.NORMAL, rawScriptUrl!!, url!!, 0, 0, -1)
    // putIfAbsent keeps the first script stored for an actor, so a repeated Source neither
    // replaces it nor fires scriptAdded again.
    if (idToScript.putIfAbsent(script.actor(), vmScript) != null) {
      // already known
      return
    }

    vm.debugListener.scriptAdded(vmScript, null)
  }

  override fun containsScript(script: Script): Boolean {
    return script is FirefoxScript && idToScript.containsKey(script.actor)
  }

  override fun getScript(function: FunctionValue): Nothing {
    throw UnsupportedOperationException()
  }

  override fun getScript(frame: CallFrame): Script? {
    val fxFrame = frame as FirefoxCallFrame
    // Without a script id, the loop returns the first script whose rawUrl equals the frame's URL,
    // or null if none matches.
    if (fxFrame.scriptId != null) {
      return idToScript[fxFrame.scriptId]
    }
    // find by url
    for (script in idToScript.values) {
      if (script.rawUrl == fxFrame.scriptUrl) {
        return script
      }
    }
    return null
  }

  override fun loadScriptSource(script: FirefoxScript) = vm.commandProcessor.send(FirefoxRequest.getScriptSource(script.actor)).then { it.text }
}
