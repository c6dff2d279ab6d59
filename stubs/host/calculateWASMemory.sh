#!/usr/bin/env bash
# STAND-IN for the platform's memory script (/opt/Jaltatia/aus/bin/calculateWASMemory.sh): the heap
# in MB for the application server, a quarter of physical memory and at most 4096, from /proc/meminfo.
awk '/^MemTotal:/ { m = int($2 / 1024 / 4); if (m > 4096) m = 4096; printf "%d MB\n", m }' /proc/meminfo
