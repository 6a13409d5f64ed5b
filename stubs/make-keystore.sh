#!/bin/bash
# Makes the stubs' self-signed certificate (DIR/server.p12) and a trust store holding it (DIR/trust.p12).
set -e
dir="$1"
if [ -f "$dir/server.p12" ] && [ -f "$dir/trust.p12" ]; then
	exit 0
fi
mkdir -p "$dir"
rm -f "$dir/server.p12" "$dir/trust.p12" "$dir/stub.cer"
keytool -genkeypair -keyalg RSA -keysize 2048 -alias stub -storetype PKCS12 \
	-keystore "$dir/server.p12" -storepass changeit -validity 3650 -dname CN=stubs \
	-ext SAN=dns:app-backend.example,dns:api.example,dns:api.twitter.com,dns:upload.twitter.com,dns:s3.amazonaws.com,dns:rantable-uploads.s3.amazonaws.com,dns:graph.facebook.com
keytool -exportcert -alias stub -keystore "$dir/server.p12" -storetype PKCS12 -storepass changeit -file "$dir/stub.cer"
keytool -importcert -noprompt -alias stub -file "$dir/stub.cer" -keystore "$dir/trust.p12" -storetype PKCS12 -storepass changeit
rm -f "$dir/stub.cer"
