package com.jetbrains.python.profiler;

import org.apache.thrift.TException;
import org.apache.thrift.protocol.TField;
import org.apache.thrift.protocol.TProtocol;
import org.apache.thrift.protocol.TType;

/**
 * What the profiler sends: the id of the request it answers (0 when it sends on its own), and either the path of a
 * saved snapshot or the stats themselves.
 */
public class ProfilerResponse extends ThriftStruct<ProfilerResponse> {
  public int id;
  public Stats ystats;
  public String snapshot_filepath;

  @Override
  protected boolean readField(TProtocol in, TField field) throws TException {
    if (field.id == 1 && field.type == TType.I32) id = in.readI32();
    else if (field.id == 2 && field.type == TType.STRUCT) ystats = readStruct(in, new Stats());
    else if (field.id == 3 && field.type == TType.STRING) snapshot_filepath = in.readString();
    else return false;
    return true;
  }
}
