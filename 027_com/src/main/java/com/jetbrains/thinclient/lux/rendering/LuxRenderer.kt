/*
 * Replays drawing operations received from a remote model into an off-screen buffer, then paints
 * that buffer onto the panel. Batches from the model's drawOperations signal are held in a list
 * until a buffer exists; after that, each operation's state changes update one shared
 * LuxGraphicsState, which is pushed into a fresh Graphics2D before the operation's command is
 * drawn. Buffer recreation on resize is merged through a MergingUpdateQueue, and the queue is
 * flushed before every batch so pending recreations happen first. When the first buffer appears,
 * the held operations are replayed and a repaint is requested from the model. Registered listeners
 * are notified after buffer creation, after each operation and after each paint to screen.
 */
package com.jetbrains.thinclient.lux.rendering

import com.intellij.ide.ui.UISettings
import com.intellij.openapi.diagnostic.debug
import com.intellij.openapi.diagnostic.trace
import com.intellij.openapi.editor.impl.view.FontLayoutService
import com.intellij.openapi.rd.createNestedDisposable
import com.intellij.openapi.util.SystemInfo
import com.intellij.openapi.util.registry.Registry
import com.intellij.openapi.util.registry.RegistryValue
import com.intellij.openapi.util.registry.RegistryValueListener
import com.intellij.ui.icons.HiDPIImage
import com.intellij.util.ui.FontInfo
import com.intellij.util.ui.UIUtil
import com.intellij.util.ui.update.MergingUpdateQueue
import com.intellij.util.ui.update.Update
import com.jetbrains.rd.ide.model.LxAliasingStateChange
import com.jetbrains.rd.ide.model.LxBackgroundColorStateChange
import com.jetbrains.rd.ide.model.LxClearStateCommand
import com.jetbrains.rd.ide.model.LxClipStateChange
import com.jetbrains.rd.ide.model.LxColorPaint
import com.jetbrains.rd.ide.model.LxCompositeStateChange
import com.jetbrains.rd.ide.model.LxCopyAreaCommand
import com.jetbrains.rd.ide.model.LxDrawCommand
import com.jetbrains.rd.ide.model.LxDrawGlyphCommand
import com.jetbrains.rd.ide.model.LxDrawGlyphShapeCommand
import com.jetbrains.rd.ide.model.LxDrawGlyphTextCommand
import com.jetbrains.rd.ide.model.LxDrawImageCommand
import com.jetbrains.rd.ide.model.LxDrawOperation
import com.jetbrains.rd.ide.model.LxDrawShapeCommand
import com.jetbrains.rd.ide.model.LxDrawTextCommand
import com.jetbrains.rd.ide.model.LxFillShapeCommand
import com.jetbrains.rd.ide.model.LxFontStateChange
import com.jetbrains.rd.ide.model.LxGradientPaint
import com.jetbrains.rd.ide.model.LxGraphics
import com.jetbrains.rd.ide.model.LxImage
import com.jetbrains.rd.ide.model.LxLinearGradientPaint
import com.jetbrains.rd.ide.model.LxPaint
import com.jetbrains.rd.ide.model.LxPaintStateChange
import com.jetbrains.rd.ide.model.LxRadialGradientPaint
import com.jetbrains.rd.ide.model.LxStateChange
import com.jetbrains.rd.ide.model.LxStrokeStateChange
import com.jetbrains.rd.ide.model.LxTexturePaint
import com.jetbrains.rd.ide.model.LxTransformStateChange
import com.jetbrains.rd.platform.codeWithMe.lux.LuxTransform
import com.jetbrains.rd.platform.codeWithMe.lux.XorCompositeStub
import com.jetbrains.rd.platform.codeWithMe.lux.awt.LuxGraphicsState
import com.jetbrains.rd.platform.codeWithMe.lux.fractionalMetricsAwtHint
import com.jetbrains.rd.platform.codeWithMe.lux.fromLx
import com.jetbrains.rd.platform.codeWithMe.lux.fromLxDouble
import com.jetbrains.rd.platform.codeWithMe.lux.metricsAreSyncedFor
import com.jetbrains.rd.platform.codeWithMe.lux.toAwtHint
import com.jetbrains.rd.platform.colors.toColor
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.thinclient.lux.LuxClientService
import com.jetbrains.thinclient.lux.statistic.LuxRendererStatistics
import com.jetbrains.thinclient.lux.swing.LuxFrontendPanel
import com.jetbrains.thinclient.unattendedHost.ThinClientUnattendedHostControlHost
import java.awt.GraphicsConfiguration
import java.awt.GraphicsEnvironment
import java.awt.GradientPaint
import java.awt.Graphics2D
import java.awt.LinearGradientPaint
import java.awt.MultipleGradientPaint
import java.awt.RadialGradientPaint
import java.awt.RenderingHints
import java.awt.Stroke
import java.awt.TexturePaint
import java.awt.geom.Rectangle2D
import java.awt.image.BufferedImage
import javax.swing.SwingUtilities
import kotlin.math.abs

