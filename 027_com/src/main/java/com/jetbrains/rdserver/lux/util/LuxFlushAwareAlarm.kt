/*
 * Watches a bound adapter for draw operations that have been collected but not flushed for longer
 * than the configured interval. When that happens it logs the Swing painting setup, may repair
 * that setup through reflection, and may force a flush. notifyFlush resets the timer. inspect
 * reschedules itself on the alarm until disposal, and the first run waits for the first-flush
 * delay. All settings are read once from system properties.
 */
package com.jetbrains.rdserver.lux.util

import com.intellij.openapi.application.ModalityState
import com.intellij.openapi.diagnostic.Logger
import com.intellij.util.Alarm
import com.jetbrains.rd.platform.codeWithMe.lux.util.getFieldValue
import com.jetbrains.rd.platform.codeWithMe.lux.util.setField
import com.jetbrains.rdserver.lux.adapter.LuxComponentAdapter
import com.sun.java.swing.SwingUtilities3
import java.time.Instant
import javax.swing.RepaintManager
import javax.swing.RootPaneContainer

internal class LuxFlushAwareAlarm(
  private val adapter: LuxComponentAdapter,
) : Alarm(adapter.disposable) {
  /**
   * Starts at construction time, so an inspection before any notifyFlush call measures from when
   * the alarm was created.
   */
  private var lastFlushTime: Instant = Instant.now()

  init {
    if (flushAwareEnabled) {
      schedule(flushAwareFirstFlushDelayMs)
    }
  }

  fun notifyFlush() {
    lastFlushTime = Instant.now()
  }

  private fun inspect() {
    val now = Instant.now()
    // Example: last flush 250 ms ago with the default 100 ms interval gives 250 > 100, so pending
    // commands trigger the diagnostics below.
    val msFromLastFlush = now.toEpochMilli() - lastFlushTime.toEpochMilli()
    val commands = adapter.drawOperationsCollected()
    if (adapter.isBound &&
      commands > 0 &&
      msFromLastFlush > flushAwareIntervalMs
    ) {
      val window = adapter.window
      val rootPane = (window as RootPaneContainer).rootPane
      val repaintManager = RepaintManager.currentManager(window)
      // Read by reflection; the !! throws if the field holds null.
      val paintManager = repaintManager.getFieldValue("paintManager")!!
      // Keeps only the simple class name, e.g. "javax.swing.BufferStrategyPaintManager" becomes
      // "BufferStrategyPaintManager", which the recovery check compares against.
      val paintManagerClassName = paintManager.javaClass.name.split(".").last()
      val bufferStrategy = window.bufferStrategy
      val vsync = SwingUtilities3.isVsyncRequested(window)
      // Null when the window has no root pane, so the recovery step below skips the
      // double-buffering fix in that case.
      val useTrueBuffering = rootPane?.getFieldValue("useTrueDoubleBuffering") as Boolean?

      if (flushAwareInformEnabled) {
        logger.warn(
          """
        No flush commands for ${msFromLastFlush} ms. $commands commands stuck. ${
            if (flushAwareForceFlush) {
              "Force flush."
            } else {
              ""
            }
          }
        To disable this message set system property $FLUSH_AWARE_INFORM_KEY to false.
        To change force flush interval set system property $FLUSH_AWARE_INTERVAL_KEY to desired value in ms.
        Possible reasons: disabled double buffering, disabled VSync for host window, disabled true double buffering for root pane or just slow rendering.
        PaintManager=$paintManagerClassName
        BufferStrategy=$bufferStrategy
        VSync: $vsync
        True double buffering for rootPane: $useTrueBuffering
        """.trimIndent(),
        )
      }

      if (flushAwareAutoRecovery) {
        logger.info("Trying to fix...")

        logger.info("Checking paint manager...")
        if (paintManagerClassName != "BufferStrategyPaintManager") {
          logger.info("Wrong paint manager. Setting it to BufferStrategyPaintManager")
          // The constructor is obtained reflectively and made accessible so it can be invoked even
          // if it is not public.
          val paintManagerClass = Class.forName("javax.swing.BufferStrategyPaintManager")
          val strategyConstructor = paintManagerClass.getDeclaredConstructor()
          strategyConstructor.isAccessible = true
          val strategy = strategyConstructor.newInstance()
          repaintManager.setField("paintManager", strategy)
        }

        logger.info("Checking buffer strategy...")
        if (bufferStrategy == null) {
          logger.info("Buffer strategy is null. Creating new one.")
          // Requests a two-buffer strategy for the window.
          window.createBufferStrategy(2)
        }

        logger.info("Checking VSync...")
        if (!vsync) {
          logger.info("VSync is disabled. Enabling it.")
          SwingUtilities3.setVsyncRequested(window, true)
        }

        logger.info("Checking true double buffering...")
        // Compared with false rather than negated, so a null value (no root pane) leaves the field
        // untouched.
        if (useTrueBuffering == false) {
          logger.info("True double buffering is disabled. Enabling it.")
          rootPane.setField("useTrueDoubleBuffering", true)
        }
      }

      // Runs whether or not recovery was attempted, pushing the stuck commands out on this tick.
      if (flushAwareForceFlush) {
        adapter.flush()
      }
    }
    // Each inspection schedules the next one, so the checks repeat every interval until the alarm
    // is disposed.
    if (!isDisposed) {
      schedule(flushAwareIntervalMs)
    }
  }

  private fun schedule(delayMillis: Int) {
    // ModalityState.any() lets inspections run while modal dialogs are open.
    addRequest({ inspect() }, delayMillis, ModalityState.any())
  }

  companion object {
    private const val FLUSH_AWARE_ENABLED_KEY = "lux.flushAware.enabled"
    private const val FLUSH_AWARE_INFORM_KEY = "lux.flushAware.informEnabled"
    private const val FLUSH_AWARE_INTERVAL_KEY = "lux.flushAware.intervalMs"
    private const val FLUSH_AWARE_FIRST_FLUSH_DELAY_KEY = "lux.flushAware.firstFlushDelayMs"
    private const val FLUSH_AWARE_FORCE_FLUSH_KEY = "lux.flushAware.forceFlush"
    private const val FLUSH_AWARE_AUTO_RECOVERY = "lux.flushAware.autoRecovery"

    /**
     * Defaults are enabled, informing, 100 ms interval, 2000 ms first delay, force flush and auto
     * recovery. A missing or non-numeric interval falls back to its default, and toBoolean yields
     * false for any text other than "true" ignoring case.
     */
    private val flushAwareEnabled = System.getProperty(FLUSH_AWARE_ENABLED_KEY)?.toBoolean() ?: true
    private val flushAwareInformEnabled = System.getProperty(FLUSH_AWARE_INFORM_KEY)?.toBoolean() ?: true
    private val flushAwareIntervalMs = System.getProperty(FLUSH_AWARE_INTERVAL_KEY)?.toIntOrNull() ?: 100
    private val flushAwareFirstFlushDelayMs = System.getProperty(FLUSH_AWARE_FIRST_FLUSH_DELAY_KEY)?.toIntOrNull() ?: 2000
    private val flushAwareForceFlush = System.getProperty(FLUSH_AWARE_FORCE_FLUSH_KEY)?.toBoolean() ?: true
    private val flushAwareAutoRecovery = System.getProperty(FLUSH_AWARE_AUTO_RECOVERY)?.toBoolean() ?: true

    private val logger = Logger.getInstance(LuxFlushAwareAlarm::class.java)
  }
}
