// Stand-in for the IDE host: runs queued tasks after a delay, one task for those that eat the others.
package com.intellij.util.ui.update;

import com.intellij.openapi.Disposable;

import javax.swing.JComponent;
import javax.swing.Timer;
import java.util.ArrayList;
import java.util.List;

public class MergingUpdateQueue {
  private final List<Update> myQueue = new ArrayList<>();
  private final Timer myTimer;

  public MergingUpdateQueue(String name, int mergingTimeSpan, boolean isActive, JComponent modalityStateComponent, Disposable parent) {
    // Only the delay is used, while the platform's queue, when built inactive, holds its updates
    // until it is activated.
    myTimer = new Timer(mergingTimeSpan, e -> flush());
    myTimer.setRepeats(false);
  }

  public synchronized void queue(Update update) {
    for (Update queued : myQueue) if (queued.canEat(update)) { myTimer.restart(); return; }
    myQueue.removeIf(update::canEat);
    myQueue.add(update);
    myTimer.restart();
  }

  public void flush() {
    List<Update> updates;
    synchronized (this) {
      updates = new ArrayList<>(myQueue);
      myQueue.clear();
    }
    for (Update update : updates) update.run();
  }
}
