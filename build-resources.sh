#!/usr/bin/env bash
# Run by Maven: unpacks the AARs in target/aar (the app's) and target/test-aar (the tests'), puts
# their classes in target/classes and target/test-aar-classes, and has Debian's aapt make R and the
# resource apk that Robolectric reads.
set -e
cd target
mkdir -p aar-unpacked classes test-aar-classes generated-sources/r
res=() packages=()
unpack() {
    dir=aar-unpacked/$(basename "$1" .aar)
    unzip -qo "$1" -d "$dir"
    [ ! -f "$dir/classes.jar" ] || unzip -qo "$dir/classes.jar" -d "$2"
}
for aar in test-aar/*.aar; do unpack "$aar" test-aar-classes; done
for aar in aar/*.aar; do
    unpack "$aar" classes
    [ ! -d "$dir/res" ] || res+=(-S "$dir/res")
    packages+=("$(grep -o 'package="[^"]*"' "$dir/AndroidManifest.xml" | cut -d'"' -f2)")
done
aapt package -f -m --auto-add-overlay -M ../src/main/AndroidManifest.xml -S ../src/main/res "${res[@]}" \
    -I /usr/share/android-framework-res/framework-res.apk --extra-packages "$(IFS=:; echo "${packages[*]}")" \
    -J generated-sources/r -F resources.ap_
