// Stand-in for the IDE host: a JSON reader over a message (the reading is gson's).
package org.jetbrains.io;

import com.google.gson.stream.JsonReader;

import java.io.StringReader;

public class JsonReaderEx extends JsonReader {
  public JsonReaderEx(CharSequence string) {
    super(new StringReader(string.toString()));
  }
}
