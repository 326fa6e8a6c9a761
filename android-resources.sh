#!/bin/bash
# Build step run by Maven (generate-sources): unpacks the AARs that copy-dependencies put under
# target/aar, puts their classes on the class path (target/classes, or target/test-classes for the
# AARs that only the tests pull) and compiles src/main/res with the libraries' res into R and
# target/resources.ap_ with Debian's aapt. $1: the framework-res.apk that aapt links against,
# $2: the build directory.
set -e
cd "$(dirname "$0")"
target=${2:-target}
mkdir -p $target/classes $target/test-classes $target/generated-sources/r
res_args=()
packages=()
for kind in main test; do
    [ $kind = main ] && out=$target/classes || out=$target/test-classes
    for aar in $(find $target/aar/$kind -name '*.aar' 2>/dev/null | sort); do
        dir=$target/unpacked/$(basename "$aar" .aar)
        if [ ! -d "$dir" ]; then
            mkdir -p "$dir" && unzip -qo "$aar" -d "$dir"
        fi
        for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
            if [ -f "$jar" ]; then unzip -qqo "$jar" -d $out -x 'META-INF/*' 2>/dev/null || true; fi
        done
        # AndroidX res clash with the support library's: their classes only
        package=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)
        if [ $kind = main ] && [[ "$package" != androidx.* ]]; then
            if [ -n "$(ls -A "$dir/res" 2>/dev/null)" ]; then res_args+=(-S "$dir/res"); fi
            if [ -s "$dir/R.txt" ]; then
                packages+=("$package")
            fi
        fi
    done
done
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay --no-version-vectors ${extra:+--extra-packages $extra} \
    -M src/main/AndroidManifest.xml -S src/main/res "${res_args[@]}" \
    $( [ -d src/main/assets ] && echo -A src/main/assets ) \
    -I "$1" -J $target/generated-sources/r -F $target/resources.ap_
# the project holds its own Manifest class
find $target/generated-sources/r -name Manifest.java -delete
