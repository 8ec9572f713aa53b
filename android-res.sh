#!/usr/bin/env bash
# The Android steps Maven has no plugin for; exec-maven-plugin runs this at generate-sources, after
# maven-dependency-plugin copied every AAR to target/aars/<scope>/<groupId>.<artifactId>-<version>.aar.
#  1. Each AAR is unzipped to target/aars/x/<name>/. Its classes.jar (+ libs/*.jar) is unzipped into
#     target/classes (scope test: target/test-classes), so javac, kotlinc and surefire all see it;
#     META-INF/services files are merged, not overwritten.
#  2. Debian's aapt (v1, framework-res.apk of API 29) links src/main/res + every AAR's res (+ assets)
#     into target/resources.ap_ and writes R.java for the manifest package and for the extra packages
#     in $1 (colon separated), all with the same ids. Each AAR package gets a small R whose nested
#     classes extend the app's (library bytecode reads e.g. androidx.appcompat.R$attr.colorPrimary).
#  3. target/test-classes/com/android/tools/test_config.properties tells Robolectric where they are.
# Does nothing when the AAR set, the manifest, res/, assets/ and this script are unchanged.
# Always (cheap): BuildConfig.java with IS_WEST_SIDE=$2.
set -euo pipefail
EXTRA="${1:-}"
T=target

mkdir -p $T/generated-sources/buildconfig/fr/elnobex/ladepeche
cat > $T/generated-sources/buildconfig/fr/elnobex/ladepeche/BuildConfig.java <<EOF
package fr.elnobex.ladepeche;
/** Written by android-res.sh from the pom's properties. */
public final class BuildConfig {
    public static final boolean DEBUG = true;
    public static final boolean IS_WEST_SIDE = ${2:-false};
}
EOF
FW="${ANDROID_FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}"
MANIFEST=src/main/AndroidManifest.xml
STAMP=$T/android-res.stamp

if ! command -v aapt >/dev/null || [ ! -f "$FW" ]; then
  echo "android-res.sh: needs Debian's aapt and $FW: apt-get install -y aapt android-framework-res" >&2
  exit 1
fi

