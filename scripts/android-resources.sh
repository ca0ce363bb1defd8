#!/usr/bin/env bash
# Build step run by Maven in generate-sources: unpacks the Android libraries (.aar) that Maven copied
# to target/aars, puts their classes in target/classes (moving two old libraries onto androidx names
# with scripts/Jetify.java), runs Debian's aapt over the app's and the libraries' resources (R.java
# and target/resources.ap_), writes Robolectric's test_config and makes the stub server's TLS key
# pair for the hosts in stubs/hosts.
set -euo pipefail
cd "$(dirname "$0")/.."
T=target
mkdir -p $T/aar-unpacked $T/classes $T/generated-sources/r $T/test-classes/com/android/tools
res=() pkgs=()
for aar in $T/aars/*.aar; do
  d=$T/aar-unpacked/$(basename "$aar" .aar)
  if [ ! -d "$d" ]; then
    mkdir -p "$d" && unzip -qo "$aar" -d "$d"
    for j in "$d"/classes.jar "$d"/libs/*.jar; do
      [ -f "$j" ] && unzip -qo "$j" -d $T/classes
    done
    case "$aar" in
      */com.afollestad.material-dialogs.*|*/me.zhanghai.android.materialprogressbar.*)
        java -cp "$T/tools/*" scripts/Jetify.java "$d/classes.jar" $T/classes
        { grep -rlZ 'android\.support\.v7\.widget' "$d/res" || true; } | xargs -0 -r sed -i \
          -e 's/android\.support\.v7\.widget\.RecyclerView/androidx.recyclerview.widget.RecyclerView/g' \
          -e 's/android\.support\.v7\.widget\./androidx.appcompat.widget./g' ;;
    esac
  fi
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
    res+=(-S "$d/res")
    pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n 1)")
  fi
done
extra=$(IFS=:; echo "${pkgs[*]}")
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -A src/main/assets -S src/main/res "${res[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk -J $T/generated-sources/r \
  -F $T/resources.ap_ --extra-packages "$extra"
top=$(pwd)
cat > $T/test-classes/com/android/tools/test_config.properties <<EOP
android_resource_apk=$top/$T/resources.ap_
android_merged_manifest=$top/src/main/AndroidManifest.xml
android_custom_package=in.shopview.shopviewseller
EOP
if [ ! -f $T/stub-keystore.p12 ]; then
  san=$(awk '{print "dns:" $2}' stubs/hosts | sort -u | paste -sd, -)
  keytool -genkeypair -keystore $T/stub-keystore.p12 -storetype PKCS12 -storepass stubpass -keypass stubpass \
    -alias stub -keyalg RSA -keysize 2048 -validity 3650 -dname CN=stub -ext "san=$san,ip:127.0.0.1" >/dev/null
fi
