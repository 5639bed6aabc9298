package com.jetbrains.plugins.webDeployment.ui.config;

import com.intellij.openapi.Disposable;
import com.intellij.openapi.util.Disposer;
import com.intellij.openapi.util.Key;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Data the tabs of the deployment settings share (the default server, every server's mappings): a value put under a
 * key is seen by every tab, and the listeners of that key hear of it.
 */
public class SharedDataHolder {
  private final Map<Key<?>, Object> myData = new HashMap<Key<?>, Object>();
  private final Map<Key<?>, List<ChangeListener>> myListeners = new HashMap<Key<?>, List<ChangeListener>>();

  @SuppressWarnings("unchecked")
  public <T> T getUserData(Key<T> key) {
    return (T)myData.get(key);
  }

  public <T> void putUserData(Key<T> key, T value) {
    myData.put(key, value);
    final List<ChangeListener> listeners = myListeners.get(key);
    if (listeners != null) {
      final ChangeEvent event = new ChangeEvent(this);
      for (ChangeListener listener : new ArrayList<ChangeListener>(listeners)) {
        listener.stateChanged(event);
      }
    }
  }

  /** The listener hears of the key's changes until the parent is disposed. */
  public void addListener(final Key<?> key, final ChangeListener listener, Disposable parentDisposable) {
    List<ChangeListener> listeners = myListeners.get(key);
    if (listeners == null) {
      listeners = new ArrayList<ChangeListener>();
      myListeners.put(key, listeners);
    }
    listeners.add(listener);
    Disposer.register(parentDisposable, new Disposable() {
      public void dispose() {
        myListeners.get(key).remove(listener);
      }
    });
  }
}