# copy-dependencies keeps the files' old mtimes: compare the list of AARs, not their dates
STATE=$(echo "extra=$EXTRA"; cd $T/aars 2>/dev/null && ls -1 compile/*.aar runtime/*.aar test/*.aar 2>/dev/null || true)
if [ -f "$STAMP" ] && [ "$(cat "$STAMP")" = "$STATE" ] &&
   [ -z "$(find "$0" "$MANIFEST" src/main/res src/main/assets -newer "$STAMP" 2>/dev/null | head -1)" ]; then
  rm -f $T/aars/*/*.aar
  echo "android-res.sh: up to date"
  exit 0
fi
# another set of AARs: drop the classes unpacked from the old set (and so recompile)
[ -f "$STAMP" ] && [ "$(cat "$STAMP")" != "$STATE" ] && rm -rf $T/classes $T/test-classes

pkg_of() { sed -n 's/.*package="\([^"]*\)".*/\1/p' "$1" | head -1; }

unpack_classes() { # $1 = AAR dir, $2 = classes dir; service files are gathered in $2.services/
  local j e
  for j in "$1"/classes.jar "$1"/libs/*.jar; do
    [ -f "$j" ] || continue
    unzip -qo "$j" -d "$2"
    for e in $(unzip -Z1 "$j" | grep '^META-INF/services/.' || true); do
      mkdir -p "$2.services/${e%/*}" && { unzip -p "$j" "$e"; echo; } >> "$2.services/$e"
    done
  done
  rm -rf "$2/module-info.class" "$2/META-INF/versions"
}

merge_services() { # $1 = classes dir
  local f
  [ -d "$1.services" ] || return 0
  for f in $(cd "$1.services" && find . -type f); do
    mkdir -p "$1/$(dirname "$f")" && awk 'NF && !seen[$0]++' "$1.services/$f" > "$1/$f"
  done
  rm -rf "$1.services"
}

# aapt1 rejects what aapt2 accepts in AAR values: <id name=".."/>, and a format on an android: attr
fix_values_for_aapt1() { # $1 = res dir
  find "$1" -path '*/values*/*.xml' -print0 | xargs -0 -r sed -i \
    -e 's#<id name="\([^"]*\)"/>#<item type="id" name="\1"/>#g' \
    -e 's#<id name="\([^"]*\)"></id>#<item type="id" name="\1"/>#g' \
    -e 's#<attr format="[^"]*" name="android:#<attr name="android:#g' \
    -e 's#<attr name="\(android:[^"]*\)" format="[^"]*"#<attr name="\1"#g'
}

mkdir -p $T/classes $T/test-classes/com/android/tools
APP_PKG=$(pkg_of $MANIFEST)
LIB_PKGS=""
RES_ARGS=(-S src/main/res)          # first -S wins on a clash: the app's own res come first
ASSET_ARGS=()
[ -d src/main/assets ] && ASSET_ARGS+=(-A src/main/assets)

rm -rf $T/aars/x
for aar in $T/aars/compile/*.aar $T/aars/runtime/*.aar $T/aars/test/*.aar; do
  [ -f "$aar" ] || continue
  d=$T/aars/x/$(basename "$aar" .aar)
  mkdir -p "$d" && unzip -qo "$aar" -d "$d"
  case "$aar" in
    $T/aars/test/*) unpack_classes "$d" $T/test-classes; continue ;;
  esac
  unpack_classes "$d" $T/classes
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then fix_values_for_aapt1 "$d/res"; RES_ARGS+=(-S "$d/res"); fi
  [ -d "$d/assets" ] && ASSET_ARGS+=(-A "$d/assets")
  p=$(pkg_of "$d/AndroidManifest.xml")
  [ -n "$p" ] && LIB_PKGS="$LIB_PKGS $p"
done
merge_services $T/classes
merge_services $T/test-classes

# aapt1 wants an id created (@+id) before any @id/ use; AAR layouts have forward references:
# declare every id mentioned anywhere
mkdir -p $T/aars/x/ids/values
{ echo '<resources>'
  for ((i = 1; i < ${#RES_ARGS[@]}; i += 2)); do
    grep -rhoE '@\+?id/[A-Za-z0-9_.]+' "${RES_ARGS[i]}" --include='*.xml' || true
  done | sed -E 's#@\+?id/##' | sort -u | sed 's#.*#  <item type="id" name="&"/>#'
  echo '</resources>'; } > $T/aars/x/ids/values/ids.xml
RES_ARGS+=(-S $T/aars/x/ids)

rm -rf $T/generated-sources/r && mkdir -p $T/generated-sources/r
aapt package -f -m --auto-add-overlay \
  -M $MANIFEST -I "$FW" "${RES_ARGS[@]}" "${ASSET_ARGS[@]}" \
  -J $T/generated-sources/r ${EXTRA:+--extra-packages "$EXTRA"} -F $T/resources.ap_

# One full R per library (aapt --extra-packages) would be ~2 MB of source each (80 MB here, +20 s of
# javac). Instead each library R$<type> extends the app's R.<type>, which loses 'final' for it: the JVM
# resolves a static field through the superclass, and javac/kotlinc see the inherited constants.
APP_R=$T/generated-sources/r/${APP_PKG//.//}/R.java
TYPES=$(sed -n 's/^    public static final class \([a-z_]*\) {$/\1/p' "$APP_R")
sed -i 's/^    public static final class \([a-z_]*\) {$/    public static class \1 {/' "$APP_R"
for p in $(echo $LIB_PKGS | tr ' ' '\n' | sort -u); do
  f=$T/generated-sources/r/${p//.//}/R.java
  [ -f "$f" ] && continue
  mkdir -p "$(dirname "$f")"
  { echo "package $p;"
    echo "/** R of an AAR: the ids of $APP_PKG.R (written by android-res.sh). */"
    echo "public final class R {"
    echo "    private R() {}"
    for t in $TYPES; do echo "    public static final class $t extends $APP_PKG.R.$t { private $t() {} }"; done
    echo "}"; } > "$f"
done

B=$(pwd)
cat > $T/test-classes/com/android/tools/test_config.properties <<EOF
android_merged_manifest=$B/$MANIFEST
android_resource_apk=$B/$T/resources.ap_
android_custom_package=$APP_PKG
EOF
rm -f $T/aars/*/*.aar                # copy-dependencies copies them again next time: the list stays exact
printf '%s\n' "$STATE" > "$STAMP"
echo "android-res.sh: linked $(( ${#RES_ARGS[@]} / 2 )) res dirs; R for $APP_PKG ${EXTRA//:/ }; library R for$LIB_PKGS"
