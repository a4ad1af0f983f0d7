#!/bin/bash
# Starts (or stops) the stand-in for the app's backup service (stubs/server/BackupServiceStub.java),
# written for this project's tests and runs.
#
#   stubs/server/start.sh          compile if needed, make the TLS keystore/truststore if absent,
#                                  start in the background, wait for both ports, write the pid
#   stubs/server/start.sh --stop   stop the server started here (pid file)
#
# Everything goes to <project>/target/stub-server: classes/, keystore.p12, truststore.p12 (password
# changeit: give it to the test JVM with -Djavax.net.ssl.trustStore=... -Djavax.net.ssl.trustStorePassword=changeit),
# server.log, pid, state/. Ports: http 80, https 443. The hosts the app names resolve through stubs/hosts
# (-Djdk.net.hosts.file=stubs/hosts).
set -e
root=$(cd "$(dirname "$0")/../.." && pwd)
out=$root/target/stub-server
http_port=80
https_port=443
pass=changeit

if [ "$1" = "--stop" ]; then
  if [ -f "$out/pid" ] && kill -0 "$(cat "$out/pid")" 2>/dev/null; then
    pid=$(cat "$out/pid")
    kill "$pid"
    # wait until it has let go of its ports, so that a new start can take them
    for _ in $(seq 50); do kill -0 "$pid" 2>/dev/null || break; sleep 0.2; done
    echo "stub server stopped (pid $pid)"
  else
    echo "stub server not running"
  fi
  rm -f "$out/pid"
  exit 0
fi

state=$out/state
mkdir -p "$out/classes" "$state"

if [ -f "$out/pid" ] && kill -0 "$(cat "$out/pid")" 2>/dev/null; then
  echo "stub server already running (pid $(cat "$out/pid"))"
  exit 0
fi

src=$root/stubs/server/BackupServiceStub.java
if [ ! -f "$out/classes/BackupServiceStub.class" ] || [ "$src" -nt "$out/classes/BackupServiceStub.class" ]; then
  javac --release 17 -d "$out/classes" "$src"
fi

if [ ! -f "$out/keystore.p12" ]; then
  rm -f "$out/truststore.p12" "$out/stub-server.crt"
  keytool -genkeypair -alias stub-server -keyalg RSA -keysize 2048 -validity 3650 \
    -dname "CN=secure.datavault.example, O=Backup service stand-in" \
    -ext "SAN=dns:secure.datavault.example,dns:emailrelay.datavault.example,dns:backup1.datavault.example,dns:localhost,ip:127.0.0.1" \
    -keystore "$out/keystore.p12" -storetype PKCS12 -storepass $pass -keypass $pass >/dev/null 2>&1
fi
if [ ! -f "$out/truststore.p12" ]; then
  keytool -exportcert -alias stub-server -keystore "$out/keystore.p12" -storepass $pass -rfc -file "$out/stub-server.crt" >/dev/null 2>&1
  keytool -importcert -noprompt -alias stub-server -file "$out/stub-server.crt" \
    -keystore "$out/truststore.p12" -storetype PKCS12 -storepass $pass >/dev/null 2>&1
fi

touch "$out/server.log"
logsize=$(stat -c %s "$out/server.log")
nohup java -cp "$out/classes" \
  BackupServiceStub "$state" "$out/keystore.p12" >>"$out/server.log" 2>&1 &
pid=$!
echo $pid > "$out/pid"

for i in $(seq 1 100); do
  if tail -c +$((logsize + 1)) "$out/server.log" | grep -q ' started: ' \
      && (exec 3<>/dev/tcp/127.0.0.1/$http_port) 2>/dev/null && (exec 3<>/dev/tcp/127.0.0.1/$https_port) 2>/dev/null; then
    echo "stub server running (pid $pid): http $http_port, https $https_port, state $state, log $out/server.log"
    exit 0
  fi
  if ! kill -0 $pid 2>/dev/null; then
    echo "stub server failed to start; see $out/server.log" >&2
    tail -20 "$out/server.log" >&2
    rm -f "$out/pid"
    exit 1
  fi
  sleep 0.2
done
echo "stub server did not open its ports in 20 s; see $out/server.log" >&2
kill $pid 2>/dev/null || true
rm -f "$out/pid"
exit 1
