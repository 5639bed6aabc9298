// Stand-in for the IDE host: what a diff panel shows.
package com.intellij.diff.requests;

public abstract class DiffRequest {
}
