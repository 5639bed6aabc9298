/*
 * Converts each negotiation payload section to a byte array with DataOutputStream and back with
 * DataInputStream, so every decode function must read fields in exactly the order its encode twin
 * writes them. Lists are written as a big-endian Int count followed by the entries, nullable
 * strings get a boolean presence byte, and enums travel by constant name. Malformed or truncated
 * input surfaces as the stream's exceptions rather than a partial result.
 */
package com.intellij.platform.split.protocol

import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.io.DataInput
import java.io.DataInputStream
import java.io.DataOutput
import java.io.DataOutputStream

import org.jetbrains.annotations.ApiStatus

@ApiStatus.Internal
object IjLightNegotiation {
  /**
   * Message kind identifiers, followed by section names that match the encode/decode pairs defined
   * below.
   */
  const val KIND_SERVER_HELLO: String = "ijLight.serverHello"
  const val KIND_CLIENT_HELLO: String = "ijLight.clientHello"
  const val KIND_HOST_READY: String = "ijLight.hostReady"
  const val KIND_PROGRESS: String = "ijLight.progress"
  const val KIND_PLUGINS_PROVISIONED: String = "ijLight.pluginsProvisioned"
  const val KIND_HOST_RESTARTING: String = "ijLight.hostRestarting"
  const val KIND_RESTART_ACKNOWLEDGED: String = "ijLight.restartAcknowledged"

  const val SECTION_PROJECTS: String = "projects"
  const val SECTION_RESULTS: String = "results"
  const val SECTION_FLAGS: String = "flags"

  const val SECTION_TEXT: String = "text"
  const val SECTION_PLUGINS: String = "plugins"
  const val SECTION_PLUGIN_POLICY: String = "pluginPolicy"
  const val SECTION_PLUGIN_REQUESTS: String = "pluginRequests"
  const val SECTION_PLUGIN_RESULTS: String = "pluginResults"

  /**
   * A bit in the Int handled by encodeFlags; encodeFlags(FLAG_LIGHT_PEER) yields the four bytes 00
   * 00 00 01.
   */
  const val FLAG_LIGHT_PEER: Int = 0x1

  fun encodeProjects(projects: List<IjLightProjectDeclaration>): ByteArray = encode { output ->
    output.writeInt(projects.size)
    for (project in projects) {
      // writeUTF throws UTFDataFormatException when a string's modified UTF-8 form exceeds 65535
      // bytes, so every string field has that limit.
      output.writeUTF(project.path)
      output.writeUTF(project.rdProjectId)
      output.writeUTF(project.kernelProjectId)
      output.writeBoolean(project.trusted)
    }
  }

  fun decodeProjects(bytes: ByteArray): List<IjLightProjectDeclaration> = decode(bytes) { input ->
    val count = input.readInt()
    ArrayList<IjLightProjectDeclaration>(count).apply {
      repeat(count) {
        // Kotlin evaluates arguments left to right, so the named order here is the read order and
        // must match encodeProjects.
        add(IjLightProjectDeclaration(path = input.readUTF(), rdProjectId = input.readUTF(), kernelProjectId = input.readUTF(), trusted = input.readBoolean()))
      }
    }
  }

  fun encodeResults(results: List<IjLightOpenResult>): ByteArray = encode { output ->
    output.writeInt(results.size)
    for (result in results) {
      output.writeUTF(result.path)
      output.writeBoolean(result.opened)
      // message is always written, even when it is the empty default, so decodeResults can read it
      // unconditionally.
      output.writeUTF(result.message)
    }
  }

  fun decodeResults(bytes: ByteArray): List<IjLightOpenResult> = decode(bytes) { input ->
    val count = input.readInt()
    ArrayList<IjLightOpenResult>(count).apply {
      repeat(count) {
        add(IjLightOpenResult(path = input.readUTF(), opened = input.readBoolean(), message = input.readUTF()))
      }
    }
  }

  fun encodeFlags(flags: Int): ByteArray = encode { output -> output.writeInt(flags) }
  fun decodeFlags(bytes: ByteArray): Int = decode(bytes) { input -> input.readInt() }

  fun encodeText(text: String): ByteArray = encode { output -> output.writeUTF(text) }
  fun decodeText(bytes: ByteArray): String = decode(bytes) { input -> input.readUTF() }

  fun encodePlugins(plugins: List<IjLightHostPluginHeader>): ByteArray = encode { output ->
    output.writeInt(plugins.size)
    for (plugin in plugins) {
      output.writeUTF(plugin.pluginId)
      // Unlike pluginId, version may be null and goes through the presence-flag helper.
      output.writeNullableUTF(plugin.version)
      output.writeBoolean(plugin.isImplementationDetail)
      output.writeBoolean(plugin.loaded)
    }
  }

