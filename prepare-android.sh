#!/usr/bin/env bash
# The Android steps Maven has no plugin for here, run by Maven in generate-sources:
# unpacks each AAR that copy-dependencies put in target/aar (its classes onto target/classes, its
# res for aapt), has Debian's aapt write R and the resource apk that Robolectric reads, and builds
# the JNI stand-ins of stubs/native. Argument: the JDK's home (for the JNI headers).
set -euo pipefail
cd "$(dirname "$0")"
JDK=$1
T=target
rm -rf "$T/aars" "$T/generated-sources/r"
mkdir -p "$T/aars" "$T/classes" "$T/generated-sources/r" "$T/native"

res=() assets=() packages=()
for aar in "$T"/aar/*.aar; do
    dir="$T/aars/$(basename "$aar" .aar)"
    unzip -qo "$aar" -d "$dir"
    [ -f "$dir/classes.jar" ] && unzip -qo "$dir/classes.jar" -d "$T/classes"
    [ -d "$dir/res" ] && res+=(-S "$dir/res")
    [ -d "$dir/assets" ] && assets+=(-A "$dir/assets")
    # Each library whose R.txt is not empty reads its own R class; androidx.cardview's is a source file.
    package=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml")
    [ -s "$dir/R.txt" ] && [ "$package" != androidx.cardview ] && packages+=("$package")
done

extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay \
    -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" "${assets[@]}" \
    -I /usr/share/android-framework-res/framework-res.apk \
    --extra-packages "$extra" \
    -J "$T/generated-sources/r" -F "$T/resources.ap_"

gcc -shared -fPIC -O2 -I"$JDK/include" -I"$JDK/include/linux" stubs/native/actclient.c -o "$T/native/libactclient.so" -lpthread
gcc -shared -fPIC -O2 stubs/native/native.c -o "$T/native/libnative.so"
