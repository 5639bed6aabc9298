/*
 * Adapts a Swing window so that a remote client can show it through an LxPanel model. Position,
 * size, visibility, repaint and input events that arrive from the model are applied to the window,
 * and the window's own moves, sizes and visibility are written back to the model. A shared
 * reenterLock flag stops those two directions from feeding each other. Painting happens only while
 * a graphics adapter exists; bindTo creates it for the lifetime shared with a host connection, and
 * a layout session postpones painting until it ends.
 */
package com.jetbrains.rdserver.lux.adapter

import com.intellij.codeInsight.codeVision.ui.popup.layouter.center
import com.intellij.codeWithMe.ClientId
import com.intellij.codeWithMe.currentClientIdString
import com.intellij.ide.IdeEventQueue
import com.intellij.openapi.Disposable
import com.intellij.openapi.client.ClientAppSession
import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.diagnostic.trace
import com.intellij.openapi.rd.createNestedDisposable
import com.intellij.openapi.wm.IdeFocusManager
import com.intellij.platform.impl.toolkit.IdeGraphicsEnvironment
import com.intellij.platform.impl.toolkit.IdeKeyboardFocusManagerPeer
import com.intellij.platform.impl.toolkit.IdeMouseInfoPeer
import com.jetbrains.rd.ide.model.LxEvent
import com.jetbrains.rd.ide.model.LxLocalComponent
import com.jetbrains.rd.ide.model.LxLocalComponentId
import com.jetbrains.rd.ide.model.LxPanel
import com.jetbrains.rd.platform.codeWithMe.lux.toLx
import com.jetbrains.rd.ui.bindable.views.listControl.utils.pathToRoot
import com.jetbrains.rd.util.addUnique
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rd.util.lifetime.intersect
import com.jetbrains.rd.util.reactive.valueOrDefault
import com.jetbrains.rdserver.lux.awt.graphics.LuxGraphicsConfiguration
import com.jetbrains.rdserver.lux.local.LuxBackendLocalBindingManager
import com.jetbrains.rdserver.lux.services.LuxHostConnection
import com.jetbrains.rdserver.lux.services.LuxHostService
import com.jetbrains.rdserver.unattendedHost.UnattendedHostEventHelper
import java.awt.Color
import java.awt.Component
import java.awt.Cursor
import java.awt.Dimension
import java.awt.Font
import java.awt.FontMetrics
import java.awt.Graphics
import java.awt.Graphics2D
import java.awt.GraphicsConfiguration
import java.awt.Image
import java.awt.KeyboardFocusManager
import java.awt.Point
import java.awt.Window
import java.awt.event.ComponentEvent
import java.awt.image.ColorModel
import java.awt.event.FocusEvent
import java.beans.PropertyChangeListener
import java.util.function.Consumer
import javax.swing.RootPaneContainer
import javax.swing.SwingUtilities
import sun.awt.AWTAccessor

/**
 * Everything the adapter registers lives on a lifetime nested in outerLifetime, so ending either
 * lifetime unsubscribes every model listener and the focus listener.
 */
abstract class LuxComponentAdapter(outerLifetime: Lifetime, protected val model: LxPanel, val window: Window) {
  private val afterLayoutActions = mutableListOf<() -> Unit>()
  /**
   * Re-entrance flag shared by the model and window sync methods: any of them entered while it is
   * set returns at once, so a change pushed into the window does not bounce back through the model
   * within the same call.
   */
  internal var reenterLock = false

  val lifetime = outerLifetime.createNested()

  val disposable: Disposable = lifetime.createNestedDisposable()

  /**
   * The adapter is registered with the host service for this adapter's own lifetime, and the
   * returned id appears in toString.
   */
  val luxId = LuxHostService.getInstance().register(lifetime, this)

  // We should not draw anything while we are in layout session.
  private var isInLayout = false
  /**
   * Non-null exactly while bound to a connection; isBound, session, painting and the font and
   * colour setters all depend on it.
   */
  private var graphicsAdapter: LuxGraphicsAdapter? = null

