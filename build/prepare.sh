#!/bin/bash
# Runs at generate-sources: puts the classes of the AARs that Maven copied to target/aars on the
# class paths (androidx.test's on the tests' only) and makes R and target/resources.ap_ with
# Debian's aapt, then tells Robolectric where the manifest, the resources and android-all ($1) are.
set -e
work=target/aar-unpacked
gen=target/generated-sources/r
rm -rf "$work" "$gen"
mkdir -p "$work" "$gen" target/classes target/test-classes/com/android/tools
res=()
packages=
for aar in target/aars/*.aar; do
    dir="$work/$(basename "$aar" .aar)"
    unzip -q -o "$aar" -d "$dir"
    dest=target/classes
    case "$dir" in */androidx.test.*) dest=target/test-classes ;; esac
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
        [ -f "$jar" ] && unzip -q -o "$jar" -d "$dest"
    done
    if [ -n "$(ls -A "$dir/res" 2>/dev/null)" ]; then
        res+=(-S "$dir/res")
        packages="$packages:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)"
    fi
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml \
    -I /usr/share/android-framework-res/framework-res.apk \
    -S src/main/res "${res[@]}" --extra-packages "${packages#:}" -J "$gen" -F target/resources.ap_
cat > target/test-classes/com/android/tools/test_config.properties <<END
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/target/resources.ap_
android_custom_package=com.raldenor.callblocker
END
echo "org.robolectric\:android-all\:15-robolectric-14663667-2=$1" > target/test-classes/robolectric-deps.properties
