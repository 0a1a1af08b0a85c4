#!/usr/bin/env bash
# Compiles src/main/res and src/main/assets into target/resources.ap_ with Debian's aapt,
# giving every resource the number that the hand-kept R.java holds, and puts the classes of
# the AARs where the build needs them.
# Usage: scripts/aapt.sh <framework-res.apk> <local Maven repository>
set -euo pipefail
cd "$(dirname "$0")/.."
framework=$1
repo=$2
out=target
main=src/main
rjava=$main/java/com/jalrera/activity/R.java

# AARs: PhotoView's classes join the app's; androidx.test monitor goes on the tests' class path.
mkdir -p $out/classes $out/aar
unzip -qo "$repo/com/github/chrisbanes/photoview/library/1.2.3/library-1.2.3.aar" classes.jar -d $out/aar/photoview
unzip -qo $out/aar/photoview/classes.jar -x 'META-INF/*' -d $out/classes
unzip -qo "$repo/androidx/test/monitor/1.8.0/monitor-1.8.0.aar" classes.jar -d $out/aar/monitor

# 1. What res/ defines, as aapt's own R.java tells it.
rm -rf $out/aapt && mkdir -p $out/aapt/gen $out/aapt/public/values
aapt package -m -J $out/aapt/gen -M $main/AndroidManifest.xml -S $main/res -I "$framework"

# 2. public.xml: each of those resources with the number of the hand-kept R.java.
awk '
  FNR == 1 { file++ }
  /static final class/ { type = $0; sub(/.*class /, "", type); sub(/[ {].*/, "", type) }
  /static final int [A-Za-z0-9_]+ *= *0x/ {
    line = $0; sub(/.*static final int /, "", line); gsub(/[ ;]/, "", line)
    split(line, kv, "=")
    if (file == 1) { defined[type "/" kv[1]] = 1 }
    else if ((type "/" kv[1]) in defined) {
      if (type == "id") printf "  <item type=\"id\" name=\"%s\"/>\n", kv[1]
      printf "  <public type=\"%s\" name=\"%s\" id=\"%s\"/>\n", type, kv[1], kv[2]
    }
  }
  BEGIN { print "<resources>" }
  END { print "</resources>" }
' $out/aapt/gen/com/jalrera/activity/R.java "$rjava" > $out/aapt/public/values/public.xml

# 3. The resource table and assets that Robolectric loads.
aapt package -f -M $main/AndroidManifest.xml -S $main/res -S $out/aapt/public --auto-add-overlay \
  -A $main/assets -I "$framework" -F $out/resources.ap_
