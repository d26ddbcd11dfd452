#!/usr/bin/env bash
# Unpacks the AARs that Maven copied to target/aars/{main,test}: their jars go to
# target/aar-jars, their res/ is packaged with the app's by Debian's aapt into
# target/resources.apk (read by Robolectric), and the libraries' R classes are compiled
# into target/classes. The app's own R.java is the committed one.
set -euo pipefail
framework=$1
t=target
rm -rf $t/aar-jars $t/aar-res $t/gen-r
mkdir -p $t/aar-jars $t/aar-res $t/gen-r $t/classes
pkgs=() ress=()
for scope in main test; do
  for aar in $t/aars/$scope/*/*.aar; do
    name=$(basename "$aar" .aar)
    mkdir -p $t/aar-jars/$scope/$name
    unzip -qo "$aar" 'classes.jar' 'libs/*.jar' -d $t/aar-jars/$scope/$name 2>/dev/null || true
    manifest=$(unzip -p "$aar" AndroidManifest.xml)
    pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' <<<"$manifest" | head -1)")
    if unzip -l "$aar" 'res/*' >/dev/null 2>&1; then
      unzip -qo "$aar" 'res/*' -d $t/aar-res/$name
      # Debian's aapt is v1 over API 29: rewrite <id/> items and drop lStar attributes.
      find $t/aar-res/$name/res -name '*.xml' -exec sed -i -E \
        -e 's#<id name="([^"]*)"\s*/>#<item type="id" name="\1"/>#g' -e '/android:lStar/d' {} +
      ress+=(-S $t/aar-res/$name/res)
    fi
  done
done
extra=$(printf '%s\n' "${pkgs[@]}" | grep -v '^$' | sort -u | paste -sd: -)
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${ress[@]}" \
  -I "$framework" --extra-packages "$extra" -F $t/resources.apk -J $t/gen-r
rm -f $t/gen-r/in/galvivex/earn/R.java
find $t/gen-r -name R.java > $t/gen-r/sources.txt
javac -nowarn -d $t/classes @$t/gen-r/sources.txt
