// Stand-in for the IDE host: delivers messages published on a topic to every subscriber.
package com.intellij.util.messages;

import com.intellij.openapi.Disposable;
import com.intellij.openapi.util.Disposer;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Proxy;
import java.util.*;

public class MessageBus {
  /** Handlers by the listener interface of their topic, so that a descriptor's listener finds its topic by that name. */
  private final Map<Class<?>, List<Object>> myHandlers = new LinkedHashMap<>();

  public synchronized <L> L syncPublisher(Topic<L> topic) {
    Class<L> listenerClass = topic.getListenerClass();
    return listenerClass.cast(Proxy.newProxyInstance(listenerClass.getClassLoader(), new Class[]{listenerClass}, (proxy, method, args) -> {
      if (method.getDeclaringClass() == Object.class) return method.invoke(this, args);
      List<Object> handlers;
      synchronized (this) {
        handlers = new ArrayList<>(myHandlers.getOrDefault(listenerClass, List.of()));
      }
      if (topic.getBroadcastDirection() == Topic.BroadcastDirection.TO_CHILDREN) {
        List<MessageBus> children;
        synchronized (MessageBus.this) {
          children = new ArrayList<>(myChildren.keySet());
        }
        for (MessageBus child : children) {
          synchronized (child) {
            handlers.addAll(child.myHandlers.getOrDefault(listenerClass, List.of()));
          }
        }
      }
      for (Object handler : handlers) {
        try {
          method.invoke(handler, args);
        }
        catch (InvocationTargetException e) {
          throw e.getCause();
        }
      }
      return null;
    }));
  }

  /** The buses below this one (the projects' below the application's), held as long as their owners are. */
  private final Map<MessageBus, Boolean> myChildren = new WeakHashMap<>();

  public synchronized void addChild(MessageBus child) {
    myChildren.put(child, Boolean.TRUE);
  }

  /** Subscribes a listener registered by a descriptor under its topic's listener interface. */
  public synchronized void subscribe(Class<?> listenerClass, Object handler) {
    myHandlers.computeIfAbsent(listenerClass, c -> new ArrayList<>()).add(handler);
  }

  public boolean isDisposed() {
    return false;
  }

  public MessageBusConnection connect() {
    List<Map.Entry<Topic<?>, Object>> subscriptions = new ArrayList<>();
    return new MessageBusConnection() {
      @Override
      public <L> void subscribe(Topic<L> topic, L handler) {
        synchronized (MessageBus.this) {
          MessageBus.this.subscribe(topic.getListenerClass(), handler);
          subscriptions.add(Map.entry(topic, handler));
        }
      }

      @Override
      public void disconnect() {
        synchronized (MessageBus.this) {
          for (Map.Entry<Topic<?>, Object> entry : subscriptions) {
            List<Object> handlers = myHandlers.get(entry.getKey().getListenerClass());
            if (handlers != null) handlers.remove(entry.getValue());
          }
          subscriptions.clear();
        }
      }

      @Override
      public void dispose() {
        disconnect();
      }
    };
  }

  public MessageBusConnection connect(Disposable parent) {
    MessageBusConnection connection = connect();
    Disposer.register(parent, connection);
    return connection;
  }
}
