#!/bin/bash
# Stops the project's stand-in server (tests and example only; not part of the SDK).
RUN=$(dirname "$(cd "$(dirname "$0")" && pwd)")/run
if [ -f "$RUN/server.pid" ]; then
  kill "$(cat "$RUN/server.pid")" 2>/dev/null && echo "stand-in server stopped"
  rm -f "$RUN/server.pid"
fi
