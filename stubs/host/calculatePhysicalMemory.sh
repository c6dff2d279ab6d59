#!/usr/bin/env bash
# STAND-IN for the platform's memory script (/opt/Jaltatia/aus/bin/calculatePhysicalMemory.sh):
# the machine's physical memory in MB, from /proc/meminfo.
awk '/^MemTotal:/ { printf "%d MB\n", $2 / 1024 }' /proc/meminfo
