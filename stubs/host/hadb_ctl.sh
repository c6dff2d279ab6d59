#!/usr/bin/env bash
# STAND-IN for the platform's HA database controller (/opt/Jaltatia/aus/db/hadb_ctl.sh). No HA
# database runs here: "status" reports the instance "hadb" as up, as the real one does when its
# database runs.
case "$1" in
  status) echo "hadb up" ;;
  *) echo "usage: $0 status" >&2; exit 2 ;;
esac
