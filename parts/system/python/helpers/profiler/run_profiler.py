# Stand-in for the IDE host (the Python plug-in's profiler helpers): runs a script under cProfile and talks to the IDE
# on host:port. Usage: run_profiler.py <host> <port> <script> [args...]. A request saves a snapshot of the stats so far
# and answers with its path; when the script ends the snapshot is saved to <the runner's *_SNAPSHOT_PATH variable>.pstat
# and its path sent.
import cProfile
import marshal
import os
import runpy
import socket
import struct
import sys
import threading

import prof_io

host, port, script = sys.argv[1], int(sys.argv[2]), sys.argv[3]
connection = socket.create_connection((host, port))
lock = threading.Lock()
profiler = cProfile.Profile()
taken = [0]


def send(message):
    with lock:
        connection.sendall(struct.pack('>i', len(message)) + message)


def save(path):
    os.makedirs(os.path.dirname(path) or '.', exist_ok=True)
    profiler.snapshot_stats()
    with open(path, 'wb') as f:
        marshal.dump(profiler.stats, f)
    return path


def serve():
    reader = connection.makefile('rb')
    while True:
        header = reader.read(4)
        if len(header) < 4:
            return
        id, path = prof_io.read_request(reader.read(struct.unpack('>i', header)[0]))
        taken[0] += 1
        send(prof_io.response(id, snapshot_filepath=save('%s-%d.pstat' % (path, taken[0]))))


threading.Thread(target=serve, daemon=True).start()
sys.argv = sys.argv[3:]
sys.path[0] = os.path.dirname(os.path.abspath(script))
profiler.enable()
try:
    runpy.run_path(script, run_name='__main__')
finally:
    profiler.disable()
    snapshot = next((v for k, v in os.environ.items() if k.endswith('_SNAPSHOT_PATH')), os.path.join(os.getcwd(), 'profile'))
    send(prof_io.response(0, snapshot_filepath=save(snapshot + '.pstat')))
    connection.close()
