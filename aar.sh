#!/usr/bin/env bash
# Makes the AARs that Maven copied to target/aars usable, as an Android build would: the classes of
# each one go to target/classes, the resources of all are linked by Debian's aapt2 into one resource
# apk whose R classes are compiled too, and test_config.properties points Robolectric at that apk.
set -euo pipefail
cd "$(dirname "$0")"
t=target
rm -rf $t/aar $t/r
mkdir -p $t/aar $t/r $t/classes $t/test-classes/com/android/tools
packages=()
resources=()
for aar in $t/aars/*.aar; do
    dir=$t/aar/$(basename "$aar" .aar)
    unzip -q -o "$aar" -d "$dir"
    unzip -q -o "$dir/classes.jar" -d $t/classes
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
    if [ -n "$(ls -A "$dir/res" 2>/dev/null)" ]; then
        aapt2 compile --dir "$dir/res" -o "$dir/res.zip"
        resources+=(-R "$dir/res.zip")
    fi
done
aapt2 link -o $t/resources.ap_ -I /usr/share/android-framework-res/framework-res.apk \
    --manifest src/main/AndroidManifest.xml --extra-packages "$(IFS=:; echo "${packages[*]}")" \
    --auto-add-overlay --java $t/r "${resources[@]}"
javac -nowarn -d $t/classes $(find $t/r -name R.java)
cat > $t/test-classes/com/android/tools/test_config.properties <<PROPERTIES
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$t/resources.ap_
android_custom_package=com.leon.view.extensions
PROPERTIES
