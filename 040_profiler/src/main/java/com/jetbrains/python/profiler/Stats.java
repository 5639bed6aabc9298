/*
 * Decodes the top-level stats struct. Field 1 must be a list, and its items are read as
 * FuncStatEntry structs; any other field is skipped.
 */
package com.jetbrains.python.profiler;

import org.apache.thrift.TException;
import org.apache.thrift.protocol.TField;
import org.apache.thrift.protocol.TProtocol;
import org.apache.thrift.protocol.TType;

import java.util.ArrayList;
import java.util.List;

/**
 * The profiler's stats: one entry per profiled function.
 */
public class Stats extends ThriftStruct<Stats> {
  /**
   * Empty by default, so a missing field never leaves this null.
   */
  public List<FuncStatEntry> func_stats = new ArrayList<>();

  @Override
  protected boolean readField(TProtocol in, TField field) throws TException {
    if (field.id != 1 || field.type != TType.LIST) return false;
    func_stats = readList(in, i -> readStruct(i, new FuncStatEntry()));
    return true;
  }
}
