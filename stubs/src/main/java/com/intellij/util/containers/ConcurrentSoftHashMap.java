// Stand-in for the IDE host: a concurrent map whose values the garbage collector may drop (here: kept).
package com.intellij.util.containers;

import java.util.concurrent.ConcurrentHashMap;

public class ConcurrentSoftHashMap<K, V> extends ConcurrentHashMap<K, V> {
}
