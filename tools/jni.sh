#!/bin/sh
# Run by exec-maven-plugin in generate-sources: builds the native stand-ins in stubs/native
# (libJPLNetwork.so, libCommEncryptLib.so) with gcc for this machine into target/native.
# $1 is Maven's java.home; without it the JDK is found from javac.
set -eu
J=${1:-}
[ -f "$J/include/jni.h" ] || J=$(dirname "$(dirname "$(readlink -f "$(command -v javac)")")")
mkdir -p target/native
for n in JPLNetwork CommEncryptLib; do
  gcc -shared -fPIC -O2 -I"$J/include" -I"$J/include/linux" -o target/native/lib$n.so stubs/native/$n.c
done
