#!/bin/bash
# Builds the app's assets into OUTDIR (the only argument) from the sources in src/main/assets-src: userDB.db,
# pkg_iLP_ldprodlangpkg.zip (pkg_iLP_ldprodlangpkg/{pkg_iLP_ldprodlangpkg.db,metadata.xml,image/*.png}) and the html
# pages that SplashActivity reads, the more-apps animation frames and the fonts. Needs the sqlite3 and zip commands.
set -e
out=$(mkdir -p "$1" && cd "$1" && pwd)
cd "$(dirname "$0")/.."
src=$PWD/src/main/assets-src
pkg=pkg_iLP_ldprodlangpkg
tmp=$(mktemp -d)
trap 'rm -rf "$tmp"' EXIT

# labels.tsv and words.tsv become INSERTs into the staging tables that the .sql files read (quotes doubled).
# {translation_identifier} stands for R.string.translation_identifier, which the games look for in some labels.
ident=$(sed -n 's:.*<string name="translation_identifier">\(.*\)</string>.*:\1:p' src/main/res/values/strings.xml)
awk -F'\t' -v q="'" -v ident="$ident" '/^#/ || NF < 2 { next } {
  gsub(q, q q); gsub(/\{translation_identifier\}/, ident)
  print "INSERT INTO labels VALUES (" q $1 q ", " q $2 q ");" }' "$src/labels.tsv" > "$tmp/labels.sql"
awk -F'\t' -v q="'" '/^#/ || NF < 6 { next } {
  gsub(q, q q)
  print "INSERT INTO words VALUES (" q $1 q ", " $2 ", " q $3 q ", " q $4 q ", " q $5 q ", " q $6 q ", " q $7 q ");" }' \
  "$src/words.tsv" > "$tmp/words.sql"

rm -f "$out/userDB.db" "$out/$pkg.zip"
(cd "$tmp" && sqlite3 -bail "$out/userDB.db" < "$src/userDB.sql")
mkdir -p "$tmp/$pkg/image"
db=$tmp/$pkg/$pkg.db
(cd "$tmp" && sqlite3 -bail "$db" < "$src/$pkg.sql")
cp "$src/metadata.xml" "$tmp/$pkg/"

# Pictures: a 32x32 PNG with one solid shape on a clear background, for every image the language DB names. The
# colour is the word's rgb from words.tsv, or else taken from a checksum of the file name, as is the shape.
crc_table=()
for ((n = 0; n < 256; n++)); do
  c=$n
  for ((k = 0; k < 8; k++)); do
    if ((c & 1)); then c=$((0xEDB88320 ^ (c >> 1))); else c=$((c >> 1)); fi
  done
  crc_table[n]=$c
done
crc32() { # hex string -> crc32 of its bytes, as 8 hex digits
  local h=$1 c=0xFFFFFFFF i
  for ((i = 0; i < ${#h}; i += 2)); do c=$((crc_table[(c ^ 16#${h:i:2}) & 0xFF] ^ (c >> 8))); done
  printf %08X $((c ^ 0xFFFFFFFF))
}
chunk() { # type (4 letters as hex), data hex -> a PNG chunk as hex
  printf %08X%s%s%s $((${#2} / 2)) "$1" "$2" "$(crc32 "$1$2")"
}
shape_idat() { # shape number 0-3 -> IDAT chunk of a 1-bit image (rows of filter byte 0 + 32 pixels), zlib stored
  local s=$1 x y dx dy bits raw="" a=1 b=0 i len
  for ((y = 0; y < 32; y++)); do
    raw+=00
    bits=0
    for ((x = 0; x < 32; x++)); do
      dx=$((2 * x - 31)); dy=$((2 * y - 31)); ((dx < 0)) && dx=$((-dx))
      case $s in
        0) ((x >= 6 && x < 26 && y >= 6 && y < 26)) ;;
        1) ((dx * dx + dy * dy <= 484)) ;;
        2) ((y >= 6 && y <= 26 && dx <= 3 * (y - 6) / 2)) ;;
        *) ((dy < 0)) && dy=$((-dy)); ((dx + dy <= 24)) ;;
      esac && bits=$((bits | (1 << (31 - x))))
    done
    raw+=$(printf %08X $bits)
  done
  for ((i = 0; i < ${#raw}; i += 2)); do a=$(((a + 16#${raw:i:2}) % 65521)); b=$(((b + a) % 65521)); done
  len=$((${#raw} / 2))
  chunk 49444154 "7801""01$(printf %02X%02X%02X%02X $((len & 255)) $((len >> 8)) $((~len & 255)) $((~len >> 8 & 255)))$raw$(printf %04X%04X $b $a)"
}
for s in 0 1 2 3; do idat[s]=$(shape_idat $s); done
ihdr=$(chunk 49484452 00000020000000200103000000)
trns=$(chunk 74524E53 00)
iend=$(chunk 49454E44 "")
sqlite3 -separator ' ' "$db" "SELECT image, rgb FROM masterword JOIN words ON words.rowid = masterword.set_id
  UNION SELECT image, '' FROM category UNION SELECT key_type_image, '' FROM ctrl_language" |
while read -r name rgb; do
  sum=$(printf %s "$name" | cksum | cut -d' ' -f1)
  [ -n "$rgb" ] || rgb=$(printf %02X%02X%02X $((40 + sum % 176)) $((40 + sum / 176 % 176)) $((40 + sum / 30976 % 176)))
  hex=89504E470D0A1A0A$ihdr$(chunk 504C5445 "FFFFFF$rgb")$trns${idat[sum / 5451776 % 4]}$iend
  printf "$(sed 's/../\\x&/g' <<< "$hex")" > "$tmp/$pkg/image/$name"
done
sqlite3 "$db" "DROP TABLE words; VACUUM;"
# The animation frames of the more-apps screen (CrousalActivityNew): frames 1, 4, ... 28, numbered after "00", each
# a copy of its button's picture in more_apps/, which carries the button's word.
mkdir -p "$out/more_app_classic" "$out/more_app_game"
for ((f = 1; f <= 28; f += 3)); do
  cp "$src/more_apps/classic.png" "$out/more_app_classic/classical_apps00$f.png"
  cp "$src/more_apps/game.png" "$out/more_app_game/gaming_apps00$f.png"
done

# ZipExtractor drops the first path segment of each entry and needs the folders' own entries before their files.
(cd "$tmp" && zip -qrX "$out/$pkg.zip" "$pkg")
cp "$src"/html/*.html "$out/"
[ -d "$src/fonts" ] && cp -r "$src/fonts" "$out/"
exit 0
