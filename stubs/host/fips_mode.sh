#!/usr/bin/env bash
# STAND-IN for the platform's FIPS mode tool (/opt/Jaltatia/bin/fips_mode.sh): "-q" prints
# "enabled" when the kernel runs in FIPS mode, else "disabled".
if [ "$1" != "-q" ]; then echo "usage: $0 -q" >&2; exit 2; fi
if [ "$(cat /proc/sys/crypto/fips_enabled 2>/dev/null)" = "1" ]; then echo enabled; else echo disabled; fi
