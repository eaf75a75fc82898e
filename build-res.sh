#!/usr/bin/env bash
# Links the app's resources with the AARs' (Debian's aapt2) into app.ap_ and R classes in gen/.
# Runs in target/ from the Maven build (generate-sources).
set -euo pipefail
src=../src/main
rm -rf flat gen && mkdir -p flat gen
res=() pkgs=()
for aar in aar/*.aar; do
  name=$(basename "$aar" .aar)
  [ -d "aar/$name" ] || (mkdir -p "aar/$name" && cd "aar/$name" && jar xf "../$name.aar")
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "aar/$name/AndroidManifest.xml" | head -n 1)
  if [ -d "aar/$name/res" ] && [ -n "$(ls -A "aar/$name/res")" ]; then
    aapt2 compile --dir "aar/$name/res" -o "flat/$name.zip"
    res+=(-R "flat/$name.zip")
    pkgs+=("$pkg")
  fi
done
aapt2 compile --dir "$src/res" -o flat/app.zip
extra=$(IFS=:; echo "${pkgs[*]}")
aapt2 link -o app.ap_ -I /usr/share/android-framework-res/framework-res.apk \
  --manifest "$src/AndroidManifest.xml" -A "$src/assets" --java gen \
  --extra-packages "$extra" --auto-add-overlay "${res[@]}" -R flat/app.zip
