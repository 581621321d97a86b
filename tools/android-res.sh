#!/usr/bin/env bash
# Unpacks the AARs that Maven copied to target/aar onto the class path and builds the app's
# resources with Debian's aapt: R classes for the app and each library, and target/app.ap_ with
# the config that Robolectric reads.
set -eu
base=${1:-.}
cd "$base"
t=target
rm -rf "$t/aar/x" "$t/generated-sources/r"
mkdir -p "$t/aar/x" "$t/classes" "$t/test-classes/com/android/tools" "$t/generated-sources/r"
res=() pkgs=()
for aar in "$t"/aar/*.aar; do
    name=$(basename "$aar" .aar)
    dir="$t/aar/x/$name"
    unzip -qo "$aar" -d "$dir"
    case "$name" in
        monitor-*|espresso-idling-resource-*) out="$t/test-classes" ;;
        *) out="$t/classes" ;;
    esac
    [ -f "$dir/classes.jar" ] && unzip -qo "$dir/classes.jar" -d "$out" -x 'META-INF/*'
    if [ -d "$dir/res" ] && [ "$out" = "$t/classes" ]; then
        # aapt doesn't know <id name="x"/>, the form that the lifecycle and savedstate AARs use.
        find "$dir/res" -name '*.xml' -path '*values*' -exec sed -i 's/<id name="\([^"]*\)"\s*\/>/<item type="id" name="\1"\/>/g' {} +
        res+=(-S "$dir/res")
        pkgs+=("$(grep -o 'package="[^"]*"' "$dir/AndroidManifest.xml" | head -1 | cut -d'"' -f2)")
    fi
done
aapt package -f -m --auto-add-overlay \
    -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
    -I /usr/share/android-framework-res/framework-res.apk \
    --extra-packages "$(IFS=:; echo "${pkgs[*]}")" \
    -J "$t/generated-sources/r" -F "$t/app.ap_"
# The first commit holds these two R classes; aapt's copies would clash with them.
rm -f "$t/generated-sources/r/com/sellafen/pet/R.java" "$t/generated-sources/r/androidx/fragment/R.java"
cat > "$t/test-classes/com/android/tools/test_config.properties" <<CONF
android_resource_apk=$PWD/$t/app.ap_
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_custom_package=com.sellafen.pet
CONF
