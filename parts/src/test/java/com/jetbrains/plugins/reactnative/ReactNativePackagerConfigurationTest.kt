/*
 * Sets the interpreter, environment and package on the project's packager settings, then reads
 * back the state. That state is loaded into a new instance, whose values must match. Finally the
 * package is cleared, and the cleared state is checked.
 */
package com.jetbrains.plugins.reactnative

import com.intellij.execution.configuration.EnvironmentVariablesData
import com.intellij.idea.Main
import com.intellij.javascript.nodejs.interpreter.NodeJsInterpreterRef
import com.intellij.javascript.nodejs.util.NodePackage
import java.io.OutputStream
import java.io.PrintStream
import java.nio.file.Path
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertNull
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir

class ReactNativePackagerConfigurationTest {
  /** The project's packager settings keep the interpreter by its reference name, the environment as variables plus the
   *  pass-parent flag, and a saved package path until it is cleared. */
  @Test
  fun keepsThePackagerSettingsInItsState(@TempDir folder: Path) {
    val project = Main.start(folder, PrintStream(OutputStream.nullOutputStream()))
    val packager = ReactNativePackagerConfiguration.getInstance(project)

    // The interpreter is given by its path, and that path is what the state keeps.
    packager.nodeInterpreter = NodeJsInterpreterRef.create("/usr/bin/node")
    // The `false` here is the pass-parent flag checked in the state below.
    packager.envData = EnvironmentVariablesData.create(mapOf("RCT_METRO_PORT" to "8082"), false)
    packager.reactNativePackage = NodePackage("/app/node_modules/react-native")

    val state = packager.state
    assertEquals("/usr/bin/node", state.nodePath)
    assertEquals(mapOf("RCT_METRO_PORT" to "8082"), state.envs)
    assertFalse(state.passParentEnv)
    assertEquals("/app/node_modules/react-native", state.reactNativePackagePath)

    // Because this instance is made directly, its values come only from `loadState`.
    val restored = ReactNativePackagerConfiguration(project)
    restored.loadState(state)
    assertEquals("/usr/bin/node", restored.nodeInterpreter.referenceName)
    assertEquals(mapOf("RCT_METRO_PORT" to "8082"), restored.envData.envs)
    assertEquals("/app/node_modules/react-native", restored.reactNativePackage?.systemIndependentPath)

    // Clearing the package must also clear the path in the next state taken.
    restored.reactNativePackage = null
    assertNull(restored.state.reactNativePackagePath)
  }
}