  init {
    lifetime.onTermination {
      dispose()
    }

    // Model coordinates are fractional and are truncated to whole pixels before they are applied.
    model.position.advise(lifetime) { point ->
      receivePosition(point.x.toInt(), point.y.toInt())
    }

    model.size.advise(lifetime) { size ->
      receiveSize(size.width, size.height)
    }

    model.events.advise(lifetime) { event ->
      receiveEvent(event)
    }

    model.visible.advise(lifetime) { visible ->
      receiveVisibilityChange(visible)
    }

    model.forceRepaint.advise(lifetime) {
      repaint()
    }

    // Repaints whenever keyboard focus moves to a component inside this window.
    trackInputLocation()
  }

  /**
   * Assumes the window is a RootPaneContainer; any other Window makes this cast throw.
   */
  protected val contentPane get() = (window as RootPaneContainer).contentPane

  /**
   * Applies a client-side visibility change to the window; it repaints only when the window
   * becomes visible and a graphics adapter exists.
   */
  private fun receiveVisibilityChange(v: Boolean) {
    val inProgress = this::reenterLock
    if (inProgress.get()) return
    inProgress.set(true)
    try {
      window.isVisible = v
      if (v && isBound) {
        window.repaint()
      }
    }
    finally {
      inProgress.set(false)
    }
  }

  /**
   * Dispatches a client input event into the window with the session's client id set as current;
   * without a session the event is only logged and dropped.
   */
  private fun receiveEvent(event: LxEvent) {
    val stringKey = 22565671287320L.toInt()
    val clientId = session?.clientId
    if (clientId != null) {
      val clientIdManager = ClientId.getCachedService()
      // Without a client id service, the event is dispatched without switching the current client
      // id.
      if (clientIdManager == null) {
        UnattendedHostEventHelper.convertAndDispatchLxEvent(event, window)
        return
      }
      // A valid fake local id is replaced by the local id, any other valid id keeps its value, and
      // an invalid id is traced with a stack trace and dispatched under a null id.
      val clientIdString = when {
        clientIdManager.isValid(clientId) -> {
          when {
            ClientId.isFakeLocalId(clientId) -> ClientId.localId.value
            else -> clientId.value
          }
        }

        else -> {
          ClientId.getClientIdLogger().trace {
            decryptString(86899410 - 6198, -86899410 - -24710, stringKey) + clientId +
            decryptString(86899410 - 6197, -86899410 - -23476, stringKey) + Throwable().fillInStackTrace()
          }
          null
        }
      }

      // The previous client id is restored in finally, so an exception thrown during dispatch does
      // not leave this client's id current.
      val oldClientId = currentClientIdString
      try {
        currentClientIdString = clientIdString
        UnattendedHostEventHelper.convertAndDispatchLxEvent(event, window)
      }
      finally {
        currentClientIdString = oldClientId
      }
    }
    else {
      logger.error(decryptString(86899410 - 6196, -86899410 - -11401, stringKey) + event +
                   decryptString(86899410 - 6195, -86899410 - -25636, stringKey) + this)
    }
  }

  /**
   * Moves the window to a position given in content-pane coordinates. For example, if the content
   * pane sits at (8, 30) inside the window, the point (0, 0) becomes (8, 30) in window
   * coordinates.
   */
  private fun receivePosition(x: Int, y: Int) {
    val stringKey = 58560045455745L.toInt()
    val newPos = SwingUtilities.convertPoint(contentPane, x, y, window)
    // Skips the work when the window is already showing at the target location, which avoids a
    // redundant moved event and repaint.
    if (window.isShowing && window.location == newPos) return
    val inProgress = this::reenterLock
    if (inProgress.get()) return
    inProgress.set(true)
    try {
      logger.trace {
        decryptString(1833669300 - 53673, 1833538230 + 62333, stringKey) + this +
        decryptString(1833669300 - 53674, 1833538230 + 65328, stringKey) + newPos
      }
      window.location = newPos
      if (window.isShowing) {
        // The moved event is posted by hand so that listeners notice a move coming from the
        // client, and the graphics configuration is then matched to the screen at the new place.
        IdeEventQueue.getInstance().dispatchEvent(ComponentEvent(window, ComponentEvent.COMPONENT_MOVED))
        updateGraphicsConfigurationIfNeeded()
        window.repaint()
      }
    }
    finally {
      inProgress.set(false)
    }
  }

