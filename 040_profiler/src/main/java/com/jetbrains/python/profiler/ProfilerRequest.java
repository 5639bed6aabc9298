package com.jetbrains.python.profiler;

import org.apache.thrift.TException;
import org.apache.thrift.protocol.TField;
import org.apache.thrift.protocol.TProtocol;
import org.apache.thrift.protocol.TType;

/**
 * What the IDE asks the running profiler: to save a snapshot to a path; the answer carries the same id.
 */
public class ProfilerRequest extends ThriftStruct<ProfilerRequest> {
  public int id;
  public String save_snapshot;

  public ProfilerRequest(int id, String saveSnapshot) {
    this.id = id;
    this.save_snapshot = saveSnapshot;
  }

  @Override
  protected boolean readField(TProtocol in, TField field) {
    return false;
  }

  @Override
  protected void writeFields(TProtocol out) throws TException {
    out.writeFieldBegin(new TField("id", TType.I32, (short)1));
    out.writeI32(id);
    out.writeFieldEnd();
    if (save_snapshot != null) {
      out.writeFieldBegin(new TField("save_snapshot", TType.STRING, (short)2));
      out.writeString(save_snapshot);
      out.writeFieldEnd();
    }
  }
}