/**
 * Owns the buffer manager and the graphics state for one panel, and releases both when the
 * lifetime terminates.
 */
class LuxRenderer(
  val lifetime: Lifetime,
  val component: LuxFrontendPanel,
  model: LxGraphics,
) {
  companion object {

    private val luxService : LuxClientService
      get() = LuxClientService.getInstance()

    /**
     * On Windows, returns false whenever the default screen configuration reports non-accelerated
     * images; on other systems, or with acceleration, the registry flag decides.
     */
    private fun useVolatileBuffer(): Boolean {
      if (SystemInfo.isWindows) {
        val defaultGc: GraphicsConfiguration = GraphicsEnvironment.getLocalGraphicsEnvironment().defaultScreenDevice.defaultConfiguration
        val acceleratedGraphics = defaultGc.imageCapabilities.isAccelerated
        logger.debug { "Accelerated graphics enabled for default graphics configuration: $acceleratedGraphics" }
        if (!acceleratedGraphics) {
          return false
        }
      }

      return Registry.`is`("lux.volatile.buffer")
    }
  }

  /**
   * Chosen once, at construction, so later changes to the registry flag or to acceleration do not
   * switch the buffer type.
   */
  private val bufferManager = if (useVolatileBuffer()) { LuxVolatileImageBufferManager(component) } else { LuxBufferedImageBufferManager(component) }

  /**
   * Shared across all operations and batches, so a state change persists into later operations
   * until replaced or reset by LxClearStateCommand.
   */
  private val state = LuxGraphicsState()
  private val statistics = LuxRendererStatistics()
  /**
   * Holds operations that arrive before any buffer exists; doRecreateBitmap replays them once,
   * when the first buffer is created.
   */
  private val drawOperationsBuffer = mutableListOf<LxDrawOperation>()
  val listeners = mutableListOf<LuxRendererListener>()
  private val disposable = lifetime.createNestedDisposable("LuxRenderer")
  private val updateBitmapTimespan = Registry.get("lux.resizing.bitmap.timespan");
  /**
   * The merging window comes from the registry value and is updated by the listener in init when
   * that value changes.
   */
  private val updateBitmapQueue = MergingUpdateQueue(
        "LuxResizeEvents", updateBitmapTimespan.asInteger(), true,
        MergingUpdateQueue.ANY_COMPONENT, disposable
      )

  /**
   * Cleared by the first non-empty batch, even one that is only held in drawOperationsBuffer;
   * until then draw paints nothing.
   */
  private var noDrawCommandReceivedYet = true

  init {
    updateBitmapTimespan.addListener(object : RegistryValueListener {
      override fun afterValueChanged(value: RegistryValue) {
        updateBitmapQueue.setMergingTimeSpan(value.asInteger())
      }

    } , disposable)
    model.drawOperations.advise(lifetime) { new ->
      if (new.isEmpty()) return@advise

      noDrawCommandReceivedYet = false

      // With no buffer yet, nothing can be drawn, so the batch is kept for replay in
      // doRecreateBitmap.
      if (!bufferManager.hasBuffer()) {
        drawOperationsBuffer.addAll(new)
        return@advise
      }

      // With scheduled drawing, processing is deferred to the Swing event thread; otherwise it
      // runs on whatever thread delivers the signal.
      if (Registry.`is`("lux.scheduled.drawing")) {
        SwingUtilities.invokeLater {
          processDrawOperations(new)
        }
      }
      else {
        processDrawOperations(new)
      }
    }
    // Disposes the buffer and drops the cached images stored under this panel's id.
    lifetime.onTermination {
      bufferManager.dispose()
      luxService.imageCache.clear(component.getLuxId())
    }
  }

  /**
   * canEat lets a queued update absorb any other BitmapUpdate, so a burst of resize requests
   * within the merging window ends in a single recreation.
   */
  private inner class BitmapUpdate : Update(Object()) {
    override fun run() {
      doRecreateBitmap()
    }

    override fun canEat(update: Update): Boolean {
        return update is BitmapUpdate
    }
  }

  /**
   * The first buffer is created at once so held operations can be replayed; later recreations go
   * through the merging queue.
   */
  fun updateRenderer() {
    if (!bufferManager.hasBuffer()) {
      doRecreateBitmap()
    } else {
      queueRecreateBitmap()
    }
  }

  private fun queueRecreateBitmap() {
    // A timespan of 0 means no merging: the buffer is recreated synchronously.
    if (updateBitmapTimespan.asInteger() == 0) { // immediate
      doRecreateBitmap()
      return
    }
    updateBitmapQueue.queue(BitmapUpdate())
  }

  /**
   * Does nothing further when recreateBuffer reports failure. Held operations are replayed only on
   * the transition from no buffer to a buffer; a recreation of an existing buffer replays nothing.
   */
  private fun doRecreateBitmap() {
    val hadBuffer = bufferManager.hasBuffer()
    if (!bufferManager.recreateBuffer() ) {
      return
    }

    if (!hadBuffer && drawOperationsBuffer.isNotEmpty()) {
      processDrawOperations(drawOperationsBuffer)
      drawOperationsBuffer.clear()
    }

    listeners.forEach { it.afterBitmapBufferCreated() }

    component.model.requestRepaint.start(lifetime, Unit)
  }

  /**
   * Throws when no buffer exists, so callers must first check hasBuffer. Antialiasing is forced on
   * after the UI settings are applied, overriding whatever those settings chose for shapes.
   */
  private fun getGraphics(): Graphics2D {
    val graphics = bufferManager.createGraphics()
                      ?: throw IllegalStateException("Bitmap not created yet")
    UISettings.setupAntialiasing(graphics)
    graphics.setRenderingHint(
      RenderingHints.KEY_ANTIALIASING,
      RenderingHints.VALUE_ANTIALIAS_ON)
    return graphics
  }

  /**
   * Applies a batch in order on a single Graphics2D, notifies listeners after each operation, then
   * records statistics and repaints the panel once for the whole batch.
   */
  private fun processDrawOperations(ops: List<LxDrawOperation>) {
    logger.trace { "Processing ${ops.size} draw operations" }

    // apply queued bitmap recreations now instead of after each drawn batch
    updateBitmapQueue.flush()

    val graphics = getGraphics()
    try {
      for ((ind, op) in ops.withIndex()) {
        // A fresh Graphics2D carries no clip, so the first operation always sets it; afterwards
        // the clip is recomputed only when the clip or the transform changes, since the user-space
        // clip depends on both.
        var updateClip = ind == 0
        for (ch in op.stateChanges) {
          applyChange(state, ch)
          updateClip = updateClip || ch is LxClipStateChange || ch is LxTransformStateChange
        }
        applyToGraphics(state, graphics, updateClip)
        drawCommand(op.command, graphics)
        listeners.forEach { it.afterDrawOperationAppliedOnBuffer(op) }
      }
      statistics.gatherStatistics(ops)
      component.repaint()
    } finally {
      graphics.dispose()
    }
  }

  /**
   * Unknown commands are only logged and the batch continues, whereas an unknown state change in
   * applyChange throws.
   */
  private fun drawCommand(cmd: LxDrawCommand, graphics: Graphics2D) = when (cmd) {
    is LxDrawShapeCommand -> drawLxShape(cmd, graphics)
    is LxFillShapeCommand -> fillLxShape(cmd, graphics)
    is LxDrawImageCommand -> drawLxImage(cmd, graphics)
    is LxDrawTextCommand -> drawLxText(cmd, graphics)
    is LxDrawGlyphCommand -> drawLxGlyph(cmd, graphics)
    is LxCopyAreaCommand -> copyLxArea(cmd, graphics)
    is LxClearStateCommand -> state.clear()
    else -> logger.error("Unknown command " + cmd)
  }

  /**
   * The transform is set before the clip because setClip interprets its shape in the current user
   * space. userClip is held in device space and mapped back through the inverse transform; for
   * example, with a scale of 2, a device clip 0..100 becomes 0..50 in user space, covering the
   * same pixels.
   */
  private fun applyToGraphics(graphicsState: LuxGraphicsState, g: Graphics2D, updateClip: Boolean) {
    g.color = graphicsState.foregroundColor
    g.background = graphicsState.backgroundColor
    g.transform = graphicsState.transform

    if (updateClip) {
      g.clip = LuxTransform.transformShape(
        graphicsState.userClip,
        graphicsState.transform.createInverse()
      )
    }

    g.font = graphicsState.font

    g.setRenderingHint(
      RenderingHints.KEY_FRACTIONALMETRICS,
      fractionalMetricsAwtHint(graphicsState.fractionalMetrics)
    )

    g.setRenderingHint(
      RenderingHints.KEY_TEXT_ANTIALIASING,
      graphicsState.textAliasing.toAwtHint()
    )

    val composite = graphicsState.composite
    // An XorCompositeStub is not applied as a composite; it switches the graphics to XOR mode with
    // the stub's color.
    if (composite is XorCompositeStub) {
      g.setXORMode(composite.color)
    } else {
      g.composite = composite
    }

    g.stroke = graphicsState.stroke
    g.paint = graphicsState.paint
  }

  private fun drawLxShape(cmd: LxDrawShapeCommand, g: Graphics2D) {
    g.draw(cmd.shape.fromLx())
  }

  private fun fillLxShape(cmd: LxFillShapeCommand, g: Graphics2D) {
    g.fill(cmd.shape.fromLx())
  }

  /**
   * Shape glyphs are filled directly; text glyphs get a font with fallback for their characters
   * and are laid out right to left when isRtl is set, then drawn with their origin at x, y.
   */
  private fun drawLxGlyph(cmd: LxDrawGlyphCommand, g: Graphics2D) = when(cmd) {
    is LxDrawGlyphShapeCommand -> g.fill(cmd.shape.fromLx())
    is LxDrawGlyphTextCommand -> {
      val fontLayoutService = FontLayoutService.getInstance()
      val fontRenderContext = g.fontRenderContext
      val chars = cmd.text.toCharArray()
      val font = UIUtil.getFontWithFallbackIfNeeded(cmd.font.fromLx(), chars)
      val glyphVector = fontLayoutService.layoutGlyphVector(
        font,
        fontRenderContext,
        chars,
        0, chars.size, cmd.isRtl
      )
      g.drawGlyphVector(glyphVector, cmd.x.toFloat(), cmd.y.toFloat())
    }
  }

  private fun copyLxArea(cmd: LxCopyAreaCommand, g: Graphics2D) {
    with(cmd.source) {
      // copyArea takes its coordinates in the user space of the transform already set by
      // applyToGraphics.
      g.copyArea(x,y,width,height,cmd.dx,cmd.dy)
    }
  }

  /**
   * The system property selects the mode: "true" stretches text both ways to the host's bounds,
   * "shrink" (the default) only scales down, and any other value draws text unadjusted.
   * adjustTextTransform is first called with stretching enabled purely to test whether the
   * measured size is outside tolerance.
   */
  private fun drawLxText(cmd: LxDrawTextCommand, g: Graphics2D)
  {
    withFontFallback(g, cmd.text) {
      val sys = System.getProperty("lux.fonts.transform.bounds", "shrink")

      val doAdjust = when (sys) {
        "true" -> true // always fix the text size
        "shrink" -> false // only shrink mis-sized fonts, don't enlarge smaller
        else -> null // don't fix this font
      }

      val targetArea = Rectangle2D.Float(cmd.x.toFloat(), cmd.y.toFloat(), cmd.width.toFloat(), cmd.height.toFloat())
      if (doAdjust == null || adjustTextTransform(g, cmd.text, targetArea, true) == null) {
        g.drawString(cmd.text, cmd.x.toFloat(), cmd.y.toFloat())
      } else {
        // Reports the mis-sized text to the unattended-host session, if one is active.
        ThinClientUnattendedHostControlHost.getInstance().session.value?.onMisSizedTextRendering(g)

        // Only the first character decides whether metrics are expected to differ; monospaced text
        // in that case is split into cells instead of being scaled as a whole.
        if (incorrectMetricsExpected(cmd.text) && FontInfo.isMonospaced(g.font)) {
          // draw every character in its own equal-width cell to keep a consistent grid
          drawMonospacedTextWithTransform(g, cmd.text, targetArea)
        } else {
          drawTextWithTransform(g, cmd.text, targetArea, doAdjust)
        }
      }
    }
  }

  private fun incorrectMetricsExpected(text: String) = !metricsAreSyncedFor(text[0])

  /**
   * canDisplayUpTo returns -1 when every character is displayable; otherwise the font is swapped
   * for a fallback while drawing and restored afterwards.
   */
  private fun withFontFallback(graphics: Graphics2D, text: String, drawCommand: () -> Unit) {
    val font = graphics.font
    if (font.canDisplayUpTo(text) == -1) {
      drawCommand()
    } else {
      val fallbackFont = UIUtil.getFontWithFallback(font)
      graphics.font = fallbackFont
      drawCommand()
      graphics.font = font
    }
  }

  /**
   * Each character gets an equal share of the target width and is stretched into it; for text
   * "abc" in a width of 30, the cells start at x, x+10 and x+20, each 10 wide.
   */
  private fun drawMonospacedTextWithTransform(g: Graphics2D, text: String, targetArea: Rectangle2D) {
    var tx = targetArea.x
    val charWidth = targetArea.width / text.length
    for (c in text) {
      val mta = Rectangle2D.Double(tx, targetArea.y, charWidth.toDouble(), targetArea.height)
      drawTextWithTransform(g, c.toString(), mta, true)
      tx += charWidth
    }
  }

  /**
   * Scaling is done on a copy so the shared graphics keeps its transform; after translating to the
   * target origin, the string is drawn at 0, 0, so targetArea.y is the baseline. A null scale
   * falls back to an unscaled draw at the same point.
   */
  private fun drawTextWithTransform(g: Graphics2D, text: String, targetArea: Rectangle2D, shouldStretch: Boolean) {
    adjustTextTransform(g, text, targetArea, shouldStretch)?.let { (sx, sy) ->

      logger.debug { "drawTextWithTransform($text), font=${g.font}" }

      val gg = g.create() as Graphics2D
      gg.translate(targetArea.x, targetArea.y)
      gg.scale(sx, sy)
      gg.drawString(text, 0, 0)
      gg.dispose()
    } ?: g.drawString(text, targetArea.x.toFloat(), targetArea.y.toFloat())
  }

  /**
   * Returns x and y scale factors when the measured bounds differ from the target by more than 0.3
   * in width or 0.1 in height, and null otherwise. For example, measured 50x12 against a target of
   * 40x12 gives 0.8 and 1.0 in both modes; measured 30x12 against 40x12 gives 1.33 and 1.0 when
   * stretching, but null without stretching, since no delta is positive.
   */
  private fun adjustTextTransform(g: Graphics2D, text: String, targetArea: Rectangle2D, shouldStretch: Boolean): Pair<Double, Double>? {
    val fm = g.fontMetrics
    val bounds = fm.getStringBounds(text, g)
    val cw = bounds.width
    val ch = bounds.height

    val thresW = targetArea.width
    val thresH = targetArea.height

    val minWDelta = 0.3
    val minHDelta = 0.1

    val wDelta = (cw - thresW)
    val hDelta = (ch - thresH)
    // if width or height is different from threshold more than delta allows
    if (abs(wDelta) > minWDelta || abs(hDelta) > minHDelta) {
      // Negative width or non-positive height cannot yield a scale, so the text is drawn unscaled.
      if (cw < 0 || ch <= 0) {
        logger.error("Invalid text bounds [$cw, $ch] for $text(font '${fm.font}', ${fm.fontRenderContext.transform})")
        return null
      }
      if (cw == .0) {
        logger.debug { "Zero width for $text" }
        return null
      }
      // Optional diagnostic, enabled by a system property, that logs the host and client sizes of
      // each adjusted string.
      if (System.getProperty("lux.fonts.transform.bounds.report", "false").toBoolean()) {
        val font = state.font
        logger.warn("Adjusting transform: '$text' for ${font?.name}, delta [$wDelta, $hDelta], host [$thresW, $thresH], client [$cw, $ch]")
      }

      if (shouldStretch) {
        val sx = thresW / cw
        val sy = thresH / ch
        return sx to sy;
      } else if (wDelta > 0 || hDelta > 0) {
        // limit the scale so that text is never magnified
        val sx = (thresW / cw).coerceAtMost(1.0);
        val sy = (thresH / ch).coerceAtMost(1.0);
        return sx to sy;
      }
    }
    return null
  }

  /**
   * An image missing from the cache is skipped silently. The command's transform is applied on a
   * copy, so later operations are not affected.
   */
  private fun drawLxImage(cmd: LxDrawImageCommand, g: Graphics2D) {
    val image = cmd.image.fromLx() ?: return
    val gg = g.create() as Graphics2D
    gg.transform(cmd.transform.fromLx())
    UIUtil.drawImage(gg, image, cmd.dst.fromLx(), null, null)
    gg.dispose()
  }

  /**
   * Images are looked up under this panel's id, the same key cleared on lifetime termination.
   */
  private fun LxImage.fromLx() =
          luxService.imageCache.getCachedImage(component.getLuxId(), this)

  /**
   * Until a non-empty batch has arrived, the buffer is not painted and listeners are not notified.
   */
  fun draw(g: Graphics2D) {
    if (noDrawCommandReceivedYet) {

      return
    }

    bufferManager.draw(g)
    listeners.forEach { it.afterBitmapBufferDrawn(g) }
  }

  /**
   * The transform is updated in place on the state's existing object rather than replaced. A null
   * clip shape clears the user clip. An unknown change throws, aborting the rest of the batch.
   */
  private fun applyChange(graphicsState: LuxGraphicsState, change: LxStateChange) = when (change) {
    is LxTransformStateChange -> {
      graphicsState.transform.setTransform(change.transform.fromLx())
    }
    is LxClipStateChange -> {
      graphicsState.userClip = change.shape?.fromLx()
    }
    is LxBackgroundColorStateChange -> {
      graphicsState.backgroundColor = change.color.toColor()
    }
    is LxPaintStateChange -> {
      graphicsState.paint = change.paint.fromLx()
    }
    is LxStrokeStateChange -> {
      graphicsState.stroke = change.strokeShape.fromLx() as Stroke
    }
    is LxCompositeStateChange -> {
      graphicsState.composite = change.fromLx()
    }
    is LxFontStateChange -> {
      graphicsState.font = change.font.fromLx()
    }
    is LxAliasingStateChange -> {
      graphicsState.fractionalMetrics = change.fractionalMetrics
      graphicsState.textAliasing = change.textAliasing
    }
    else -> throw IllegalStateException("Unknown LxDrawState: $change")
  }

  /**
   * cycleMode and colorSpace are ordinals into the AWT enum entries, so a value outside their
   * range throws an index error.
   */
  private fun LxPaint.fromLx() = when (this) {
    is LxColorPaint -> this.color.toColor()
    is LxGradientPaint -> GradientPaint(
            this.point1.fromLxDouble(),
            this.color1.toColor(),
            this.point2.fromLxDouble(),
            this.color2.toColor(),
            this.isCyclic
    )

    is LxRadialGradientPaint -> {
      val center = this.centerPoint.fromLxDouble()
      val radius = this.radius
      val focus = this.focusPoint.fromLxDouble()
      val fractions = this.fractions
      val colors = this.colors.map { it.toColor() }.toTypedArray()
      val cycleMethod = MultipleGradientPaint.CycleMethod.entries[this.cycleMode]
      val colorSpace = MultipleGradientPaint.ColorSpaceType.entries[this.colorSpace]
      val transform = this.transform.fromLx()
      RadialGradientPaint(center, radius, focus, fractions, colors, cycleMethod, colorSpace, transform)
    }

    is LxLinearGradientPaint -> {
      val start = this.startPoint.fromLxDouble()
      val end = this.endPoint.fromLxDouble()
      val fractions = this.fractions
      val colors = this.colors.map { it.toColor() }.toTypedArray()
      val cycleMethod = MultipleGradientPaint.CycleMethod.entries[this.cycleMode]
      val colorSpace = MultipleGradientPaint.ColorSpaceType.entries[this.colorSpace]
      val transform = this.transform.fromLx()
      LinearGradientPaint(start, end, fractions, colors, cycleMethod, colorSpace, transform)
    }

    is LxTexturePaint -> {
      val cachedImage = this.image.fromLx()
      // When the cached image is a HiDPIImage wrapping a BufferedImage, that inner image becomes
      // the texture; otherwise the cached image is used as is.
      val textureImage = (cachedImage as? HiDPIImage)?.delegate as? BufferedImage ?: cachedImage
      TexturePaint(textureImage, Rectangle2D.Double(this.anchor.x, this.anchor.y, this.anchor.width, this.anchor.height))
    }

    else -> throw IllegalStateException("Unknown LxPaint: $this")
  }

  /**
   * Reports the size of the current buffer as computed by the buffer manager.
   */
  fun getBitmapSizeInBytes() : Long = bufferManager.getBufferSizeInBytes()
}
