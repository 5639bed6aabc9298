package com.jetbrains.python.profiler;

import org.apache.thrift.TBase;
import org.apache.thrift.TException;
import org.apache.thrift.TFieldIdEnum;
import org.apache.thrift.protocol.TField;
import org.apache.thrift.protocol.TProtocol;
import org.apache.thrift.protocol.TProtocolUtil;
import org.apache.thrift.protocol.TStruct;
import org.apache.thrift.protocol.TType;

import java.util.ArrayList;
import java.util.List;

/**
 * A struct of the profiler's Thrift protocol (binary protocol, the same field ids as the profiler helper script):
 * it reads its fields by id and skips the ones it does not know.
 */
abstract class ThriftStruct<T extends ThriftStruct<T>> implements TBase<T, TFieldIdEnum> {
  /** Reads the field of that id, if it knows it; false to skip it. */
  protected abstract boolean readField(TProtocol in, TField field) throws TException;

  protected void writeFields(TProtocol out) throws TException {
    throw new UnsupportedOperationException(getClass().getSimpleName() + " is only read");
  }

  @Override
  public void read(TProtocol in) throws TException {
    in.readStructBegin();
    for (TField field = in.readFieldBegin(); field.type != TType.STOP; field = in.readFieldBegin()) {
      if (!readField(in, field)) TProtocolUtil.skip(in, field.type);
      in.readFieldEnd();
    }
    in.readStructEnd();
  }

  @Override
  public void write(TProtocol out) throws TException {
    out.writeStructBegin(new TStruct(getClass().getSimpleName()));
    writeFields(out);
    out.writeFieldStop();
    out.writeStructEnd();
  }

  interface Reader<E> {
    E read(TProtocol in) throws TException;
  }

  static <E> List<E> readList(TProtocol in, Reader<E> reader) throws TException {
    int size = in.readListBegin().size;
    List<E> result = new ArrayList<>(size);
    for (int i = 0; i < size; i++) result.add(reader.read(in));
    in.readListEnd();
    return result;
  }

  static <S extends ThriftStruct<S>> S readStruct(TProtocol in, S struct) throws TException {
    struct.read(in);
    return struct;
  }

  @Override public TFieldIdEnum fieldForId(int fieldId) { return null; }
  @Override public boolean isSet(TFieldIdEnum field) { return false; }
  @Override public Object getFieldValue(TFieldIdEnum field) { return null; }
  @Override public void setFieldValue(TFieldIdEnum field, Object value) { }
  @Override public T deepCopy() { throw new UnsupportedOperationException(); }
  @Override public void clear() { }
  @Override public int compareTo(T other) { return 0; }
}
