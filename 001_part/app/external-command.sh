#!/bin/sh
# Example external command: appends what EEWDisplay hands it to external-commands.log.
echo "$(date -u +%Y-%m-%dT%H:%M:%SZ) $*" >> external-commands.log
