// Stand-in for the IDE host: the platform's hash set (the JDK's does the work).
package com.intellij.util.containers.hash;

public class HashSet<E> extends java.util.HashSet<E> {
}
