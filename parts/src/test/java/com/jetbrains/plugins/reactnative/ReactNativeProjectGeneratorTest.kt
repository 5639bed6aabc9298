/*
 * Drives the registered React Native generator with a script standing in for the CLI. The script
 * makes the app folders and a `package.json` that records its command and flag. After the IDE
 * opens the target folder, the test checks name validation and then runs the generation. It then
 * checks the resulting files, the excluded folders and the Android run configuration.
 */
package com.jetbrains.plugins.reactnative

import com.intellij.execution.RunManager
import com.intellij.idea.Main
import com.intellij.javascript.nodejs.interpreter.NodeJsInterpreterRef
import com.intellij.javascript.nodejs.util.NodePackage
import com.intellij.lang.javascript.boilerplate.NpmPackageProjectGenerator
import com.intellij.openapi.extensions.ExtensionPointName
import com.intellij.openapi.module.ModuleManager
import com.intellij.openapi.roots.ModuleRootManager
import com.intellij.platform.DirectoryProjectGenerator
import java.io.ByteArrayOutputStream
import java.io.PrintStream
import java.nio.file.Files
import java.nio.file.Path
import javax.swing.SwingUtilities
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertNotNull
import org.junit.jupiter.api.Assertions.assertNull
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir

/** The registered React Native new-project generator makes the project with the CLI's init in the opened folder. */
class ReactNativeProjectGeneratorTest {
  @Test
  fun makesTheAppWithItsRunConfigurationAndExcludesTheNativeFolders(@TempDir tmp: Path) {
    // `MyApp` is an identifier, so it is a valid project name, unlike `my-app` below.
    val folder = Files.createDirectories(tmp.resolve("MyApp"))
    // The CLI's init as a script: makes <name>/ with android/, ios/ and a package.json that records the flag it got.
    val cli = Files.createDirectories(tmp.resolve("cli"))
    // The arguments after node and the script are the command, the app name and a flag.
    // `description` records the command and the flag.
    Files.writeString(cli.resolve("index.js"), """
      const fs = require('fs'); const [command, name, flag] = process.argv.slice(2);
      fs.mkdirSync(name + '/android', {recursive: true}); fs.mkdirSync(name + '/ios');
      fs.writeFileSync(name + '/package.json', JSON.stringify({name: name.toLowerCase(), private: true, description: command + ' ' + flag}));
      """.trimIndent())
    val output = ByteArrayOutputStream()
    val project = Main.start(folder, PrintStream(output, true, Charsets.UTF_8))
    // `single` fails unless exactly one registered generator has this class.
    val generator = ExtensionPointName<DirectoryProjectGenerator<*>>("com.intellij.directoryProjectGenerator").extensionList
      .filterIsInstance<ReactNativeProjectGenerator>().single()
    // A name that fails validation gets a message; a valid one gets null.
    assertNotNull(generator.validateProjectPath(tmp.resolve("my-app").toString()), "a project name must be an identifier")
    assertNull(generator.validateProjectPath(folder.toString()))

    val module = ModuleManager.getInstance(project).modules[0]
    generator.generateProject(project, project.baseDir, NpmPackageProjectGenerator.Settings(NodeJsInterpreterRef.createProjectRef(), NodePackage(cli.toString())), module)
    // Running an empty task on the Swing event thread and waiting for it makes events queued
    // before it finish before the checks.
    SwingUtilities.invokeAndWait { }

    // The file sits directly in the opened folder, not in a `MyApp` subfolder. Its description
    // shows the CLI got `init` and `--skip-install`.
    assertTrue(Files.readString(folder.resolve("package.json")).contains("init --skip-install"), output.toString(Charsets.UTF_8))
    // The script never writes `package-lock.json`, so its presence shows that a separate install
    // step ran.
    assertTrue(Files.isRegularFile(folder.resolve("package-lock.json")), "the dependencies are installed")
    val excluded = ModuleRootManager.getInstance(module).excludeRoots.map { it.name }
    // The names are sorted because the root order is not fixed.
    assertEquals(listOf("android", "ios"), excluded.sorted())
    val configuration = RunManager.getInstance(project).findConfigurationByName("Android") as ReactNativeRunConfiguration
    assertEquals(ReactNativePlatform.ANDROID, configuration.platform)
    // The run works in the project's base folder.
    assertEquals(project.baseDir.path, configuration.effectiveWorkingDirectory)
  }
}
