#!/usr/bin/env bash
# Build step run by Maven (generate-sources): unpacks the AARs' classes, makes the R classes and the
# binary resource table with Debian's aapt, builds the content database from its SQL source, and writes
# Robolectric's test_config.properties.
set -euo pipefail
target=$1; framework=$2
root=$(cd "$(dirname "$0")/.." && pwd)
mkdir -p "$target/classes" "$target/generated-sources/r" "$target/assets" "$target/test-classes/com/android/tools"

res_args=(); packages=()
for file in "$target"/aars/*.aar; do
  aar=${file%.aar}
  [ -d "$aar" ] && [ "$aar" -nt "$file" ] || { rm -rf "$aar"; unzip -qo "$file" -d "$aar"; touch "$aar"; }
  [ -f "$aar/classes.jar" ] && unzip -qo "$aar/classes.jar" -d "$target/classes"
  for jar in "$aar"/libs/*.jar; do [ -f "$jar" ] && unzip -qo "$jar" -d "$target/classes"; done
  if [ -d "$aar/res" ] && [ -n "$(ls -A "$aar/res")" ]; then
    res_args+=(-S "$aar/res")
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$aar/AndroidManifest.xml" | head -1)")
  fi
done
extra=$(IFS=:; echo "com.renvevan.uiapp:com.renvevan.nsfeedback:${packages[*]}")

rm -rf "$target/assets"; mkdir -p "$target/assets/databases"
[ -d "$root/src/main/assets" ] && cp -r "$root/src/main/assets/." "$target/assets/"
for sql in "$root"/src/main/sql/*.sql; do
  [ -f "$sql" ] || continue
  db="$target/assets/databases/$(basename "$sql" .sql).sqlite"
  rm -f "$db"; sqlite3 "$db" < "$sql"
done

aapt package -f -m --auto-add-overlay -M "$root/src/main/AndroidManifest.xml" -S "$root/src/main/res" "${res_args[@]}" \
  -I "$framework" -A "$target/assets" -J "$target/generated-sources/r" -F "$target/resources.ap_" --extra-packages "$extra"

cat > "$target/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$root/src/main/AndroidManifest.xml
android_resource_apk=$target/resources.ap_
android_merged_assets=$target/assets
android_custom_package=com.obnelor.deutschgrammatika1a2b1b2
PROPS
