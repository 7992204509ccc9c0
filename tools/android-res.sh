#!/bin/bash
# Runs in generate-sources: stages the sources, puts the classes of every unpacked AAR into target/classes and
# compiles app + library resources with aapt2 into target/resources.ap_ and R.java files.
set -euo pipefail
cd "$(dirname "$0")/.."
T=target; A=$T/aar; GEN=$T/generated-sources/r; FLAT=$T/flat
FRAMEWORK=${ANDROID_FRAMEWORK:-/usr/share/android-framework-res/framework-res.apk}
# library packages whose R class is checked in (must not be generated twice)
SKIP_PKGS=" ${SKIP_R_PACKAGES:-} "
mkdir -p $T/classes "$GEN" $A $FLAT
# sources that compile so far: src/main/java and stubs/libs minus the files and folders listed in
# tools/excluded-sources.txt (paths inside those source roots)
rm -rf $T/staged-src; mkdir -p $T/staged-src; cp -r src/main/java/. stubs/libs/. $T/staged-src/
# STAGE_ALL=1 stages everything, to list the compiler's errors over the whole tree
[ -n "${STAGE_ALL:-}" ] || grep -v '^#' tools/excluded-sources.txt | while read -r f; do [ -z "$f" ] || rm -rf "$T/staged-src/$f"; done || true
for f in $T/aar-files/*.aar; do          # unzip each AAR once (no 'aar' unarchiver in Maven)
  d=$A/$(basename "$f" .aar); [ -d "$d" ] && continue
  unzip -qo "$f" -d "$d"; rm -rf "$d/jni"
  # core >= 1.7 declares android:lStar (API 31) in styleable ColorStateListItem; the API-29 framework-res
  # has no such attr ("resource android:attr/lStar not found"). Replace it with a local attr named
  # android_lStar so the R field is still called ColorStateListItem_android_lStar (core's code reads it).
  [ -d "$d/res" ] && grep -rlq 'name="android:lStar"' "$d/res" 2>/dev/null && \
    find "$d/res" -path '*/values*' -name '*.xml' -exec perl -pi -e 's#<attr name="android:lStar"\s*/>#<attr format="float" name="android_lStar"/>#g' {} +
done
# Kotlin compiler plugins: undo the com.intellij relocation of the '-embeddable' flavour
KP=$T/kotlin-plugins
echo 'rule org.jetbrains.kotlin.com.intellij.** com.intellij.@1' > $KP/rules.txt
for j in kotlin-parcelize-compiler; do
  [ -f $KP/$j-maven.jar ] || java -cp "$KP/jarjar.jar:$KP/asm.jar:$KP/asm-commons.jar:$KP/asm-tree.jar:$KP/asm-analysis.jar" \
    org.pantsbuild.jarjar.Main process $KP/rules.txt $KP/$j.jar $KP/$j-maven.jar
done
LIBS=(); PKGS=()
for d in $A/*/; do
  n=$(basename "$d")
  [ -f "$d/classes.jar" ] && unzip -qo "$d/classes.jar" -d $T/classes
  for j in "$d"libs/*.jar; do [ -f "$j" ] && unzip -qo "$j" -d $T/classes; done
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
    [ -f $FLAT/$n.zip ] || aapt2 compile --dir "$d/res" -o $FLAT/$n.zip
    LIBS+=($FLAT/$n.zip)
  fi
  if [ -s "$d/R.txt" ]; then
    pkg=$(grep -o 'package="[^"]*"' "$d/AndroidManifest.xml" | head -1 | cut -d'"' -f2)
    case "$SKIP_PKGS" in *" $pkg "*) ;; *) PKGS+=("$pkg");; esac
  fi
done
EXTRA=$(IFS=:; echo "${PKGS[*]}")
APP_PKG=$(grep -o 'package="[^"]*"' src/main/AndroidManifest.xml | head -1 | cut -d'"' -f2)
# stable ids: hand-pinned ones plus every attr/id of the checked-in library R classes (decimal -> hex)
IDS=$T/stable-ids.txt; : > $IDS
grep -v '^#' tools/stable-ids.txt | sed "s#^#$APP_PKG:#" >> $IDS || true
for p in $SKIP_PKGS; do
  r=src/main/java/${p//.//}/R.java; [ -f "$r" ] || continue
  awk -v P="$APP_PKG" '/static final class /{t=$5} /static final int [A-Za-z_0-9]+ *= *[0-9]+;/ && (t=="attr"||t=="id"){
      n=$5; v=$7; sub(/;/,"",v); printf "%s:%s/%s = 0x%08x\n", P, t, n, v }' "$r" >> $IDS
done
sort -u -o $IDS $IDS
aapt2 compile --dir src/main/res -o $FLAT/app.zip
aapt2 link -o $T/resources.ap_ -I $FRAMEWORK --manifest src/main/AndroidManifest.xml \
  --java "$GEN" --extra-packages "$EXTRA" --auto-add-overlay --stable-ids $IDS \
  "${LIBS[@]}" -R $FLAT/app.zip
