/*
 * Supplies icon images for an icon model id, first from an optional local loader and otherwise
 * from image sources held in a shared atomic reference that may still be empty. When the local
 * loader returns nothing, the sources' original path is split into base and extension and turned
 * into candidate descriptors for theme, stroke, scale and size. The first descriptor whose
 * transformed path matches a source with a body is decoded as SVG or raster. When there are no
 * sources or no match, a placeholder is drawn, and other failures are logged and yield null.
 */
package com.jetbrains.rd.ui.icons.converters

import com.intellij.icons.AllIcons
import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.diagnostic.debug
import com.intellij.openapi.diagnostic.logger
import com.intellij.ui.icons.EmptyImageDataLoaderDescriptor
import com.intellij.ui.icons.IconTransform
import com.intellij.ui.icons.ImageDataLoader
import com.intellij.ui.icons.ImageWithShape
import com.intellij.ui.icons.LoadIconParameters
import com.intellij.ui.icons.convertImage
import com.intellij.ui.icons.createImageDescriptorTransformListWithSizeSpecialization
import com.intellij.ui.icons.loadRasterImage
import com.intellij.ui.paint.PaintUtil
import com.intellij.ui.scale.DerivedScaleType
import com.intellij.ui.scale.ScaleContext
import com.intellij.ui.svg.SvgCacheClassifier
import com.intellij.ui.svg.loadSvgMaybeWithShape
import com.intellij.util.IconUtil
import com.intellij.util.ui.ImageUtil
import com.jetbrains.rd.ide.model.IconSource
import com.jetbrains.rd.ide.model.ImageIconModelId
import com.jetbrains.rd.ide.model.ImageIconSources
import java.awt.Image
import java.awt.image.BufferedImage
import java.io.IOException
import java.net.URL
import java.util.concurrent.CancellationException
import java.util.concurrent.atomic.AtomicReference
import javax.swing.Icon

/**
 * The atomic reference is shared with every copy made by patch, so sources stored into it later
 * are seen by all of them.
 */
