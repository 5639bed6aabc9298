/*
 * Checks that creating a Django facet attaches it to the first module of a freshly started
 * project, carrying the settings path of the given configuration.
 */
package com.jetbrains.django.facet

import com.intellij.idea.Main
import com.intellij.openapi.module.ModuleManager
import kotlinx.coroutines.runBlocking
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertNull
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import java.io.OutputStream
import java.io.PrintStream
import java.nio.file.Path

class DjangoFacetTypeKtUtilTest {
  /** The facet is built under read access and becomes the module's only when the model is committed on the UI thread. */
  @Test
  fun theDjangoFacetIsAddedToTheModuleWithTheGivenConfiguration(@TempDir folder: Path) {
    val project = Main.start(folder, PrintStream(OutputStream.nullOutputStream()))
    val module = ModuleManager.getInstance(project).modules[0]
    // Because the module starts with no facet, the later lookup proves that createDjangoFacet
    // added it.
    assertNull(DjangoFacet.getInstance(module))
    val configuration = DjangoFacetType.createDefaultConfiguration(project)
    configuration.settingsFilePath = "mysite/settings.py"

    // runBlocking waits until the suspending call returns, so the facet is in place when the
    // assertion reads it back.
    runBlocking { DjangoFacetTypeKtUtil.createDjangoFacet(module, configuration) }

    assertEquals("mysite/settings.py", DjangoFacet.getInstance(module)!!.configuration.settingsFilePath)
  }
}
