#!/usr/bin/env bash
# Run by the Maven build (generate-sources). Takes the AndroidX AARs apart (classes onto the class
# path, res to aapt), makes the resource package and R for the AndroidX packages with Debian's
# aapt (the app's R.java is committed; res/values/public.xml pins its ids), and builds the native
# stand-in stubs/native-lib with gcc.
# Arguments: target directory, framework-res.apk, java.home
set -eu
T=$1 FRAMEWORK=$2 JDK=$3
mkdir -p "$T/classes" "$T/generated-sources/r" "$T/native"
S=() PACKAGES=
for f in "$T"/aars/*.aar; do
  d=$T/aar/$(basename "$f" .aar)
  rm -rf "$d"; mkdir -p "$d"; unzip -qo "$f" -d "$d"
  [ ! -f "$d/classes.jar" ] || unzip -qo "$d/classes.jar" -d "$T/classes" -x 'META-INF/*'
  if [ -d "$d/res" ]; then
    # aapt1 does not know <id name="x"/>
    [ ! -f "$d/res/values/values.xml" ] || sed -i 's|<id name=\("[^"]*"\) */>|<item type="id" name=\1/>|g' "$d/res/values/values.xml"
    S+=(-S "$d/res")
  fi
  # R for each AAR's package; viewpager2's R.java is committed
  p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
  if [ "$p" != androidx.viewpager2 ]; then
    PACKAGES=${PACKAGES:+$PACKAGES:}$p
  fi
done
aapt package -f -m --auto-add-overlay --non-constant-id -M src/main/AndroidManifest.xml -S src/main/res "${S[@]}" \
  -A src/main/assets -I "$FRAMEWORK" -F "$T/resources.ap_" -J "$T/generated-sources/r" --extra-packages "$PACKAGES"
rm -f "$T/generated-sources/r/com/calmeria/rd/kiosk/engine/netcore/R.java"
gcc -shared -fPIC -O2 -Wall -I"$JDK/include" -I"$JDK/include/linux" -o "$T/native/libnative-lib.so" stubs/native-lib/native-lib.c
