#!/bin/sh
# The sample target program: records that it ran and with which arguments.
echo "started with: $*" > started.txt
