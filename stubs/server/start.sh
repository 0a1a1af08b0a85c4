#!/usr/bin/env bash
# Starts the server stand-in (StubServer.java) in the background unless it already answers
# from this checkout's current sources and seed.
# It listens on 127.0.0.1:80 (http) and :443 (https, with a keystore made here by keytool for
# the host names in stubs/hosts); its log is target/stub-server/server.log and the SMS outbox
# target/stub-server/outbox.txt.
set -euo pipefail
root=$(cd "$(dirname "$0")/../.." && pwd)
dir=$root/target/stub-server
keystore=$dir/keystore.p12
version=$( (echo "$root"; cat "$root"/stubs/server/* "$root/stubs/hosts") | sha1sum | cut -d' ' -f1)

if [[ -f $keystore && "$(cat "$dir/version" 2>/dev/null)" == "$version" ]] && exec 3<>/dev/tcp/127.0.0.1/80 2>/dev/null; then
  printf 'GET /stub/ping HTTP/1.0\r\n\r\n' >&3
  if grep -qF "stub-server $root/stubs/server/seed.json" <&3; then exit 0; fi
fi
if pkill -f 'StubServer .*stub-server'; then sleep 1; fi

mkdir -p "$dir/classes"
if [[ ! -f $keystore ]]; then
  san=$(grep -v '^#' "$root/stubs/hosts" | tr -s ' ' '\n' | tail -n +2 | sed 's/^/dns:/' | paste -sd, -)
  keytool -genkeypair -alias stub -keyalg RSA -keysize 2048 -validity 3650 -dname CN=stub-server \
    -ext "SAN=$san" -storetype PKCS12 -keystore "$keystore" -storepass stubpass -keypass stubpass >/dev/null
fi
javac -nowarn -encoding UTF-8 -d "$dir/classes" "$root"/stubs/server/*.java
echo "$version" > "$dir/version"
setsid nohup java -Djava.awt.headless=true -cp "$dir/classes" StubServer "$root/stubs/server/seed.json" \
  "$keystore" stubpass "$dir/outbox.txt" "$dir/uploads" > "$dir/server.log" 2>&1 < /dev/null &
for i in $(seq 50); do
  if (exec 3<>/dev/tcp/127.0.0.1/443) 2>/dev/null; then exit 0; fi
  sleep 0.2
done
echo "stub server did not start; see $dir/server.log" >&2
exit 1
