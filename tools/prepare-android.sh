#!/usr/bin/env bash
# Unpacks the Android libraries that Maven can't put on a class path (ActionBarSherlock's aar,
# ViewPagerIndicator's apklib, androidx.test:monitor's aar) and has Debian's aapt make R and the
# resource table that Robolectric loads.
set -euo pipefail
target=$1
base=$(cd "$(dirname "$0")/.." && pwd)
deps=$target/deps
mkdir -p "$target/classes" "$target/test-classes" "$target/generated-sources/r"
if [ ! -d "$deps/actionbarsherlock" ]; then
    unzip -qo "$deps/actionbarsherlock.aar" -d "$deps/actionbarsherlock"
    unzip -qo "$deps/library.apklib" -d "$deps/viewpagerindicator"
    unzip -qo "$deps/monitor.aar" -d "$deps/monitor"
fi
unzip -qo "$deps/actionbarsherlock/classes.jar" -d "$target/classes" -x 'META-INF/*'
unzip -qo "$deps/monitor/classes.jar" -d "$target/test-classes" -x 'META-INF/*'
assets=()
[ -d "$base/src/main/assets" ] && assets=(-A "$base/src/main/assets")
aapt package -f -m -J "$target/generated-sources/r" -M "$base/src/main/AndroidManifest.xml" \
    -S "$base/src/main/res" -S "$deps/actionbarsherlock/res" -S "$deps/viewpagerindicator/res" "${assets[@]}" \
    -I /usr/share/android-framework-res/framework-res.apk -F "$target/resources.ap_" \
    --auto-add-overlay --extra-packages com.actionbarsherlock:com.viewpagerindicator
