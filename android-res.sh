#!/bin/bash
# Unpacks each AAR in target/aar, puts its classes in target/classes, and has aapt link its res/
# with the app's into R (target/generated-sources/r) and target/resources.ap_.
set -e
mkdir -p target/classes target/generated-sources/r
res=()
for aar in target/aar/*.aar; do
    dir=${aar%.aar}
    mkdir -p "$dir"
    (cd "$dir" && jar xf "../$(basename "$aar")")
    if [ -f "$dir/classes.jar" ]; then (cd target/classes && jar xf "../../$dir/classes.jar"); fi
    if [ -d "$dir/res" ]; then res+=(-S "$dir/res"); fi
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
    -I /usr/share/android-framework-res/framework-res.apk -J target/generated-sources/r \
    -F target/resources.ap_ --extra-packages android.support.v7.appcompat
