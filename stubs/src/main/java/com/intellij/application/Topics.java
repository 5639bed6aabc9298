// Stand-in for the IDE host: subscribes to a topic of the application's message bus for as long as a disposable lives.
package com.intellij.application;

import com.intellij.openapi.Disposable;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.util.messages.Topic;

public final class Topics {
  private Topics() {
  }

  public static <L> void subscribe(Topic<L> topic, Disposable parentDisposable, L handler) {
    ApplicationManager.getApplication().getMessageBus().connect(parentDisposable).subscribe(topic, handler);
  }
}
