#!/bin/bash
# Stand-in for the app's backend server: runs a command while the stand-in (stubs/backend/Backend.java) serves.
#   stubs/backend/with-backend.sh <command> [args...]   (no command: serve until interrupted)
# Makes target/stub-backend/{keystore,truststore}.p12 (password changeit) when missing, starts the backend
# on 127.0.0.1:443 (HTTPS) and :80 (HTTP) with stubs/backend/data, logging to target/stub-backend/backend.log,
# waits until both ports answer, runs the command, stops the backend and exits with the command's status.
# The app JVM needs: -Djdk.net.hosts.file=stubs/backend/hosts
#   -Djavax.net.ssl.trustStore=target/stub-backend/truststore.p12 -Djavax.net.ssl.trustStorePassword=changeit
set -u
cd "$(dirname "$0")/../.." || exit 1

out=target/stub-backend
ks=$out/keystore.p12
ts=$out/truststore.p12
log=$out/backend.log
mkdir -p "$out"

if [ ! -f "$ks" ]; then
    rm -f "$ts"
    keytool -genkeypair -alias backend -keyalg RSA -keysize 2048 -validity 3650 \
        -dname "CN=api.learning.example" -ext "SAN=dns:api.learning.example" \
        -storetype PKCS12 -keystore "$ks" -storepass changeit -keypass changeit >/dev/null 2>&1 \
        || { echo "with-backend: keytool could not make $ks" >&2; exit 1; }
fi
if [ ! -f "$ts" ]; then
    keytool -exportcert -rfc -alias backend -keystore "$ks" -storepass changeit -file "$out/backend.crt" >/dev/null 2>&1 &&
    keytool -importcert -noprompt -alias backend -file "$out/backend.crt" \
        -storetype PKCS12 -keystore "$ts" -storepass changeit >/dev/null 2>&1 \
        || { echo "with-backend: keytool could not make $ts" >&2; exit 1; }
fi

java stubs/backend/Backend.java stubs/backend/data "$ks" changeit >"$log" 2>&1 &
backend=$!
stop() {
    kill "$backend" 2>/dev/null
    wait "$backend" 2>/dev/null
}
trap stop EXIT
trap 'exit 130' INT TERM

answers() { (exec 3<>"/dev/tcp/127.0.0.1/$1") 2>/dev/null; }
ready=0
for _ in $(seq 1 300); do
    if ! kill -0 "$backend" 2>/dev/null; then
        echo "with-backend: the backend stopped; its log ($log):" >&2
        cat "$log" >&2
        exit 1
    fi
    # READY in the log: this process (not another one holding the ports) is serving
    if grep -q '^READY' "$log" && answers 443 && answers 80; then
        ready=1
        break
    fi
    sleep 0.2
done
if [ "$ready" != 1 ]; then
    echo "with-backend: the backend did not answer on 443 and 80 within 60 s; its log ($log):" >&2
    cat "$log" >&2
    exit 1
fi

if [ $# -eq 0 ]; then
    echo "with-backend: serving (log: $log); Ctrl-C stops it"
    wait "$backend"
    exit $?
fi
"$@"
status=$?
exit $status
