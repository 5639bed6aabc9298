// Stand-in for the IDE host: the platform's hash map (the JDK's does the work).
package com.intellij.util.containers.hash;

public class HashMap<K, V> extends java.util.HashMap<K, V> {
}
