#!/usr/bin/env bash
# Puts the stand-ins of the platform's host scripts where the libraries run them, makes the
# folder of the redeploy scripts, and installs Debian's sudo when missing. Run as root.
set -e
here=$(cd "$(dirname "$0")" && pwd)
if ! command -v sudo >/dev/null; then
  apt-get update -qq && DEBIAN_FRONTEND=noninteractive apt-get install -y -qq sudo >/dev/null
fi
install -D -m 755 "$here/hadb_ctl.sh" /opt/Jaltatia/aus/db/hadb_ctl.sh
install -D -m 755 "$here/fips_mode.sh" /opt/Jaltatia/bin/fips_mode.sh
for script in calculatePhysicalMemory.sh calculateBaseMemory.sh calculateWASMemory.sh; do
  install -D -m 755 "$here/$script" "/opt/Jaltatia/aus/bin/$script"
done
mkdir -p /var/jaltatia/dcm/scripts
echo "host scripts installed"
