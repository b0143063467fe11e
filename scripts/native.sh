#!/bin/bash
# Builds the app's native libraries with gcc for this machine into <build>/native (java.library.path of the tests).
# $1: the JDK home whose JNI headers are used; $2: the build directory.
set -e
cd "$(dirname "$0")/.."
out=$2/native
mkdir -p $out
flags="-shared -fPIC -O2 -Wall -I$1/include -I$1/include/linux"
# the stand-in instrument: one library that both of the app's libraries link, found beside them
gcc $flags stubs/c/*.c -Wl,-soname,libusb_instrument.so -o $out/libusb_instrument.so -lpthread -lm
flags="$flags -Istubs/c -L$out -lusb_instrument -Wl,-rpath,\$ORIGIN"
if [ -d src/main/c/RecnShare ]; then
    gcc src/main/c/RecnShare/*.c $flags -o $out/libRecnShare.so -lpthread -lm
fi
if [ -d src/main/c/usbaudiomidilib ]; then
    gcc src/main/c/usbaudiomidilib/*.c $flags -o $out/libusbaudiomidilib.so -lpthread -lm
fi
