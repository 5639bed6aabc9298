/*
 * Converts between Swing icons and protocol icon models in both directions by testing the runtime
 * type of the input and handing it to a converter for that kind of icon. createIcon turns a
 * received model into an icon, and createModel turns an icon into a model. Both pass their
 * registry on to the chosen converter. A new converter object is built on every call, so nothing
 * is shared or cached between calls. Input of any unlisted type yields null rather than an error.
 */
package com.jetbrains.rd.ui.icons.converters

import com.intellij.codeHighlighting.HighlightDisplayLevelColoredIcon
import com.intellij.ide.ProjectFileIcon
import com.intellij.ide.bookmark.BookmarkIcon
import com.intellij.openapi.util.DummyIcon
import com.intellij.ui.AnimatedIcon
import com.intellij.ui.BadgeIcon
import com.intellij.ui.DeferredIcon
import com.intellij.ui.IconManager
import com.intellij.ui.LayeredIcon
import com.intellij.ui.OffsetIcon
import com.intellij.ui.RetrievableIcon
import com.intellij.ui.SizedIcon
import com.intellij.ui.icons.IconWithAutoOverlay
import com.intellij.ui.icons.IndicatorIcon
import com.intellij.ui.icons.RowIcon
import com.intellij.ui.icons.TextIcon
import com.intellij.util.CropIcon
import com.intellij.util.ui.AvatarIcon
import com.intellij.util.ui.CheckboxIcon
import com.intellij.util.ui.ColorIcon
import com.intellij.util.ui.EmptyIcon
import com.intellij.util.ui.JBHiDpiScalableIcon
import com.jetbrains.rd.ide.model.AnimatedProgressIconModel
import com.jetbrains.rd.ide.model.AvatarIconModel
import com.jetbrains.rd.ide.model.BadgeIconModel
import com.jetbrains.rd.ide.model.BookmarkIconModel
import com.jetbrains.rd.ide.model.CheckboxColorIconModel
import com.jetbrains.rd.ide.model.ColorIconModel
import com.jetbrains.rd.ide.model.ColorizedIconModel
import com.jetbrains.rd.ide.model.CompositionIconModel
import com.jetbrains.rd.ide.model.CropIconModel
import com.jetbrains.rd.ide.model.EmptyIconModel
import com.jetbrains.rd.ide.model.HiDpiScaledIconModel
import com.jetbrains.rd.ide.model.IconModel
import com.jetbrains.rd.ide.model.IconWithOverlayModel
import com.jetbrains.rd.ide.model.IdeaIconModel
import com.jetbrains.rd.ide.model.IndicatorIconModel
import com.jetbrains.rd.ide.model.OffsetIconModel
import com.jetbrains.rd.ide.model.ProjectFileIconModel
import com.jetbrains.rd.ide.model.RotatedIconModel
import com.jetbrains.rd.ide.model.RowIconModel
import com.jetbrains.rd.ide.model.SizedIconModel
import com.jetbrains.rd.ide.model.TextBadgeIconModel
import com.jetbrains.rd.ide.model.TextIconModel
import com.jetbrains.rd.ui.icons.ProtocolIconConverter
import com.jetbrains.rd.ui.icons.ProtocolIconModelRegistry
import com.jetbrains.rd.ui.icons.ProtocolIconRegistry

import javax.swing.Icon
import javax.swing.ImageIcon

/**
 * Has no fields, so any instance behaves the same. Icon is the UI side of the conversion and
 * IconModel is the protocol side.
 */
