# Stand-in for the IDE host (the Python plug-in's profiler helpers): prints the stats of a saved cProfile snapshot
# as a ProfilerResponse on standard output.
import pstats
import sys

import prof_io

stats = pstats.Stats(sys.argv[1])
sys.stdout.buffer.write(prof_io.response(0, ystats=prof_io.stats_of(stats.stats)))
sys.stdout.buffer.flush()
