package com.jetbrains.kmermaid

import com.jetbrains.kmermaid.merman.MermanFontOptions
import com.jetbrains.kmermaid.merman.MermanRenderer
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.assertThrows

class MermanRendererTest {
  /** Without the native merman library, creating a renderer reports a native load failure of the merman backend, each time it is tried. */
  @Test
  fun missingNativeLibraryIsANativeLoadFailure() {
    repeat(2) {
      val failure = assertThrows<MermaidRenderException> { MermanRenderer.create() }
      assertEquals(MermaidErrorKind.NATIVE_LOAD_FAILED, failure.kind)
      assertEquals("merman", failure.backendId)
    }
    val failure = assertThrows<MermaidRenderException> {
      MermanRenderer.create(MermanFontOptions.builder().defaultFontFamily("Inter").build())
    }
    assertEquals(MermaidErrorKind.NATIVE_LOAD_FAILED, failure.kind)
  }
}