class ProtocolImageDataLoader(
    private val id: ImageIconModelId,
    val imageSources: AtomicReference<ImageIconSources?>,
    private val localLoader: ImageDataLoader?,
    private val width: Int,
    private val height: Int,
    private val imageFlags: Int,
) : ImageDataLoader {
    override val url: URL? = localLoader?.url

    /**
     * Set on the first call that reaches createImage, even when no sources exist yet and a
     * placeholder or null comes back.
     */
    var wasRequested: Boolean = false
        private set

    /**
     * Returns 0 while the shared reference is empty and 1 once sources are stored in it.
     */
    fun getModificationCount(): Int = if (imageSources.get() == null) 0 else 1

    override fun loadImage(parameters: LoadIconParameters, scaleContext: ScaleContext): ImageWithShape<Image>? {
        // A non-null image from the local loader wins, and any remote sources are then ignored
        // apart from a debug note.
        val defaultIcon = localLoader?.loadImage(parameters, scaleContext)
        if (defaultIcon != null) {
            if (imageSources.get() != null) LOG.debug { "Icon sources were not needed for $id" }
            return defaultIcon
        }

        return createImage(scaleContext, parameters)
    }

    override val path: String
        get() = localLoader?.path ?: id.path

    override val coords: Pair<String, ClassLoader>?
        get() = localLoader?.coords

    /**
     * Yields null when there is no local loader or its patch returns null, so a transform cannot
     * be applied to remote-only icons.
     */
    override fun patch(transform: IconTransform): ImageDataLoader? =
        localLoader
            ?.patch(transform)
            ?.let { ProtocolImageDataLoader(id, imageSources, it, width, height, imageFlags) }

    override fun isMyClassLoader(classLoader: ClassLoader): Boolean =
        localLoader?.isMyClassLoader(classLoader) ?: false

    override fun serializeToByteArray(): EmptyImageDataLoaderDescriptor = EmptyImageDataLoaderDescriptor

    private fun createImage(ctx: ScaleContext, parameters: LoadIconParameters): ImageWithShape<Image>? {
        return runCatching {
            wasRequested = true
            // With no sources yet, a placeholder is drawn instead of trying descriptors.
            val sources = imageSources.get() ?: return@runCatching createFallbackImage(ctx)

            val originalPath = sources.originalPath
            val lastDotIndex = originalPath.lastIndexOf('.')
            // For example, "icons/run.png" splits into base "icons/run" and extension "png", while
            // "icons/run" keeps itself as the base and gets "svg".
            val rawPathWithoutExt = if (lastDotIndex == -1) originalPath else originalPath.substring(0, lastDotIndex)
            // paths without an extension are treated as svg
            val ext = if (lastDotIndex == -1) "svg" else originalPath.substring(lastDotIndex + 1)

            var img: ImageWithShape<Image>? = null
            // the first descriptor with a matching source that loads successfully wins
            for (descriptor in createImageDescriptorTransformListWithSizeSpecialization(originalPath, parameters.isDark, parameters.isStroke, ctx, width, height)) {
                try {
                    val rawTransformPath = descriptor.pathTransform.invoke(rawPathWithoutExt, ext)
                    // Sources are matched only by exact equality with the transformed path; a
                    // missing source or a null body moves on to the next descriptor.
                    val imageSource = sources.sources.find { it.path == rawTransformPath } ?: continue
                    val body = imageSource.body ?: continue
                    val rawImg = body.inputStream().use {
                        if (descriptor.isSvg) {
                            val compoundCacheKey = SvgCacheClassifier(
                                descriptor.scale,
                                parameters.isDark,
                                parameters.isStroke
                            )
                            loadSvgMaybeWithShape(
                                imageSource.path,
                                it,
                                descriptor.scale,
                                compoundCacheKey,
                                parameters.colorPatcher,
                                imageFlags and 0x20 != 0
                            )
                        }
                        else {
                            ImageWithShape(loadRasterImage(it), null)
                        }
                    }
                    // Raster images are flagged to convertImage by !descriptor.isSvg; the shape
                    // from the SVG loader, or null for raster, is carried through unchanged.
                    img = ImageWithShape(
                        convertImage(rawImg.image, parameters.filters, ctx, !descriptor.isSvg, descriptor.scale),
                        rawImg.shape
                    )
                    break
                }
                catch (_: IOException) {
                }
            }

            if (img == null) {
                LOG.warn("Unable to create an image for icon $originalPath")
                img = createFallbackImage(ctx)
            }

            return@runCatching img
        }
            .onFailure {
                // Cancellation is rethrown so callers can stop the load; every other exception is
                // logged as an error and getOrNull turns it into a null image.
                if (it is CancellationException) {
                    throw it
                }
                LOG.error("Path ${id.path}. Exception $it")
            }
            .getOrNull()
    }

    /**
     * Combines the local loader's flags, or 0 without one, with this loader's own flags by bitwise
     * OR.
     */
    override val flags: Int
        get() = (localLoader?.flags ?: 0) or imageFlags

    override fun toString(): String {
        val path = id.path
        val flags = flags
        val sources = imageSources.get()?.sources ?: emptyList<IconSource>()
        val imageSources = sources.map { it.path }
        return "ProtocolImageDataLoader(originalPath='$path', flags=$flags, sources=$imageSources, localLoader=$localLoader)"
    }

    private fun createFallbackImage(ctx: ScaleContext): ImageWithShape<java.awt.Image>? {
        // A non-positive width or height gives no placeholder at all.
        if (width <= 0 || height <= 0) {
            return null
        }

        val pixScale = ctx.getScale(DerivedScaleType.PIX_SCALE).toFloat()
        val usrScale = ctx.getScale(DerivedScaleType.EFF_USR_SCALE).toFloat()

        val image: BufferedImage =
            ImageUtil.createImage(ctx, width.toDouble() * usrScale, height.toDouble() * usrScale, BufferedImage.TYPE_INT_ARGB, PaintUtil.RoundingMode.ROUND)
        @Suppress("DEPRECATION")
        val icon: Icon = AllIcons.Toolbar.Unknown
        // The scale factor maps the stock icon onto the target width; for example, width 16 at
        // user scale 2 with a 16-pixel icon gives 2.0.
        val scale = (width * usrScale) / icon.iconWidth
        val scaledDelegate = IconUtil.scale(icon, null, scale)

        scaledDelegate.paintIcon(null, image.graphics, 0, 0)

        // The drawn image gets no filters, is not flagged as raster, and is converted at the pixel
        // scale taken from the context.
        return ImageWithShape(convertImage(image, emptyList(), ctx, false, pixScale), null)
    }

    companion object {
        private val LOG: Logger = logger<ProtocolImageDataLoader>()
    }
}
