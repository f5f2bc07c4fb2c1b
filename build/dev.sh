#!/bin/bash
# Developer check: compiles the whole tree (not only what pom.xml builds) and reports
# errors per folder. Usage: build/dev.sh [OUTDIR]   (logs: OUTDIR/kotlin.log, OUTDIR/javac.log)
# SKIP_KOTLIN=1 skips the Kotlin step (faster; Java errors about Kotlin classes then remain).
# It does not replace the Maven build; it shows what is left to mend.
cd "$(dirname "$0")/.."
OUT=${1:-$(mktemp -d /tmp/dev.XXXX)}; mkdir -p "$OUT/gen" "$OUT/kt" "$OUT/cls"
R=~/.m2/repository; T=build/target
[ -f $T/android-libs.jar ] || mvn -q -B -f build/libs.xml process-resources >/dev/null
CP=$R/org/robolectric/android-all/15-robolectric-14663667-2/android-all-15-robolectric-14663667-2.jar:$T/android-libs.jar
for a in $(cat build/jars.txt); do IFS=: read g ar v <<<"$a"; CP=$CP:$R/${g//.//}/$ar/$v/$ar-$v.jar; done
[ -d stubs/src ] && CP=$CP:stubs/src
S=""; for d in $T/res/*; do S="$S -S $d"; done
aapt package -f -m -J "$OUT/gen" -M src/main/AndroidManifest.xml -S src/main/res $S --auto-add-overlay \
  -I /usr/share/android-framework-res/framework-res.apk -F "$OUT/res.ap_" \
  --extra-packages "$(paste -sd: $T/packages.txt)" 2>&1 | grep -v 'nothing matches overlay' > "$OUT/aapt.log"
KC=$R/org/jetbrains/kotlin; KV=1.9.24
KCP=$KC/kotlin-compiler-embeddable/$KV/kotlin-compiler-embeddable-$KV.jar:$KC/kotlin-stdlib/$KV/kotlin-stdlib-$KV.jar:$KC/kotlin-script-runtime/$KV/kotlin-script-runtime-$KV.jar:$KC/kotlin-reflect/1.6.10/kotlin-reflect-1.6.10.jar:$KC/kotlin-daemon-embeddable/$KV/kotlin-daemon-embeddable-$KV.jar:$R/org/jetbrains/intellij/deps/trove4j/1.0.20200330/trove4j-1.0.20200330.jar:$R/org/jetbrains/annotations/13.0/annotations-13.0.jar
# Kotlin: up to 6 rounds, each dropping the .kt files that have errors, so that Java sees the rest.
KTS=$(find src/main/java $( [ -d stubs/src ] && echo stubs/src ) -name '*.kt'); JAVAS=$(find src/main/java $( [ -d stubs/src ] && echo stubs/src ) -name '*.java')
: > "$OUT/kotlin.log"
for round in 1 2 3 4 5 6; do
  [ -n "$SKIP_KOTLIN" ] && break
  rm -rf "$OUT/kt"; mkdir -p "$OUT/kt"
  java -cp "$KCP" org.jetbrains.kotlin.cli.jvm.K2JVMCompiler -nowarn -Xnullability-annotations=@android.annotation:ignore -no-stdlib -no-reflect -jvm-target 1.8 \
    -cp "$CP" -d "$OUT/kt" $KTS $JAVAS "$OUT/gen" > "$OUT/kotlin.round" 2>&1 && break
  cat "$OUT/kotlin.round" >> "$OUT/kotlin.log"
  BAD=$(grep -oP '^[^ :]+\.kt(?=:[0-9]+:[0-9]+: error)' "$OUT/kotlin.round" | sort -u)
  [ -z "$BAD" ] && break
  KTS=$(for f in $KTS; do echo "$BAD" | grep -qxF "$f" || echo "$f"; done)
done
find src/main/java $( [ -d stubs/src ] && echo stubs/src ) "$OUT/gen" -name '*.java' > "$OUT/java.txt"
javac -nowarn -Xmaxerrs 100000 -proc:none -encoding UTF-8 -d "$OUT/cls" -cp "$CP:$OUT/kt" @"$OUT/java.txt" > "$OUT/javac.log" 2>&1
echo "aapt errors: $(grep -c error "$OUT/aapt.log")   kotlin errors (all rounds): $(grep -c 'error:' "$OUT/kotlin.log")   javac errors: $(grep -c ' error: ' "$OUT/javac.log")   logs in $OUT"
grep -hoE '^(src/main/java/|stubs/src/)?[a-z]+/[a-z0-9_]+/[a-z0-9_]+(/[a-z0-9_]+)?[^ ]*\.(java|kt):[0-9]+(:[0-9]+)?: error' "$OUT/javac.log" "$OUT/kotlin.log" 2>/dev/null \
  | sed -E 's#^src/main/java/##' | awk -F/ '{ if ($1=="com" && $2=="talriza" && $3=="chat") print $1"/"$2"/"$3"/"$4; else print $1"/"$2"/"$3 }' | sort | uniq -c | sort -rn | head -${TOP:-60}
