// Stand-in for the IDE host: a named channel of the message bus.
package com.intellij.util.messages;

public class Topic<L> {
  private final String myName;
  private final Class<L> myListenerClass;

  public Topic(String name, Class<L> listenerClass) {
    myName = name;
    myListenerClass = listenerClass;
  }

  public Topic(Class<L> listenerClass) {
    this(listenerClass.getSimpleName(), listenerClass);
  }

  public Topic(Class<L> listenerClass, BroadcastDirection direction) {
    this(listenerClass);
    myDirection = direction;
  }

  public Topic(Class<L> listenerClass, BroadcastDirection direction, boolean immediateDelivery) {
    this(listenerClass, direction);
  }

  /** Messages published on the application's bus reach the projects' buses too, unless the topic says otherwise. */
  private BroadcastDirection myDirection = BroadcastDirection.TO_CHILDREN;

  public BroadcastDirection getBroadcastDirection() {
    return myDirection;
  }

  public enum BroadcastDirection { TO_CHILDREN, NONE, TO_PARENT }

  /** Marks a topic of the application's message bus. */
  @java.lang.annotation.Retention(java.lang.annotation.RetentionPolicy.RUNTIME)
  public @interface AppLevel {
  }

  public static <L> Topic<L> create(String name, Class<L> listenerClass) {
    return new Topic<>(name, listenerClass);
  }

  public String getDisplayName() {
    return myName;
  }

  public Class<L> getListenerClass() {
    return myListenerClass;
  }

  @Override
  public String toString() {
    return myName;
  }
}