class RdUiCompositeIconConverter : ProtocolIconConverter<Icon, IconModel> {
    /**
     * Returns null when no branch matches the model type, or when the chosen converter itself
     * returns null.
     */
    override fun createIcon(model: IconModel, registry: ProtocolIconRegistry): Icon? {
        // Branches are tested top to bottom and the first match wins, so a model type that also
        // matches an earlier branch is handled there. AnimatedProgressIconModel returns the shared
        // AnimatedIcon.Default.INSTANCE, so every such model maps to the same icon object.
        // IdeaIconModel loads its icon by iconUrl through IconManager, using this class's class
        // loader.
        return when (model) {
            is CompositionIconModel -> CompositionIconConverter().createIcon(model, registry)
            is RowIconModel -> RowIconConverter().createIcon(model, registry)
            is IconWithOverlayModel -> IconWithOverlayConverter().createIcon(model, registry)
            is RotatedIconModel -> RotatedIconConverter().createIcon(model, registry)
            is ColorIconModel -> ColorIconConverter().createIcon(model, registry)
            is CheckboxColorIconModel -> CheckboxColorIconConverter().createIcon(model, registry)
            is ColorizedIconModel -> ColorizedIconConverter().createIcon(model, registry)
            is IndicatorIconModel -> IndicatorIconConverter().createIcon(model, registry)
            is BookmarkIconModel -> BookmarkIconConverter().createIcon(model, registry)
            is TextIconModel -> TextIconConverter().createIcon(model, registry)
            is TextBadgeIconModel -> TextBadgeIconConverter().createIcon(model, registry)
            is EmptyIconModel -> EmptyIconConverter().createIcon(model, registry)
            is OffsetIconModel -> OffsetIconConverter().createIcon(model, registry)
            is CropIconModel -> CropIconConverter().createIcon(model, registry)
            is HiDpiScaledIconModel -> HiDpiScaledIconConverter().createIcon(model, registry)
            is BadgeIconModel -> BadgeIconConverter().createIcon(model, registry)
            is AvatarIconModel -> AvatarIconConverter().createIcon(model, registry)
            is ProjectFileIconModel -> ProjectFileIconConverter().createIcon(model, registry)
            is AnimatedProgressIconModel -> AnimatedIcon.Default.INSTANCE
            is SizedIconModel -> SizedIconConverter().createIcon(model, registry)
            is IdeaIconModel -> IconManager.getInstance().getIcon(model.iconUrl, javaClass.classLoader)
            else -> null
        }
    }

    /**
     * DeferredIcon, RetrievableIcon and AnimatedIcon.Default only have converters on this side.
     * Their models come back through other branches of createIcon, for example
     * AnimatedProgressIconModel, rather than producing the same icon classes.
     */
    override fun createModel(icon: Icon, registry: ProtocolIconModelRegistry): IconModel? {
        // Order matters because Swing icon classes can match several branches.
        // CheckboxIcon.WithColor is tested before ColorIcon, and RowIcon and IconWithAutoOverlay
        // before LayeredIcon, so the more specific converter gets any icon that matches both.
        // RetrievableIcon comes last and only catches icons no earlier branch took. The imported
        // TextIcon goes to TextIconConverter, while the fully qualified com.intellij.ui.TextIcon
        // goes to TextBadgeIconConverter. JBHiDpiScalableIcon and plain ImageIcon share one
        // converter. A DummyIcon becomes an IdeaIconModel holding its toString() text, which
        // createIcon later passes to IconManager as the icon URL.
        return when (icon) {
            is CheckboxIcon.WithColor -> CheckboxColorIconConverter().createModel(icon, registry)
            is ColorIcon -> ColorIconConverter().createModel(icon, registry)
            is HighlightDisplayLevelColoredIcon -> ColorizedIconConverter().createModel(icon, registry)
            is RowIcon -> RowIconConverter().createModel(icon, registry)
            is IconWithAutoOverlay -> IconWithOverlayConverter().createModel(icon, registry)
            is LayeredIcon -> CompositionIconConverter().createModel(icon, registry)
            is DeferredIcon -> DeferredIconConverter().createModel(icon, registry)
            is BookmarkIcon -> BookmarkIconConverter().createModel(icon, registry)
            is IndicatorIcon -> IndicatorIconConverter().createModel(icon, registry)
            is TextIcon -> TextIconConverter().createModel(icon, registry)
            is com.intellij.ui.TextIcon -> TextBadgeIconConverter().createModel(icon, registry)
            is EmptyIcon -> EmptyIconConverter().createModel(icon, registry)
            is OffsetIcon -> OffsetIconConverter().createModel(icon, registry)
            is JBHiDpiScalableIcon, is ImageIcon -> HiDpiScaledIconConverter().createModel(icon, registry)
            is CropIcon -> CropIconConverter().createModel(icon, registry)
            is BadgeIcon -> BadgeIconConverter().createModel(icon, registry)
            is AvatarIcon -> AvatarIconConverter().createModel(icon, registry)
            is ProjectFileIcon -> ProjectFileIconConverter().createModel(icon, registry)
            is AnimatedIcon.Default -> ProgressIconConverter().createModel(icon, registry)
            is DummyIcon -> IdeaIconModel(icon.toString())
            is SizedIcon -> SizedIconConverter().createModel(icon, registry)
            is RetrievableIcon -> RetrievableIconConverter().createModel(icon, registry)
            else -> null
        }
    }
}
