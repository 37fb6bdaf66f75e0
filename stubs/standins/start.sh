#!/usr/bin/env bash
# STAND-IN start script, not part of the client: creates (once) a self-signed certificate for the
# hosts the client names, a trust store holding it and a hosts file pointing those hosts at this
# machine, all under stubs/target/standins, then starts the stand-in servers (StandIns.java) on
# port 443. Run from the project root; extra options go to the servers, e.g. --latest-version=1.0.1
set -euo pipefail
cd "$(dirname "$0")/../.."
state=stubs/target/standins
mkdir -p "$state"
hosts="localhost downloads-dev.example downloads-test.example downloads-uat.example downloads-prod.example logging-config.example login.example"
if [ ! -f "$state/standins.p12" ]; then
  san="ip:127.0.0.1$(printf ',dns:%s' $hosts)"
  keytool -genkeypair -alias standins -keyalg RSA -keysize 2048 -validity 3650 -dname "CN=localhost" \
    -ext "SAN=$san" -keystore "$state/standins.p12" -storetype PKCS12 -storepass changeit
  keytool -exportcert -rfc -alias standins -keystore "$state/standins.p12" -storepass changeit -file "$state/standins.crt"
  keytool -importcert -noprompt -alias standins -file "$state/standins.crt" \
    -keystore "$state/truststore.p12" -storetype PKCS12 -storepass changeit
fi
echo "127.0.0.1 $hosts" > "$state/hosts"
exec java stubs/standins/StandIns.java "$@"
