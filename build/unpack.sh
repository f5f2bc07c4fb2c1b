#!/bin/bash
# Unpacks the AARs that libs.xml copied into $1/aar: classes (and inner libs) merged into
# $1/android-libs.jar, res/ into $1/res/<name> with the three rewrites Debian's aapt v1 needs,
# and the package of each AAR's manifest into $1/packages.txt (aapt --extra-packages).
set -e
T="$1"; U="$T/unpacked"; rm -rf "$U" "$T/res" "$T/merged"; mkdir -p "$U" "$T/res" "$T/merged"
: > "$T/packages.txt"
for aar in "$T"/aar/*.aar; do
  n=$(basename "$aar" .aar); d="$U/$n"; mkdir -p "$d"
  unzip -q -o "$aar" -d "$d"
  # classes still written against the old support library go through Jetifier first
  if unzip -p "$d/classes.jar" 2>/dev/null | grep -qa 'android/support/v4/'; then
    java -cp "$(ls "$T"/tools/*.jar | paste -sd:)" "$(dirname "$0")/Jetify.java" "$d/classes.jar" "$d/classes-x.jar" 2>/dev/null
    mv "$d/classes-x.jar" "$d/classes.jar"
  fi
  for j in "$d"/classes.jar "$d"/libs/*.jar; do [ -f "$j" ] && (cd "$T/merged" && unzip -q -o "$j" -x 'META-INF/*.SF' 'META-INF/*.RSA' 'META-INF/*.DSA' 'META-INF/MANIFEST.MF' 2>/dev/null || [ $? -le 1 ]); done
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
    cp -r "$d/res" "$T/res/$n"
    find "$T/res/$n" -path '*/values*' -name '*.xml' -exec sed -i -E 's#<id name="([^"]*)"\s*/>#<item type="id" name="\1"/>#g' {} +
    find "$T/res/$n" -path '*/values*' -name '*.xml' -exec perl -0pi -e 's#(<declare-styleable.*?</declare-styleable>)#my $b=$1; $b=~s/(<attr name="android:[^"]*")\s+format="[^"]*"/$1/g; $b=~s/<attr format="[^"]*"\s+(name="android:)/<attr $1/g; $b#gse' {} +
    find "$T/res/$n" -path '*/layout*' -name '*.xml' -exec sed -i 's#"@id/#"@+id/#g' {} +
  fi
  p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
  [ -n "$p" ] && echo "$p" >> "$T/packages.txt"
done
rm -f "$T/android-libs.jar"; (cd "$T/merged" && jar cf "$T/android-libs.jar" .)
# test-only AARs (androidx.test:monitor, which Robolectric needs): classes only
rm -rf "$T/test-merged"; mkdir -p "$T/test-merged"
for aar in "$T"/test-aar/*.aar; do
  d="$U/test-$(basename "$aar" .aar)"; mkdir -p "$d"; unzip -q -o "$aar" -d "$d"
  (cd "$T/test-merged" && unzip -q -o "$d/classes.jar" -x 'META-INF/MANIFEST.MF' 2>/dev/null || [ $? -le 1 ])
done
rm -f "$T/test-libs.jar"; (cd "$T/test-merged" && jar cf "$T/test-libs.jar" .)
# ARouter's annotation processor looks up android.support.v4.app.Fragment by name: Jetifier points it at AndroidX
java -cp "$(ls "$T"/tools/*.jar | paste -sd:)" "$(dirname "$0")/Jetify.java" "$T"/tools-ap/arouter-compiler-1.5.2.jar "$T/arouter-compiler-androidx.jar" 2>/dev/null
sort -u -o "$T/packages.txt" "$T/packages.txt"
