// Stand-in for the IDE host: waits until a condition holds while the UI events go on being handled (here: by the AWT queue's own thread)
package com.intellij.openapi.progress.impl

import com.intellij.ide.IdeEventQueue

fun pumpEventsForHierarchy(eventQueue: IdeEventQueue, exitCondition: () -> Boolean) {
  while (!exitCondition()) {
    Thread.sleep(10)
  }
}
