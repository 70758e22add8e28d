#!/usr/bin/env bash
# Packages src/main/res with Debian's aapt2 under the ids of the committed R.java,
# and points Robolectric at the result (com/android/tools/test_config.properties).
set -euo pipefail
root=$(cd "$(dirname "$0")/.." && pwd)
out=$root/target/aapt
pkg=com.MELMETRA.MELMETRALinkIB_WF200HD
mkdir -p "$out" "$root/target/test-classes/com/android/tools"
awk -v pkg="$pkg" '/static final class/ { type = $5 }
	/static final int [A-Za-z_0-9]+=0x7f/ { split($5, a, "[=;]"); print pkg ":" type "/" a[1] " = " a[2] }' \
	"$root/src/main/java/com/MELMETRA/MELMETRALinkIB_WF200HD/R.java" > "$out/stable-ids.txt"
rm -rf "$out/res.zip" "$out/gen"
aapt2 compile --dir "$root/src/main/res" -o "$out/res.zip"
aapt2 link -o "$out/resources.ap_" -I /usr/share/android-framework-res/framework-res.apk \
	--manifest "$root/src/main/AndroidManifest.xml" --stable-ids "$out/stable-ids.txt" \
	--java "$out/gen" --output-text-symbols "$out/R.txt" "$out/res.zip"
cat > "$root/target/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$root/src/main/AndroidManifest.xml
android_resource_apk=$out/resources.ap_
android_custom_package=$pkg
PROPS