  fun decodePlugins(bytes: ByteArray): List<IjLightHostPluginHeader> = decode(bytes) { input ->
    val count = input.readInt()
    ArrayList<IjLightHostPluginHeader>(count).apply {
      repeat(count) {
        add(IjLightHostPluginHeader(pluginId = input.readUTF(), version = input.readNullableUTF(), isImplementationDetail = input.readBoolean(), loaded = input.readBoolean()))
      }
    }
  }

  fun encodePluginPolicy(policy: IjLightHostPluginPolicy): ByteArray = encode { output ->
    output.writeBoolean(policy.installAllowed)
    output.writeStrings(policy.excludedPluginIds)
  }

  fun decodePluginPolicy(bytes: ByteArray): IjLightHostPluginPolicy = decode(bytes) { input ->
    IjLightHostPluginPolicy(installAllowed = input.readBoolean(), excludedPluginIds = input.readStrings())
  }

  fun encodePluginRequests(requests: IjLightPluginRequests): ByteArray = encode { output ->
    output.writeInstallRequests(requests.install)
    // install and update share one layout, so swapping these calls would not fail but would
    // silently exchange the two lists on decode.
    output.writeInstallRequests(requests.update)
    output.writeStrings(requests.enable)
  }

  fun decodePluginRequests(bytes: ByteArray): IjLightPluginRequests = decode(bytes) { input ->
    IjLightPluginRequests(install = input.readInstallRequests(), update = input.readInstallRequests(), enable = input.readStrings())
  }

  fun encodePluginResults(results: List<IjLightPluginResult>): ByteArray = encode { output ->
    output.writeInt(results.size)
    for (result in results) {
      output.writeUTF(result.pluginId)
      // Enums are sent by name; decodePluginResults uses valueOf, which throws
      // IllegalArgumentException if the peer sends a name this side lacks.
      output.writeUTF(result.action.name)
      output.writeUTF(result.status.name)
      output.writeUTF(result.message)
    }
  }

  fun decodePluginResults(bytes: ByteArray): List<IjLightPluginResult> = decode(bytes) { input ->
    val count = input.readInt()
    ArrayList<IjLightPluginResult>(count).apply {
      repeat(count) {
        add(IjLightPluginResult(pluginId = input.readUTF(), action = IjLightPluginAction.valueOf(input.readUTF()), status = IjLightPluginStatus.valueOf(input.readUTF()), message = input.readUTF()))
      }
    }
  }

  /**
   * Shared list layout for policy exclusions and enable requests: Int count, then one writeUTF per
   * entry.
   */
  private fun DataOutput.writeStrings(strings: List<String>) {
    writeInt(strings.size)
    for (string in strings) writeUTF(string)
  }

  private fun DataInput.readStrings(): List<String> {
    val count = readInt()
    return ArrayList<String>(count).apply { repeat(count) { add(readUTF()) } }
  }

  private fun DataOutput.writeInstallRequests(requests: List<IjLightPluginInstallRequest>) {
    writeInt(requests.size)
    for (request in requests) {
      writeUTF(request.pluginId)
      writeNullableUTF(request.version)
    }
  }

  private fun DataInput.readInstallRequests(): List<IjLightPluginInstallRequest> {
    val count = readInt()
    return ArrayList<IjLightPluginInstallRequest>(count).apply {
      repeat(count) { add(IjLightPluginInstallRequest(pluginId = readUTF(), version = readNullableUTF())) }
    }
  }

  // A presence flag precedes the value so that null survives the round trip
  private fun DataOutput.writeNullableUTF(string: String?) {
    writeBoolean(string != null)
    // Example: null writes the single byte 00, while "1.0" writes 01, the length 00 03, then three
    // bytes.
    if (string != null) writeUTF(string)
  }

  private fun DataInput.readNullableUTF(): String? = if (readBoolean()) readUTF() else null

  private inline fun encode(write: (DataOutput) -> Unit): ByteArray {
    val out = ByteArrayOutputStream()
    // DataOutputStream adds no buffer of its own, so the bytes are already in out when toByteArray
    // runs without a flush.
    DataOutputStream(out).also(write)
    return out.toByteArray()
  }

  private inline fun <T> decode(bytes: ByteArray, read: (DataInput) -> T): T =
    DataInputStream(ByteArrayInputStream(bytes)).let(read)
}
