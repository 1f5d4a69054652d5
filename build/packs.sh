#!/bin/bash
# Builds the packs that the package-server stand-in (stubs/standin/PackageServer.java) holds, into OUTDIR (the second
# argument), from the language package that build/assets.sh made in ASSETS (the first):
#   audio/<language, lower case without spaces>/<version>.zip  a placeholder clip under every audio name that the
#       language's column of masterword gives, flat, as the app unpacks it into <extractionPath>voice/; every language
#       has version 1.0, Haitian Creole also 1.1 (longer clips), the newer version an update check can find;
#   language_word.zip  the picture pack: every word's picture, flat, as the picture games read it from voice/.
set -e
assets=$(cd "$1" && pwd)
out=$(mkdir -p "$2" && cd "$2" && pwd)
pkg=pkg_iLP_ldprodlangpkg
tmp=$(mktemp -d)
trap 'rm -rf "$tmp"' EXIT
rm -rf "$out/audio" "$out/language_word.zip"
(cd "$tmp" && unzip -q "$assets/$pkg.zip")
db=$tmp/$pkg/$pkg.db

clip() { # samples -> a WAV clip of silence (8 kHz, 8-bit mono) of that many samples
  local n=$1
  printf "RIFF$(printf '\\x%02x\\x%02x\\x%02x\\x%02x' $(((n + 36) & 255)) $(((n + 36) >> 8 & 255)) 0 0)WAVEfmt "
  printf '\x10\x00\x00\x00\x01\x00\x01\x00\x40\x1f\x00\x00\x40\x1f\x00\x00\x01\x00\x08\x00data'
  printf "$(printf '\\x%02x\\x%02x\\x%02x\\x%02x' $((n & 255)) $((n >> 8 & 255)) 0 0)"
  head -c "$n" /dev/zero | tr '\0' '\200'
}
sqlite3 "$db" "SELECT key_type_name FROM ctrl_language" | while read -r name; do
  dir=$(tr 'A-Z' 'a-z' <<< "$name" | tr -d ' ')
  for version in 1.0 1.1; do
    [ "$version" = 1.1 ] && [ "$dir" != haitiancreole ] && continue
    rm -rf "$tmp/clips" && mkdir -p "$tmp/clips" "$out/audio/$dir"
    clip $([ "$version" = 1.0 ] && echo 800 || echo 1600) > "$tmp/clip.wav"
    sqlite3 "$db" "SELECT [$(tr 'A-Z' 'a-z' <<< "$name")] FROM masterword" | sed -n 's/.*audio=\([^|]*\).*/\1/p' |
    while read -r audio; do cp "$tmp/clip.wav" "$tmp/clips/$audio"; done
    (cd "$tmp/clips" && zip -qX "$out/audio/$dir/$version.zip" *)
  done
done
(cd "$tmp/$pkg/image" && zip -qX "$out/language_word.zip" *)