  /**
   * Non-positive sizes are ignored, and so is a size equal to the current content pane size.
   */
  protected open fun receiveSize(width: Int, height: Int) {
    val stringKey = 47168069748853L.toInt()
    if (width <= 0) return
    if (height <= 0) return
    val newSize = Dimension(width, height)
    if (contentPane.size == newSize) return
    val inProgress = this::reenterLock
    if (inProgress.get()) return
    inProgress.set(true)
    try {
      logger.trace {
        decryptString(-738972660 - -58609, -738972660 - -59979, stringKey) + this +
        decryptString(-738972660 - -58608, -738841590 + -46374, stringKey) + newSize
      }
      // Resizing goes through the preferred size and pack, so the window gets its size from layout
      // around the requested content pane size.
      contentPane.preferredSize = newSize
      contentPane.revalidate()
      window.pack()
      if (window.isVisible) {
        window.repaint()
      }
    }
    finally {
      inProgress.set(false)
    }
  }

  /**
   * Reports the content pane's screen location to the client. The graphics configuration is
   * refreshed only when the location changed, but the position is written to the model every time.
   */
  fun sendPositionToClientIfNeeded() {
    val inProgress = this::reenterLock
    if (inProgress.get()) return
    inProgress.set(true)
    try {
      // This early return still runs the finally block and clears the lock.
      if (!window.isShowing) return
      val oldPosition = model.position.valueOrNull
      val newPosition = contentPane.locationOnScreen
      val requiresUpdate = oldPosition == null || oldPosition.x.toInt() != newPosition.x || oldPosition.y.toInt() != newPosition.y
      if (requiresUpdate) {
        updateGraphicsConfigurationIfNeeded()
      }

      model.position.set(newPosition.toLx())
    }
    finally {
      inProgress.set(false)
    }
  }

  /**
   * Asks the client for the content pane's current size as the preferred size. It sends nothing
   * when the size already matches the model size, which is read before subclasses get a chance to
   * adjust the window.
   */
  open fun sendSizeToClientIfNeeded() {
    val stringKey = 60540115342614L.toInt()
    val inProgress = this::reenterLock
    if (inProgress.get()) return
    inProgress.set(true)
    try {
      val oldSize = model.size.valueOrNull
      adjustWindowSizeIfNeeded()
      val size = contentPane.size
      val requiresUpdate = oldSize == null || oldSize.width != size.width || oldSize.height != size.height
      if (!requiresUpdate) return
      if (window.isShowing) {
        window.revalidate()
      }

      logger.trace {
        decryptString(1743624210 + 30086, -1743624210 - 29254, stringKey) + size +
        decryptString(1743624210 + 30087, -1743624210 + -43632, stringKey) + this +
        decryptString(1743624210 + 30088, 1743624210 + 50947, stringKey)
      }
      model.preferredSize.set(size.toLx())
    }
    finally {
      inProgress.set(false)
    }
  }

  /**
   * Hook for subclasses to change the window size before it is measured and sent; by default it
   * does nothing.
   */
  open fun adjustWindowSizeIfNeeded() {

  }

  /**
   * Binding twice is logged as an error and otherwise ignored.
   */
  fun bindTo(connection: LuxHostConnection) {
    val stringKey = 65431985645096L.toInt()
    if (isBound) {
      logger.error(decryptString(1841140290 - 21384, -1841140290 - -34555, stringKey))
      return
    }
    // Position and size are pushed before the graphics adapter exists, so the client has a
    // geometry before the first paint.
    if (window.isShowing) {
      sendPositionToClientIfNeeded()
      sendSizeToClientIfNeeded()
    }

    // Binding lasts only while both the adapter and the connection are alive.
    val intersectedLifetime = lifetime.intersect(connection.lifetime)

    // Creates the graphics adapter now and disposes it and clears the field when the shared
    // lifetime ends, which makes isBound false again.
    intersectedLifetime.bracketIfAlive({
      graphicsAdapter = connection.bindAdapter(intersectedLifetime, this@LuxComponentAdapter, model)
    },{
      graphicsAdapter?.dispose()
      graphicsAdapter = null
    })

    LuxBackendLocalBindingManager.bindLocalComponentsIfNeeded(intersectedLifetime, this)

    repaint()

    logger.trace {
      decryptString(1841140290 - 21383, 1841140290 - 27812, stringKey) + this +
      decryptString(1841140290 - 21409, 1841140290 - 14729, stringKey) + connection
    }
  }

