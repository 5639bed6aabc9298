// Stand-in for the IDE host: the completion item that opens the colour chooser
package com.intellij.xml.util;

public class UserColorLookup {
}
