#!/usr/bin/env bash
# Makes the PKCS12 key material of the token endpoint stand-in and of its demo client (already
# committed; run again only to renew it). Every store's password is "changeit".
#   server.p12  - the endpoint's key pair, certificate with SAN localhost and 127.0.0.1
#   client.p12  - the demo client's key pair, alias demo-client (the client's key store)
#   trust.p12   - the endpoint's certificate (the client's trust store)
#   clients.p12 - the demo client's certificate under its client id (the endpoint checks JWTs with it)
set -e
cd "$(dirname "$0")"
rm -f server.p12 client.p12 trust.p12 clients.p12 ./*.cer
p=changeit
keytool -genkeypair -storetype PKCS12 -keystore server.p12 -storepass $p -alias server -keyalg RSA -keysize 2048 \
  -validity 36500 -dname CN=localhost -ext SAN=dns:localhost,ip:127.0.0.1
keytool -genkeypair -storetype PKCS12 -keystore client.p12 -storepass $p -alias demo-client -keyalg RSA -keysize 2048 \
  -validity 36500 -dname CN=demo-client
keytool -exportcert -keystore server.p12 -storepass $p -alias server -file server.cer
keytool -importcert -noprompt -storetype PKCS12 -keystore trust.p12 -storepass $p -alias server -file server.cer
keytool -exportcert -keystore client.p12 -storepass $p -alias demo-client -file client.cer
keytool -importcert -noprompt -storetype PKCS12 -keystore clients.p12 -storepass $p -alias demo-client -file client.cer
rm -f ./*.cer