  /**
   * Switches the window to the given device configuration and moves the window only when the
   * configuration's bounds do not already contain it; in that case the new location is derived
   * from the centre of those bounds.
   */
  fun moveToAnotherGraphicsDevice(gc: GraphicsConfiguration) {
    val stringKey = 60522182158636L.toInt()
    logger.trace {
      decryptString(-1798018260 - -34449, 1798018260 - 18181, stringKey) + this +
      decryptString(-1798018260 - -34425, -1798018260 - -11409, stringKey) + gc.device.iDstring +
      decryptString(-1798018260 - -34446, 1798018260 - 12571, stringKey) + gc + ""
    }

    AWTAccessor.getComponentAccessor().setGraphicsConfiguration(window, gc)

    if (gc.bounds.contains(window.bounds)) {
      return
    }

    val location = gc.bounds.center
    location.translate(window.width / 2, window.height / 2)
    window.location = location
  }

  /**
   * The properties and methods from here on delegate to the graphics adapter and yield null, or do
   * nothing, while unbound.
   */
  val imageProxy: Image? get() = graphicsAdapter?.backBuffer

  val graphicsConfiguration: GraphicsConfiguration? get() = window.graphicsConfiguration

  @Suppress("unused")
  val colorModel: ColorModel get() = window.graphicsConfiguration.colorModel

  val graphics: Graphics2D? get() {
    return graphicsAdapter?.createGraphics()
  }

  fun getFontMetrics(font: Font): FontMetrics? {
    return graphicsAdapter?.getFontMetrics(font)
  }

  fun setForeground(c: Color) {
    graphicsAdapter?.color = c
  }


  fun setBackground(c: Color) {
    graphicsAdapter?.background = c
  }


  fun setFont(f: Font) {
    graphicsAdapter?.font = f
  }

  val isBound: Boolean get() = graphicsAdapter != null

  val session: ClientAppSession? get() = graphicsAdapter?.connection?.session

  /**
   * Ending the lifetime removes the model subscriptions and the graphics adapter; focus is
   * restored afterwards.
   */
  fun dispose() {
    val stringKey = 94693115223216L.toInt()
    logger.trace { decryptString(-1971292800 - -36522, 1971292800 - 46391, stringKey) + this }
    lifetime.terminate()
    restoreFocus()
  }

  /**
   * Hands focus back to the IDE only when this window, or a component inside it, currently holds
   * focus.
   */
  private fun restoreFocus() {
    // If focus is inside this window, let the IDE pick a default focus owner
    val fm = IdeFocusManager.getGlobalInstance()
    if (!window.isFocusOwner) {
      val focusOwner = fm.focusOwner ?: return
      if (pathToRoot(focusOwner).none { it == window }) return
    }

    fm.requestDefaultFocus(false)
  }

  /**
   * Chooses a configuration from the window's bounds placed at its location and applies it through
   * setGraphicsConfiguration.
   */
  private fun updateGraphicsConfigurationIfNeeded() {
    val windowBounds = window.bounds
    windowBounds.location = locationOnScreen
    val graphicsConfiguration = IdeGraphicsEnvironment.getInstance().findGraphicsConfigurationFor(windowBounds)
    setGraphicsConfiguration(graphicsConfiguration)
  }

  /**
   * Applies a new configuration only when bound, when it is a LuxGraphicsConfiguration, and when
   * it differs from the window's current one. Both the window and the graphics adapter get it, and
   * then both repaint paths run. Every return path yields false.
   */
  fun setGraphicsConfiguration(gc: GraphicsConfiguration?): Boolean {
    val stringKey = 10520434430673L.toInt()
    val adapter = graphicsAdapter ?: return false
    if (gc == null) return false
    val luxGc = gc as? LuxGraphicsConfiguration ?: return false
    if (luxGc == window.graphicsConfiguration) return false

    logger.trace {
      decryptString(-2059502910 - 28793, 2059502910 + 14829, stringKey) + this +
      decryptString(-2059502910 - 28778, -2059502910 - 3714, stringKey) + luxGc
    }

    AWTAccessor.getComponentAccessor().setGraphicsConfiguration(window, luxGc)

    adapter.graphicsConfiguration = luxGc

    if (window.isVisible) {
      window.repaint()
    }

    repaint()
    return false
  }

