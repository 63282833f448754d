#!/bin/bash
# Turns the manifest, res/, assets/ and the database SQL into the resource package Robolectric loads,
# and builds the stand-in native library. Run by Maven in generate-resources; needs aapt, sqlite3, gcc.
set -e
cd "$(dirname "$0")/.."
T=target
rm -rf $T/assets && mkdir -p $T/assets/db $T/native $T/test-classes/com/android/tools
[ -d src/main/assets ] && cp -r src/main/assets/. $T/assets/
rm -f $T/assets/db/goldenmenu.db
sqlite3 $T/assets/db/goldenmenu.db < src/main/sql/goldenmenu.sql
aapt package -f --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res -A $T/assets \
	-I /usr/share/android-framework-res/framework-res.apk -F $T/resources.ap_
# Robolectric's androidx.test dependencies come as .aar: their classes.jar goes on the test classpath.
mkdir -p $T/aar
unzip -p "$1/androidx/test/monitor/1.8.0/monitor-1.8.0.aar" classes.jar > $T/aar/monitor.jar
unzip -p "$1/androidx/test/espresso/espresso-idling-resource/3.7.0/espresso-idling-resource-3.7.0.aar" classes.jar > $T/aar/espresso-idling-resource.jar
gcc -shared -fPIC -o $T/native/libKISACrypto.so stubs/native/KISACrypto.c
cat > $T/test-classes/com/android/tools/test_config.properties <<PROPS
android_resource_apk=$PWD/$T/resources.ap_
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_merged_assets=$PWD/$T/assets
android_custom_package=com.rentevo.restaurant.glo
PROPS
