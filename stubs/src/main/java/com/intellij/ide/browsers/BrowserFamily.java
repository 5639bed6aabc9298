// Stand-in for the IDE host: the browsers JavaScript can be debugged in.
package com.intellij.ide.browsers;

public enum BrowserFamily { FIREFOX, CHROME }