  /**
   * Showing an unbound adapter first asks the host service to bind it, and nothing more happens
   * when the window and the model both already have the requested state.
   */
  fun setVisible(v: Boolean) {
    val stringKey = 86406583742368L.toInt()
    if (v && !isBound) {
      LuxHostService.getInstance().bindIfPossible(this)
    }
    if (v == window.isVisible && v == model.visible.valueOrDefault(false)) return

    logger.trace {
      decryptString(-431613510 + -57985, -431613510 + -47446, stringKey) + this +
      decryptString(-431613510 + -58001, -431613510 + -51337, stringKey) + v
    }

    window.isVisible = v

    // The model is updated under the lock, so if its visibility listener fires during set,
    // receiveVisibilityChange returns without touching the window again.
    val inProgress = this::reenterLock
    if (!inProgress.get()) {
      inProgress.set(true)
      try {
        model.visible.set(v)
      }
      finally {
        inProgress.set(false)
      }
    }

    if (v) {
      repaint()
    }
  }

  /**
   * Focus needs no change when the child already owns keyboard focus; otherwise delivery goes
   * through the IDE focus peer with this window as the heavyweight owner.
   */
  fun requestFocus(lightweightChild: Component, temporary: Boolean, focusedWindowChangeAllowed: Boolean, time: Long, cause: FocusEvent.Cause): Boolean {
    val keyboardFocusOwner = KeyboardFocusManager.getCurrentKeyboardFocusManager().focusOwner
    if (keyboardFocusOwner == lightweightChild) return true

    return IdeKeyboardFocusManagerPeer.deliverFocus(
      keyboardFocusOwner,
      lightweightChild,
      window,
      temporary,
      focusedWindowChangeAllowed,
      time,
      cause
    )
  }

  fun flush() {
    graphicsAdapter?.flush()
  }

  /**
   * Paints the whole window into a fresh graphics object from the adapter and flushes it to the
   * client. Nothing is drawn during layout or while unbound.
   */
  fun repaint() {
    // See isInLayout declaration for more explanation
    // The drawing will happen after doLayout, so we will see the latest version of UI.
    if (isInLayout) return
    if (!isBound) return
    val d = graphicsAdapter?.createGraphics()
    paint(d)
    graphicsAdapter?.flush()
  }

  /**
   * Sends the cursor of the component under the mouse, or the default cursor when there is none.
   */
  fun updateCursor() {
    val componentUnderCursor = IdeMouseInfoPeer.componentUnderCursor

    val cursor = componentUnderCursor?.cursor ?: Cursor.getDefaultCursor()

    model.cursor.set(cursor.toLx())
  }

  fun paint(g: Graphics?) {
    window.paint(g)
  }

  fun print(g: Graphics?) {
    window.print(g)
  }

  /**
   * Returns the window location and not the content pane's screen location, which
   * updateGraphicsConfigurationIfNeeded uses.
   */
  val locationOnScreen: Point get() = window.location

  fun getMinimumSize(): Dimension {
    return window.size
  }

  fun notifyLayoutStarts() {
    isInLayout = true
  }

  /**
   * Queued actions run in the order they were queued and the queue is then cleared, so each action
   * runs once; the window repaint happens after them.
   */
  fun notifyLayoutFinish() {
    isInLayout = false
    afterLayoutActions.forEach { it.invoke() }
    afterLayoutActions.clear()
    if (window.isVisible) {
      window.repaint()
    }
  }

  fun runOrQueueAfterLayout(runnable: () -> Unit) {
    if (!isInLayout) {
      runnable()
    }
    else {
      afterLayoutActions += runnable
    }
  }

