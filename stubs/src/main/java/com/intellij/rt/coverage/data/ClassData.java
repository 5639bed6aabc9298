// Stand-in for the coverage agent library: the lines of one class (for Python: of one file), indexed by line number.
package com.intellij.rt.coverage.data;

public class ClassData {
  private final String myName;
  private LineData[] myLines = new LineData[0];

  public ClassData(String name) {
    myName = name;
  }

  public String getName() { return myName; }
  public Object[] getLines() { return myLines; }
  public void setLines(LineData[] lines) { myLines = lines; }

  public LineData getLineData(int line) {
    return line >= 0 && line < myLines.length ? myLines[line] : null;
  }
}
