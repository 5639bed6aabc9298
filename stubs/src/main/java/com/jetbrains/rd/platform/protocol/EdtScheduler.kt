// Stand-in for the IDE host: the protocol's schedulers on the UI thread (modality is not tracked here).
package com.jetbrains.rd.platform.protocol

import com.jetbrains.rd.util.threading.IScheduler
import javax.swing.SwingUtilities

object EdtScheduler {
  /** Runs the actions on the UI thread under any modality. */
  object AnyModalityDispatcher : IScheduler {
    override fun queue(action: () -> Unit) = SwingUtilities.invokeLater(action)

    /** Runs [action] now when called on the UI thread, else queues it there. */
    fun invokeOrQueue(action: () -> Unit) = if (SwingUtilities.isEventDispatchThread()) action() else queue(action)
  }
}
