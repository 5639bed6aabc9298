/*
 * Reads one profiled function and the list of its callers from a Thrift struct; each nested record
 * is decoded as a FuncStat.
 */
package com.jetbrains.python.profiler;

import org.apache.thrift.TException;
import org.apache.thrift.protocol.TField;
import org.apache.thrift.protocol.TProtocol;
import org.apache.thrift.protocol.TType;

import java.util.ArrayList;
import java.util.List;

/**
 * A profiled function and the functions that called it.
 */
public class FuncStatEntry extends ThriftStruct<FuncStatEntry> {
  public FuncStat func_stat;
  /**
   * Starts as an empty list, so an entry whose callers field is missing or skipped gives an empty
   * list rather than null.
   */
  public List<FuncStat> callers = new ArrayList<>();

  @Override
  protected boolean readField(TProtocol in, TField field) throws TException {
    if (field.id == 1 && field.type == TType.STRUCT) func_stat = readStruct(in, new FuncStat());
    else if (field.id == 2 && field.type == TType.LIST) callers = readList(in, i -> readStruct(i, new FuncStat()));
    else return false;
    return true;
  }
}
