/*
 * Holds one function's profiler record and fills it from a Thrift struct one field at a time,
 * called from the base class's read loop.
 */
package com.jetbrains.python.profiler;

import org.apache.thrift.protocol.TField;
import org.apache.thrift.protocol.TProtocol;
import org.apache.thrift.protocol.TType;
import org.apache.thrift.TException;

/**
 * A function as the profiler records it: file, line, name, number of calls, and its total and own time in seconds.
 */
public class FuncStat extends ThriftStruct<FuncStat> {
  public String file;
  public int line;
  public String func_name;
  public int calls_count;
  /**
   * These times are seconds stored as doubles; CallStatData converts them to milliseconds.
   */
  public double total_time;
  public double own_time;

  @Override
  protected boolean readField(TProtocol in, TField field) throws TException {
    // Each id accepts only its expected wire type. A wrong type or an unknown id returns false, so
    // the caller skips that field and the value keeps its default.
    switch (field.id) {
      case 1 -> { if (field.type != TType.STRING) return false; file = in.readString(); }
      case 2 -> { if (field.type != TType.I32) return false; line = in.readI32(); }
      case 3 -> { if (field.type != TType.STRING) return false; func_name = in.readString(); }
      case 4 -> { if (field.type != TType.I32) return false; calls_count = in.readI32(); }
      case 5 -> { if (field.type != TType.DOUBLE) return false; total_time = in.readDouble(); }
      case 6 -> { if (field.type != TType.DOUBLE) return false; own_time = in.readDouble(); }
      default -> { return false; }
    }
    return true;
  }
}
