#!/bin/bash
# Stand-in for the app's servers, which can't be had here: starts the test servers on 127.0.0.1, runs a command, stops them.
#   Prosody (XMPP, host chatapp, :5222), S3Proxy 2.7.0 (S3, :4571, AKIDTEST/SECRETTEST), stubs/backend/Backend.java (REST, :8089)
# Usage: stubs/with-servers.sh CMD ARGS...   (exits with CMD's exit code; state and logs in target/servers, fresh each run)
set -u
cd "$(dirname "$0")/.." || exit 1
ROOT=$PWD
STATE=$ROOT/target/servers
S3_PORT=4571; BACKEND_PORT=8089
export S3_ACCESS_KEY=${S3_ACCESS_KEY:-AKIDTEST} S3_SECRET_KEY=${S3_SECRET_KEY:-SECRETTEST}

port_open() { (exec 3<>/dev/tcp/127.0.0.1/$1) 2>/dev/null; }

# stop a server of ours from its pid file (only if that pid still runs the expected program)
stop_pid() { # PIDFILE PATTERN
  [ -f "$1" ] || return 0
  local pid; pid=$(cat "$1")
  if [ -n "$pid" ] && tr '\0' ' ' < /proc/$pid/cmdline 2>/dev/null | grep -q -- "$2"; then
    kill "$pid" 2>/dev/null
    for _ in $(seq 1 50); do kill -0 "$pid" 2>/dev/null || break; sleep 0.1; done
    kill -9 "$pid" 2>/dev/null
  fi
  rm -f "$1"
}
stop_all() {
  stop_pid "$STATE/backend.pid" Backend.java
  stop_pid "$STATE/s3proxy.pid" s3proxy
  stop_pid "$STATE/prosody.pid" prosody
}

wait_port() { # PORT PID NAME LOG SECONDS
  for _ in $(seq 1 $(( $5 * 10 ))); do
    port_open "$1" && { echo "$3 ready on 127.0.0.1:$1"; return 0; }
    kill -0 "$2" 2>/dev/null || { echo "$3 exited"; tail -20 "$4"; return 1; }
    sleep 0.1
  done
  echo "$3 not ready after $5 s"; tail -20 "$4"; return 1
}

# leftovers of an earlier run, then a fresh state
stop_all
for p in 5222 $S3_PORT $BACKEND_PORT; do
  port_open $p && { echo "port $p is taken by another process (a system prosody? service prosody stop)"; exit 1; }
done
rm -rf "$STATE"; mkdir -p "$STATE/prosody/data" "$STATE/prosody/certs" "$STATE/s3data"
trap stop_all EXIT

# class path of the project (Gson, Smack) for the backend
if [ ! -s target/stubs.cp ] || [ pom.xml -nt target/stubs.cp ]; then
  mvn -q -B dependency:build-classpath -Dmdep.outputFile=target/stubs.cp > "$STATE/mvn.log" 2>&1 \
    && touch target/stubs.cp || { cat "$STATE/mvn.log"; echo "no class path"; exit 1; }
fi

# Prosody
sed -e "s|@STATE@|$STATE|g" -e "s|@MODDIR@|$ROOT/stubs/prosody|g" stubs/prosody/prosody.cfg.lua > "$STATE/prosody.cfg.lua"
prosody --config "$STATE/prosody.cfg.lua" -F > "$STATE/prosody/stdout.log" 2>&1 &
echo $! > "$STATE/prosody.pid"
wait_port 5222 $! prosody "$STATE/prosody/stdout.log" 10 || exit 1

# S3Proxy
V=2.7.0; JAR=$HOME/.m2/repository/org/gaul/s3proxy/$V/s3proxy-$V-jar-with-dependencies.jar
[ -f "$JAR" ] || mvn -q -B dependency:get -Dartifact=org.gaul:s3proxy:$V:jar:jar-with-dependencies \
  -Dtransitive=false >> "$STATE/mvn.log" 2>&1 || { cat "$STATE/mvn.log"; echo "no s3proxy jar"; exit 1; }
cat > "$STATE/s3proxy.conf" <<CONF
s3proxy.endpoint=http://127.0.0.1:$S3_PORT
s3proxy.authorization=aws-v2-or-v4
s3proxy.identity=$S3_ACCESS_KEY
s3proxy.credential=$S3_SECRET_KEY
jclouds.provider=filesystem-nio2
jclouds.identity=unused
jclouds.credential=unused
jclouds.filesystem.basedir=$STATE/s3data
CONF
java -Xmx256m -jar "$JAR" --properties "$STATE/s3proxy.conf" > "$STATE/s3proxy.log" 2>&1 &
echo $! > "$STATE/s3proxy.pid"
wait_port $S3_PORT $! s3proxy "$STATE/s3proxy.log" 30 || exit 1

# REST backend (compiled by the source launcher at start)
java -cp "$(cat target/stubs.cp)" stubs/backend/Backend.java $BACKEND_PORT "$STATE/backend-state.json" \
  stubs/backend/corporate.json > "$STATE/backend.log" 2>&1 &
echo $! > "$STATE/backend.pid"
wait_port $BACKEND_PORT $! backend "$STATE/backend.log" 60 || exit 1

"$@"
