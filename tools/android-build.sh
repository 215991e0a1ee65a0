#!/bin/bash
# Android build steps that Maven has no plugin for: unzips the support library's AARs,
# writes R with Debian's aapt and the AIDL interfaces with Debian's aidl.
#   main: target/aar/*.aar -> target/aar-jars/NAME.jar and target/aar-res/NAME,
#         com.torvilix.plugin.R (ids not final) and the AIDL Java
#   test: the example app's resources apk (its, the plugin's and appcompat's resources
#         merged), its R classes and Robolectric's test_config.properties
set -e
cd "$(dirname "$0")/.."
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
T=$PWD/target
if [ "$1" = main ]; then
	mkdir -p "$T/aar-jars" "$T/generated-sources/r" "$T/generated-sources/aidl"
	for aar in "$T"/aar/*.aar; do
		name=$(basename "$aar" .aar)
		name=${name%-[0-9]*}
		unzip -p "$aar" classes.jar > "$T/aar-jars/$name.jar"
		rm -rf "$T/aar-res/$name" && mkdir -p "$T/aar-res/$name"
		unzip -qo "$aar" 'res/*' -d "$T/aar-res/$name" 2>/dev/null || true
	done
	aapt package -f -m --non-constant-id -M src/main/AndroidManifest.xml -S src/main/res \
		-I "$FRAMEWORK" -J "$T/generated-sources/r"
	find src/main/aidl -name '*.aidl' | xargs aidl -Isrc/main/aidl -o"$T/generated-sources/aidl"
else
	mkdir -p "$T/generated-test-sources/r" "$T/test-classes/com/android/tools"
	aapt package -f -m --auto-add-overlay -M src/test/AndroidManifest.xml \
		-S src/test/res -S src/main/res -S "$T/aar-res/appcompat-v7/res" -I "$FRAMEWORK" \
		--extra-packages com.torvilix.plugin:android.support.v7.appcompat \
		-J "$T/generated-test-sources/r" -F "$T/example-resources.apk"
	cat > "$T/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$PWD/src/test/AndroidManifest.xml
android_resource_apk=$T/example-resources.apk
android_custom_package=com.torvilix.example
PROPS
fi