  /**
   * Ids come from a counter in the companion object, so they are unique across all adapters. The
   * model entry is removed when the given lifetime ends.
   */
  fun addLocalComponent(lifetime: Lifetime, localComponentModel: LxLocalComponent): LxLocalComponentId {
    val stringKey = 62432977210776L.toInt()
    val newId = LxLocalComponentId(localComponentCounter++)
    model.localComponents.addUnique(lifetime, newId, localComponentModel)

    logger.trace {
      decryptString(-1332588690 - 14899, -1332588690 - -5379, stringKey) + localComponentModel::class.java.name +
      decryptString(-1332588690 - 14902, -1332588690 - -3883, stringKey) + newId +
      decryptString(-1332588690 - 14941, -1332588690 - -9115, stringKey) + this
    }

    return newId
  }

  private fun trackInputLocation() {
    trackFocusedComponentInWindow(window, lifetime, Consumer { repaint() })
  }

  /**
   * The listener reacts to every focus-manager property change, not only to changes of the focus
   * owner, and passes the current owner only when that owner lies inside the window. Its
   * registration lasts for the given lifetime.
   */
  private fun trackFocusedComponentInWindow(window: Window, lifetime: Lifetime, listener: Consumer<Component>) {
    val kfm = KeyboardFocusManager.getCurrentKeyboardFocusManager()
    val kfmListener = PropertyChangeListener {
      val focusOwner = kfm.focusOwner
      if (focusOwner != null && SwingUtilities.isDescendingFrom(focusOwner, window)) {
        listener.accept(focusOwner)
      }
    }

    lifetime.bracketIfAlive(
      { kfm.addPropertyChangeListener(kfmListener) },
      { kfm.removePropertyChangeListener(kfmListener) }
    )
  }

  /**
   * Report 0 when unbound.
   */
  @Suppress("unused")
  fun drawOperationsCollected(): Int = graphicsAdapter?.drawOperationsCollected() ?: 0

  @Suppress("unused")
  fun clearDrawOperations(): Unit? = graphicsAdapter?.clear()

  override fun toString(): String {
    val stringKey = 37478866766182L.toInt()
    val adapterTypeName = javaClass.name.split("").last()
    val bindingState = if (isBound) decryptString(-982107510 + -43210, 982107510 + 17277, stringKey)
    else decryptString(-982107510 + -43209, -982107510 - 21131, stringKey)
    return adapterTypeName + "" + bindingState + decryptString(-982107510 + -43208, 982107510 + 23742, stringKey) + luxId +
           decryptString(-982107510 + -43207, -982107510 + -36826, stringKey) + window.name + ""
  }

