package com.jetbrains.plugins.reactnative

import com.intellij.execution.RunManager
import com.intellij.idea.Main
import com.intellij.javascript.nodejs.util.NodePackage
import java.io.ByteArrayOutputStream
import java.io.PrintStream
import java.nio.file.Files
import java.nio.file.Path
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertInstanceOf
import org.junit.jupiter.api.Assertions.assertNull
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir

/** React Native runs stored in the project, run from the start: the react-native CLI on Node builds and launches the app. */
class ReactNativeRunConfigurationTest {
  /** A CLI package whose bin script prints the arguments it got, the folder it runs in and the packager port it was given. */
  private fun cli(folder: Path, bin: String): Path {
    // Each call writes the same package folder, replacing the `package.json` from any earlier
    // call.
    val cli = Files.createDirectories(folder.resolve("node_modules/react-native"))
    // `bin` is inserted as raw JSON, so it may be a string, an object or null.
    Files.writeString(cli.resolve("package.json"), """{"name": "react-native", "bin": $bin}""")
    Files.writeString(cli.resolve("cli.js"), "console.log('cli ' + process.argv.slice(2).join(' ') + ' in ' + process.cwd() + ' metro ' + process.env.RCT_METRO_PORT)\n")
    return cli
  }

  private fun store(folder: Path, buildAndLaunch: Boolean) {
    // The `&quot;` escapes keep `debug build` together as one argument.
    Files.writeString(Files.createDirectories(folder.resolve(".idea/runConfigurations")).resolve("Android.xml"), """
      <component name="ProjectRunConfigurationManager">
        <configuration name="Android" type="ReactNative" factoryName="ReactNative">
          <option name="react-native-package" value="${folder.resolve("node_modules/react-native")}"/>
          <option name="build-and-launch" value="$buildAndLaunch"/>
          <option name="run-arguments" value="--port 8082 --mode &quot;debug build&quot;"/>
          <envs pass-parent="true"><env name="RCT_METRO_PORT" value="8082"/></envs>
        </configuration>
      </component>
      """.trimIndent())
  }

  @Test
  fun buildsAndLaunchesTheAppThroughTheCliInTheProjectFolder(@TempDir folder: Path) {
    // The bin entry named `react-native` points at `cli.js`.
    cli(folder, """{"react-native": "cli.js"}""")
    store(folder, true)
    val output = ByteArrayOutputStream()
    val project = Main.start(folder, PrintStream(output, true, Charsets.UTF_8))

    val descriptor = Main.runConfiguration(project, "Android", "Run")

    // Exit code 0 shows that the node process running the CLI succeeded.
    assertEquals(0, descriptor.processHandler.exitCode)
    val printed = output.toString(Charsets.UTF_8)
    assertTrue(printed.contains("run Android with Run by reactNativeRunner"), printed)
    // `run-android` comes before the stored arguments. The folder is compared in real-path form
    // because a temporary folder may sit behind a symbolic link. `metro 8082` comes from the
    // stored environment.
    assertTrue(printed.contains("cli run-android --port 8082 --mode debug build in ${folder.toRealPath()} metro 8082"), printed)
  }

  @Test
  fun aRunWithoutBuildAndLaunchStartsNothing(@TempDir folder: Path) {
    // No CLI package is written, so nothing could run in any case.
    store(folder, false)
    val project = Main.start(folder, PrintStream(ByteArrayOutputStream(), true, Charsets.UTF_8))
    assertInstanceOf(ReactNativeRunConfiguration::class.java, RunManager.getInstance(project).findConfigurationByName("Android"))

    assertNull(Main.runConfiguration(project, "Android", "Run"))
  }

  /** Node runs the script the package names as its bin: the only one, the first of several, or the package itself without one. */
  @Test
  fun nodeRunsThePackagesBinScript(@TempDir folder: Path) {
    val single = cli(folder, "\"cli.js\"")
    // A string bin names the script directly.
    assertEquals(single.resolve("cli.js").toString(), NodePackage(single.toString()).reactNativePackageToNodeArgument())
    val several = cli(folder, """{"rnc-cli": "build/bin.js", "other": "other.js"}""")
    // With several entries, the first one, `build/bin.js`, is used.
    assertEquals(several.resolve("build/bin.js").toString(), NodePackage(several.toString()).reactNativePackageToNodeArgument())
    val none = cli(folder, "null")
    // A null bin makes node run the package folder itself.
    assertEquals(none.toString(), NodePackage(none.toString()).reactNativePackageToNodeArgument())
  }
}
