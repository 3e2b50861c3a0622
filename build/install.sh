#!/usr/bin/env bash
# Installs from Debian's packages what the build needs: aapt v1 and the framework resources it
# links against, and gcc for the native stand-in. Run as root.
set -euo pipefail
need=()
command -v aapt >/dev/null || need+=(aapt)
[ -f /usr/share/android-framework-res/framework-res.apk ] || need+=(android-framework-res)
command -v gcc >/dev/null || need+=(gcc)
command -v unzip >/dev/null || need+=(unzip)
if [ ${#need[@]} -gt 0 ]; then
  apt-get update -qq
  DEBIAN_FRONTEND=noninteractive apt-get install -y -qq "${need[@]}" >/dev/null
fi
