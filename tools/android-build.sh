#!/usr/bin/env bash
# Runs inside Maven (exec-maven-plugin, phase generate-sources), after
# maven-dependency-plugin copied every AAR to target/aars.
#  1. unpack each AAR; put its classes.jar (+ libs/*.jar) contents into target/classes,
#     which is on kotlinc's, javac's and surefire's class path;
#  2. aapt (v1, Debian) the app res + every AAR's res into one resources apk, with R.java
#     for every library package (--extra-packages) -> target/generated-sources/r;
#  3. check the hand-written de/teldafen/app/R.java against aapt's ids, drop aapt's copy;
#  4. write com/android/tools/test_config.properties for Robolectric.
set -euo pipefail
base=$1; target=$2
APP_PKG=de.teldafen.app
FW=/usr/share/android-framework-res/framework-res.apk
command -v aapt >/dev/null && [ -f "$FW" ] || { echo "need: apt-get install aapt android-framework-res" >&2; exit 1; }
aars=$target/aars; ex=$target/aar; out=$target/android; gen=$target/generated-sources/r; classes=$target/classes
rm -rf "$ex" "$gen" "$out"
mkdir -p "$ex" "$gen" "$out/test-config/com/android/tools" "$classes"
pkgs=(); resargs=()
for aar in "$aars"/*.aar; do
  d=$ex/$(basename "$aar" .aar)
  unzip -q -o "$aar" -d "$d"
  for j in "$d/classes.jar" "$d"/libs/*.jar; do
    if [ -f "$j" ]; then unzip -q -o "$j" -d "$classes"; fi
  done
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
    # aapt v1 only knows the API 29 framework: drop attributes of newer APIs
    # and aapt2-only syntax: <id name="x"/> -> <item type="id" name="x"/>
    { grep -rlE 'android:lStar|<id ' "$d/res" || true; } | xargs -r sed -i -E \
      -e '/<attr name="android:lStar"\/>/d' -e 's/ android:lStar="[^"]*"//g' \
      -e 's#<id name="([^"]*)"[[:space:]]*/>#<item type="id" name="\1"/>#g'
    resargs+=(-S "$d/res"); pkgs+=("$pkg")
  fi
done
rm -rf "$classes/META-INF/MANIFEST.MF" "$classes/module-info.class" "$classes/META-INF/versions"
extra=$(printf '%s\n' "${pkgs[@]}" | sort -u | paste -sd:)
assets=(); [ -d "$base/src/main/assets" ] && assets=(-A "$base/src/main/assets")
set -x
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M "$base/src/main/AndroidManifest.xml" \
  -S "$base/src/main/res" "${resargs[@]}" "${assets[@]}" \
  -I "$FW" --min-sdk-version 24 --target-sdk-version 34 \
  -F "$out/resources.ap_" -J "$gen" --output-text-symbols "$out" \
  --extra-packages "$extra"
set +x
# the app's own R is committed by hand (src/main/java/de/teldafen/app/R.java): verify it, drop aapt's
appr=$gen/${APP_PKG//.//}/R.java
mine=$base/src/main/java/${APP_PKG//.//}/R.java
if [ -f "$mine" ]; then
  python3 - "$mine" "$appr" <<'PY'
import re, sys
def ids(p):
    out, cls = {}, None
    for line in open(p):
        m = re.search(r'class (\w+)', line)
        if m: cls = m.group(1)
        m = re.search(r'int (\w+)\s*=\s*(0x[0-9a-fA-F]+)', line)
        if m and cls: out[cls + '.' + m.group(1)] = int(m.group(2), 16)
    return out
mine, gen = ids(sys.argv[1]), ids(sys.argv[2])
bad = [f"{k}: R.java 0x{v:08x} vs aapt {('0x%08x' % gen[k]) if k in gen else 'missing'}" for k, v in mine.items() if gen.get(k) != v]
if bad:
    sys.exit("hand-written R.java disagrees with aapt (pin ids in res/values/public.xml):\n  " + "\n  ".join(bad))
PY
  mv "$appr" "$out/R.java.aapt"
fi
cat > "$out/test-config/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_merged_assets=$base/src/main/assets
android_resource_apk=$out/resources.ap_
android_custom_package=$APP_PKG
PROPS
echo "android-build: $(ls "$aars" | wc -l) AARs, $(echo "${pkgs[@]}" | wc -w) with resources -> $out/resources.ap_"
