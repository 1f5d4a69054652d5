-- The user database userDB.db, copied from the assets on the first start only. build/assets.sh runs this file and
-- then fills string_values from labels.tsv. The app creates contribution, cross_promotion, cross_app,
-- cross_app_used and user_category itself. Columns read by position come first in the order the code reads them.

CREATE TABLE string_values (key TEXT, value TEXT);

-- Audio packs per language; the code reads column 2 as the name.
CREATE TABLE installed_audio_package (
  id INTEGER PRIMARY KEY AUTOINCREMENT, product_id TEXT, name TEXT, installed INTEGER DEFAULT 0, date INTEGER,
  from_alert INTEGER DEFAULT 0, isAudioDelete INTEGER DEFAULT 0, isUpdated boolean DEFAULT 0);

-- Content packages; read by position 0-5, 7 (installed) and 9 (is_package).
CREATE TABLE all_package (
  product_id TEXT, type TEXT, name TEXT, description TEXT, icon_image TEXT, latest_version TEXT, zip_name TEXT,
  installed INTEGER DEFAULT 0, version TEXT, is_package INTEGER DEFAULT 0, isAudioDelete INTEGER DEFAULT 0);
-- The shipped package, as More Packages shows it: the splash marks it installed with its metadata.xml version.
INSERT INTO all_package (product_id, type, name, description, icon_image) VALUES
  ('com.appmaker.languageapp.haitiancreole', 'p', 'Haitian Creole',
   'Haitian Creole words for English speakers, with pictures, phonetics and audio. Six categories.',
   'pkg_iLP_ldprodlangpkg/image/lang_ht.png');

-- Favourites and quick-list words; column 2 (pair_key_id) is the masterword set_id.
CREATE TABLE key_tag (
  key_tag_id INTEGER PRIMARY KEY AUTOINCREMENT, user_cat_id INTEGER, pair_key_id INTEGER, db_name TEXT,
  is_sync INTEGER DEFAULT 0);

-- Quick lists made by the user: id, name, flag (read as columns 0-2).
CREATE TABLE user_cat (user_cat_id INTEGER, user_cat TEXT, user_flag INTEGER, db_name TEXT);

CREATE TABLE highscore (score REAL, gaming INTEGER, game INTEGER);

-- labels.sql holds the rows of labels.tsv, written by build/assets.sh.
CREATE TEMP TABLE labels (key TEXT, value TEXT);
.read labels.sql
INSERT INTO string_values SELECT key, value FROM labels;
