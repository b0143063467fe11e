#!/bin/bash
# Builds the app's native libraries with gcc for this machine into <build>/native (java.library.path of the tests).
# $1: the JDK home whose JNI headers are used; $2: the build directory.
set -e
cd "$(dirname "$0")/.."
out=$2/native
mkdir -p $out
flags="-shared -fPIC -O2 -Wall -I$1/include -I$1/include/linux"
if [ -d src/main/c/RecnShare ]; then
    gcc $flags src/main/c/RecnShare/*.c -o $out/libRecnShare.so -lpthread -lm
fi
if [ -d src/main/c/usbaudiomidilib ]; then
    gcc $flags -Istubs/c src/main/c/usbaudiomidilib/*.c stubs/c/*.c -o $out/libusbaudiomidilib.so -lpthread -lm
fi
