# Stand-in for the IDE host (the Python plug-in's profiler helpers): the profiler's messages in Thrift's binary
# protocol, with the field ids the IDE reads (ProfilerResponse, Stats, FuncStatEntry, FuncStat, ProfilerRequest).
import struct

STOP, I32, DOUBLE, STRING, STRUCT, LIST = 0, 8, 4, 11, 12, 15


def _field(out, ftype, fid, value):
    out += struct.pack('>bh', ftype, fid)
    if ftype == I32:
        out += struct.pack('>i', value)
    elif ftype == DOUBLE:
        out += struct.pack('>d', value)
    elif ftype == STRING:
        data = value.encode('utf-8')
        out += struct.pack('>i', len(data)) + data
    elif ftype == STRUCT:
        out += value
    elif ftype == LIST:
        out += struct.pack('>bi', STRUCT, len(value))
        for item in value:
            out += item


def _struct(fields):
    out = bytearray()
    for ftype, fid, value in fields:
        if value is not None:
            _field(out, ftype, fid, value)
    out += struct.pack('>b', STOP)
    return bytes(out)


def func_stat(key, calls_count, total_time, own_time):
    file, line, name = key
    return _struct([(STRING, 1, file), (I32, 2, line), (STRING, 3, name), (I32, 4, calls_count),
                    (DOUBLE, 5, total_time), (DOUBLE, 6, own_time)])


def stats_of(pstats_dict):
    """The Stats struct of a pstats.Stats().stats dict: key -> (cc, nc, tt, ct, callers)."""
    entries = []
    for key, (cc, nc, tt, ct, callers) in pstats_dict.items():
        caller_stats = [func_stat(c, v[1], v[3], v[2]) for c, v in callers.items()]
        entries.append(_struct([(STRUCT, 1, func_stat(key, nc, ct, tt)), (LIST, 2, caller_stats)]))
    return _struct([(LIST, 1, entries)])


def response(id, ystats=None, snapshot_filepath=None):
    return _struct([(I32, 1, id), (STRUCT, 2, ystats), (STRING, 3, snapshot_filepath)])


def read_request(data):
    """The (id, save_snapshot) of a ProfilerRequest; other fields are skipped."""
    pos, id, path = 0, 0, None
    while True:
        ftype = struct.unpack_from('>b', data, pos)[0]
        if ftype == STOP:
            return id, path
        fid = struct.unpack_from('>h', data, pos + 1)[0]
        pos += 3
        if ftype == I32:
            value = struct.unpack_from('>i', data, pos)[0]
            pos += 4
            if fid == 1:
                id = value
        elif ftype == STRING:
            size = struct.unpack_from('>i', data, pos)[0]
            value = data[pos + 4:pos + 4 + size].decode('utf-8')
            pos += 4 + size
            if fid == 2:
                path = value
        else:
            raise ValueError('unexpected field type %d' % ftype)
