#!/bin/bash
# Starts the project's stand-in server for the tests and the example (not part of the SDK).
# Idempotent: does nothing when it is already running and answering. Generates, under stubs/run/:
# classes/ (javac), server.p12 (keytool, a SAN entry per host), truststore.jks (password changeit),
# hosts (JVM hosts file: every host below -> 127.0.0.1), server.pid, server.log, received/.
set -e
SERVER_DIR=$(cd "$(dirname "$0")" && pwd)
RUN=$(dirname "$SERVER_DIR")/run
HOSTS="collector.example tailapi.example auth.example sdk-errors.vendor.example
 sdk.notify-service.example sdk.media-service.example sdk-analytics.notify-service.example
 sdk.example ads.example visits.example sdk-analytics.example
 adserver.example config.example analytics.example track.example images.example localhost"
HOSTS=$(echo $HOSTS)

answering() {
  [ -f "$RUN/server.pid" ] && kill -0 "$(cat "$RUN/server.pid")" 2>/dev/null &&
    (exec 3<>/dev/tcp/127.0.0.1/443) 2>/dev/null
}
if answering; then
  echo "stand-in server already running (pid $(cat "$RUN/server.pid"))"
  exit 0
fi

mkdir -p "$RUN/classes" "$RUN/received"
rm -rf "$RUN/classes"/*
javac -nowarn -d "$RUN/classes" "$SERVER_DIR"/*.java

if [ ! -f "$RUN/server.p12" ] || [ "$(cat "$RUN/hosts.list" 2>/dev/null)" != "$HOSTS" ]; then
  rm -f "$RUN/server.p12" "$RUN/truststore.jks" "$RUN/server.crt"
  SAN="ip:127.0.0.1"
  for h in $HOSTS; do SAN="$SAN,dns:$h"; done
  keytool -genkeypair -alias server -keyalg RSA -keysize 2048 -validity 3650 -dname "CN=stand-in server" \
    -ext "SAN=$SAN" -keystore "$RUN/server.p12" -storetype PKCS12 -storepass changeit -keypass changeit >/dev/null 2>&1
  keytool -exportcert -rfc -alias server -keystore "$RUN/server.p12" -storepass changeit -file "$RUN/server.crt" >/dev/null 2>&1
  keytool -importcert -noprompt -alias stand-in -file "$RUN/server.crt" -keystore "$RUN/truststore.jks" \
    -storetype JKS -storepass changeit >/dev/null 2>&1
  echo "$HOSTS" > "$RUN/hosts.list"
fi
: > "$RUN/hosts"
for h in $HOSTS; do echo "127.0.0.1 $h" >> "$RUN/hosts"; done

nohup setsid java -Djava.awt.headless=true -cp "$RUN/classes" StandInServer "$SERVER_DIR" "$RUN" \
  > "$RUN/server.log" 2>&1 < /dev/null &
echo $! > "$RUN/server.pid"
for i in $(seq 1 100); do
  if answering; then echo "stand-in server started (pid $(cat "$RUN/server.pid"))"; exit 0; fi
  kill -0 "$(cat "$RUN/server.pid")" 2>/dev/null || break
  sleep 0.2
done
echo "stand-in server did not start; see $RUN/server.log" >&2
cat "$RUN/server.log" >&2
exit 1
