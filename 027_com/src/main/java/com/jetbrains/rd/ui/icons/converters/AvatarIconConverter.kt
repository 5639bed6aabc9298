/*
 * Converts avatar icons to protocol models and back. Each of the three presentation kinds maps to
 * its matching model kind, and the target size and arc ratio are carried across unchanged.
 * createIcon rebuilds a presentation from the model; if Path.of rejects a full-project path, the
 * error is logged and a fixed presentation with index 0 is used instead. createModel does the
 * reverse and writes paths with forward slashes. Any other presentation or model kind makes error
 * throw IllegalStateException, and neither direction reads its registry argument.
 */
package com.jetbrains.rd.ui.icons.converters

import com.intellij.ide.FixedProjectAvatarPresentation
import com.intellij.ide.FullProjectAvatarPresentation
import com.intellij.openapi.diagnostic.Logger
import com.intellij.util.ui.AvatarIcon
import com.intellij.util.ui.AvatarPalette
import com.intellij.util.ui.PaletteAvatarPresentation
import com.jetbrains.rd.ide.model.AvatarIconModel
import com.jetbrains.rd.ide.model.AvatarIconPresentationModel
import com.jetbrains.rd.ide.model.FixedProjectAvatarIconPresentationModel
import com.jetbrains.rd.ide.model.FullProjectAvatarIconPresentationModel
import com.jetbrains.rd.ide.model.IconModel
import com.jetbrains.rd.ide.model.PaletteAvatarIconPresentationModel
import com.jetbrains.rd.ui.icons.ProtocolIconConverter
import com.jetbrains.rd.ui.icons.ProtocolIconModelRegistry
import com.jetbrains.rd.ui.icons.ProtocolIconRegistry
import java.nio.file.InvalidPathException
import java.nio.file.Path
import javax.swing.Icon
import kotlin.io.path.invariantSeparatorsPathString

class AvatarIconConverter : ProtocolIconConverter<AvatarIcon, AvatarIconModel> {
  override fun createIcon(model: AvatarIconModel, registry: ProtocolIconRegistry): Icon {
    val presentation = when (val p = model.presentation) {
      is PaletteAvatarIconPresentationModel -> PaletteAvatarPresentation(p.gradientSeed, p.avatarName, AvatarPalette)
      is FullProjectAvatarIconPresentationModel -> {
        try {
          // Path.of throws InvalidPathException when the local file system cannot parse the string
          // it received.
          FullProjectAvatarPresentation(p.name, Path.of(p.path))
        } catch (e: InvalidPathException) {
          Logger.getInstance(AvatarIconConverter::class.java).warn(e)
          // This fallback keeps the name but loses the path, so converting back yields a fixed
          // model rather than a full one.
          FixedProjectAvatarPresentation(p.name, 0)
        }
      }
      is FixedProjectAvatarIconPresentationModel -> FixedProjectAvatarPresentation(p.name, p.fixedIndex)
      else -> error("unknown palette type $p")
    }
    return AvatarIcon(model.targetSize, model.arcRatio, presentation)
  }

  override fun createModel(icon: AvatarIcon, registry: ProtocolIconModelRegistry): IconModel {
    val model: AvatarIconPresentationModel = when (val p = icon.presentation) {
      is PaletteAvatarPresentation -> {
        // assertTrue logs an error instead of throwing, so conversion goes on. The palette itself
        // is never sent, and createIcon always rebuilds with AvatarPalette.
        Logger.getInstance(AvatarIconConverter::class.java).assertTrue(
          p.palette is AvatarPalette, "unknown palette type ${p.palette.javaClass.canonicalName}"
        )
        PaletteAvatarIconPresentationModel(p.gradientSeed, p.name)
      }
      is FullProjectAvatarPresentation -> FullProjectAvatarIconPresentationModel(p.name, p.path.invariantSeparatorsPathString)
      is FixedProjectAvatarPresentation -> FixedProjectAvatarIconPresentationModel(p.name, p.fixedIndex)
      else -> error("unknown presentation type ${p.javaClass.canonicalName}")
    }
    return AvatarIconModel(icon.targetSize, icon.arcRatio, model)
  }
}
