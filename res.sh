#!/bin/bash
# Run by Maven at generate-sources: unpacks the AARs that maven-dependency-plugin copied, puts their
# classes into target/classes, links src/main/res and every AAR's res/ with Debian's aapt into R.java
# (for com.ch.myfreelap, each AAR's package and soldarix.com.soldarix_android) and target/resources.ap_,
# and writes the test_config.properties through which Robolectric finds them.
set -e
T=target; mkdir -p $T/aar $T/generated-sources/r $T/classes $T/test-classes/com/android/tools
S=(); P=(soldarix.com.soldarix_android)
for f in $T/aarfiles/*.aar; do n=$(basename $f .aar); [ -d $T/aar/$n ] || unzip -qo $f -d $T/aar/$n; done
for d in $T/aar/*/; do
  [ -f "$d/classes.jar" ] && (cd $T/classes && unzip -qo "../../$d/classes.jar" -x "META-INF/*" 2>/dev/null || true)
  if [ -d "$d/res" ]; then S+=(-S "$d/res"); P+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)"); fi
done
aapt package -f -m --auto-add-overlay -J $T/generated-sources/r -M src/main/AndroidManifest.xml -S src/main/res "${S[@]}" \
  -A src/main/assets --extra-packages "$(IFS=:; echo "${P[*]}")" \
  -I /usr/share/android-framework-res/framework-res.apk -F $T/resources.ap_
cat > $T/test-classes/com/android/tools/test_config.properties <<P
android_resource_apk=$PWD/$T/resources.ap_
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_merged_assets=$PWD/src/main/assets
android_custom_package=com.ch.myfreelap
P
