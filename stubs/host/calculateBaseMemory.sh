#!/usr/bin/env bash
# STAND-IN for the platform's memory script (/opt/Jaltatia/aus/bin/calculateBaseMemory.sh): the
# memory in MB the machine already uses (total less available), from /proc/meminfo.
awk '/^MemTotal:/ { t = $2 } /^MemAvailable:/ { a = $2 } END { printf "%d MB\n", (t - a) / 1024 }' /proc/meminfo
