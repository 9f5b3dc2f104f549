#!/bin/bash
# Unpacks the AAR dependencies, puts their classes on the class path and builds R and the resource package.
# The data-binding library's R is committed with fixed ids (src/main/java/com/android/databinding/library/R.java),
# so its package stays out of --extra-packages.
set -e
t=target; rm -rf $t/aar $t/generated-sources/r; mkdir -p $t/aar $t/classes $t/generated-sources/r
res=() pk=(com.elberix.videoplayer)
for a in $t/aar-files/*.aar; do
  d=$t/aar/$(basename "$a" .aar); mkdir -p "$d"; (cd "$d" && jar xf "$OLDPWD/$a")
  [ -f "$d/classes.jar" ] && (cd $t/classes && jar xf "$OLDPWD/$d/classes.jar")
  p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
  [ -d "$d/res" ] && [ "$p" != com.android.databinding.library ] && res+=(-S "$d/res") && pk+=("$p")
done
extra=$(IFS=:; echo "${pk[*]}")
aapt package -f --auto-add-overlay -m -J $t/generated-sources/r -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
  $([ -d src/main/assets ] && echo -A src/main/assets) --custom-package com.valvitix.fad3 --extra-packages $extra \
  -I /usr/share/android-framework-res/framework-res.apk -F $t/resources.ap_
# Manifest.java (the C2D permission) is committed in src.
rm -f $t/generated-sources/r/com/valvitix/fad3/Manifest.java
