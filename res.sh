#!/bin/bash
# unpack AAR classes into target/classes, their res into target/aar-res, then run aapt over app + AAR res
set -e
mkdir -p target/classes target/aar-res target/gen
S=(-S src/main/res); P=(com.neusoft.libuicustom)
for f in target/aars/*.aar; do
  n=$(basename "$f" .aar)
  if unzip -l "$f" classes.jar >/dev/null 2>&1; then unzip -p "$f" classes.jar > target/x.jar; unzip -o -q target/x.jar -d target/classes; fi
  if unzip -l "$f" 'res/*' >/dev/null 2>&1; then
    rm -rf target/aar-res/$n; unzip -o -q "$f" 'res/*' -d target/aar-res/$n
    S+=(-S target/aar-res/$n/res)
    P+=($(unzip -p "$f" AndroidManifest.xml | grep -o 'package="[^"]*"' | cut -d'"' -f2))
  fi
done
extra=$(IFS=:; echo "${P[*]}")
aapt package -f -m --auto-add-overlay ${extra:+--extra-packages $extra} -J target/gen -M src/main/AndroidManifest.xml "${S[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk -F target/resources.ap_