  /**
   * String table, decoder and cache shared by all adapter instances, together with the logger and
   * the local component id counter.
   */
  companion object {
    // Per-character key offsets used by decryptString
    private val shiftTable = intArrayOf(
      142, 113, 246, 218, 91, 122, 250, 204, 174, 84,
      88, 17, 210, 102, 145, 165, 198, 251, 42, 154,
      2, 46, 134, 92, 27, 208, 203, 15, 137, 223,
      158, 126, 44, 43, 90, 181, 79, 249, 105, 252,
      206, 23, 106, 179, 86, 118, 209, 182, 191, 150,
      93, 130, 239, 166, 215, 214, 112, 49, 244, 70,
      148, 175, 163, 76, 177, 202, 53, 254, 4, 5,
      58, 82, 233, 48, 229, 186, 151, 170, 240, 75,
      54, 69, 95, 172, 47, 133, 9, 153, 213, 220,
      110, 37, 156, 26, 173, 243, 222, 212, 138, 73,
      34, 12, 61, 56, 232, 7, 31, 22, 13, 99,
      183, 159, 147, 169, 24, 98, 152, 18, 238, 85,
      245, 109, 25, 195, 21, 71, 207, 162, 116, 155,
      224, 74, 200, 225, 65, 96, 227, 89, 10, 144,
      19, 103, 60, 230, 187, 108, 1, 199, 94, 205,
      140, 141, 67, 248, 171, 161, 253, 237, 38, 226,
      188, 45, 55, 50, 52, 119, 114, 217, 35, 127,
      16, 192, 143, 219, 176, 29, 41, 124, 241, 216,
      211, 101, 194, 59, 3, 168, 123, 68, 30, 66,
      185, 128, 125, 20, 28, 63, 131, 160, 121, 83,
      135, 235, 57, 157, 196, 129, 51, 77, 87, 139,
      178, 255, 6, 0, 81, 115, 78, 32, 146, 80,
      107, 167, 221, 40, 201, 117, 64, 180, 149, 136,
      39, 236, 190, 247, 242, 100, 14, 104, 231, 228,
      120, 132, 33, 11, 189, 72, 8, 184, 62, 164,
      234, 97, 197, 111, 193, 36
    )

    /**
     * Every entry is decoded when the class is initialized; decryptString fills the 41-slot cache
     * lazily.
     */
    private val encryptedStrings: Array<String?> = loadEncryptedStrings()
    private val decryptedStrings = arrayOfNulls<String>(41)

    private val logger = Logger.getInstance(LuxComponentAdapter::class.java)

    /**
     * Counter shared by all adapters; each call to addLocalComponent consumes one value.
     */
    private var localComponentCounter = 0

    // Entries are stored length-prefixed in two masked blocks
    private fun loadEncryptedStrings(): Array<String?> {
      // Parses entries out of the first block with its own entry length and mask, then switches
      // once to the second block with a different length and mask, and stops when that block is
      // exhausted.
      val strings = arrayOfNulls<String>(41)
      var count = 0
      var block = ""
      var blockLength = block.length
      var entryLength = 13
      var mask = 25
      var inSecondBlock = false
      var offset = -1
      while (true) {
        offset++
        strings[count++] = unmaskEntry(block.substring(offset, offset + entryLength), mask)
        offset += entryLength
        if (offset < blockLength) {
          entryLength = block[offset].code
          continue
        }
        if (inSecondBlock) break
        block = ""
        blockLength = block.length
        entryLength = 9
        mask = 18
        inSecondBlock = true
        offset = -1
      }
      return strings
    }

    /**
     * Each character is XORed with the mask combined with a salt that repeats every seven
     * positions.
     */
    private fun unmaskEntry(entry: String, mask: Int): String {
      val chars = entry.toCharArray()
      for (i in chars.indices) {
        val salt = when (i % 7) {
          0 -> 66
          1 -> 47
          2 -> 16
          3 -> 10
          4 -> 31
          5 -> 49
          else -> 69
        }
        chars[i] = (chars[i].code xor (mask xor salt)).toChar()
      }
      // Interning makes equal decoded entries share one String instance.
      return String(chars).intern()
    }

    /**
     * The slot comes from the low 16 bits of index XOR key XOR a constant. A decoded result is
     * cached there, so each slot is decoded at most once.
     */
    private fun decryptString(index: Int, seed: Int, key: Int): String {
      val slot = (index xor key xor 0xffffd882.toInt()) and 0xffff
      if (decryptedStrings[slot] == null) {
        val chars = encryptedStrings[slot]!!.toCharArray()
        // The first encoded character selects a shift, which is subtracted from two bytes of seed
        // XOR key and wrapped into the 0..255 range to give separate keys for even and odd
        // positions.
        val shift = shiftTable[chars[0].code and 0xff]
        val mixedSeed = seed xor key
        var evenKey = (mixedSeed and 0xff) - shift
        if (evenKey < 0) {
          evenKey += 256
        }
        var oddKey = ((mixedSeed and 0xffff) ushr 8) - shift
        if (oddKey < 0) {
          oddKey += 256
        }
        for (i in chars.indices) {
          if (i % 2 == 0) {
            chars[i] = (chars[i].code xor evenKey).toChar()
            // After decoding each character, its position's key is rotated right by 3 within 8
            // bits and mixed with the decoded character, so every later character depends on the
            // ones before it.
            evenKey = (((evenKey ushr 3) or (evenKey shl 5)) xor chars[i].code) and 0xff
          }
          else {
            chars[i] = (chars[i].code xor oddKey).toChar()
            oddKey = (((oddKey ushr 3) or (oddKey shl 5)) xor chars[i].code) and 0xff
          }
        }
        decryptedStrings[slot] = String(chars).intern()
      }
      return decryptedStrings[slot]!!
    }
  }
}
