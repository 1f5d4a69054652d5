-- The bundled language package pkg_iLP_ldprodlangpkg.db. build/assets.sh turns words.tsv and labels.tsv into
-- words.sql and labels.sql (rows of the staging tables words and labels, read below) and runs this file.
-- Language columns are named after ctrl_language.key_type_name in lower case ([haitian creole]); text cells of
-- masterword use the form meaning=<word>|phonetic=<phonetic>|audio=<file>: the word's clip in <extractionPath>voice/
-- after an audio-pack download, <set_id>.mp3, the same name pair_val gives its keys.

CREATE TABLE ctrl_language (
  key_type_id INTEGER, key_type_name TEXT, key_type_image TEXT, key_code TEXT, key_type_translation TEXT,
  is_default INTEGER, fm_active INTEGER, is_active INTEGER,
  english TEXT, [haitian creole] TEXT, french TEXT, [american english] TEXT, [british english] TEXT,
  lang_iso_code TEXT, show_lang_tag INTEGER);
-- English is the base language (is_default=1) and Haitian Creole the target (fm_active=1).
INSERT INTO ctrl_language VALUES
  (1, 'English', 'lang_en.png', 'en', 'English', 1, 0, 1,
   'English', 'Angle', 'Anglais', 'English', 'English', 'en-US', 0),
  (2, 'Haitian Creole', 'lang_ht.png', 'ht', 'Kreyòl ayisyen', 0, 1, 1,
   'Haitian Creole', 'Kreyòl ayisyen', 'Créole haïtien', 'Haitian Creole', 'Haitian Creole', 'ht-HT', 1),
  (3, 'French', 'lang_fr.png', 'fr', 'Français', 0, 0, 1,
   'French', 'Franse', 'Français', 'French', 'French', 'fr-FR', 0),
  (4, 'American English', 'lang_us.png', 'en', 'American English', 0, 0, 1,
   'American English', 'Angle ameriken', 'Anglais américain', 'American English', 'American English', 'en-US', 0),
  (5, 'British English', 'lang_gb.png', 'en', 'British English', 0, 0, 1,
   'British English', 'Angle britanik', 'Anglais britannique', 'British English', 'British English', 'en-GB', 0);

-- Older packages kept the language list here; games and the language toggles still read it.
CREATE TABLE key_type (key_type_id INTEGER, key_type_name TEXT, is_active INTEGER);
INSERT INTO key_type SELECT key_type_id, key_type_name, is_active FROM ctrl_language;

-- type is 'category' (word lists), 'super category' (groups, used by the word of the day) or 'user category'.
CREATE TABLE category (
  cat_id INTEGER, type TEXT, english TEXT, [haitian creole] TEXT, french TEXT, [american english] TEXT,
  [british english] TEXT, image TEXT, cat_order INTEGER, is_active INTEGER);
INSERT INTO category VALUES
  (1, 'category', 'Numbers', 'Nimewo', 'Nombres', 'Numbers', 'Numbers', 'cat_numbers.png', 1, 1),
  (2, 'category', 'Colours', 'Koulè', 'Couleurs', 'Colors', 'Colours', 'cat_colours.png', 2, 1),
  (3, 'category', 'Greetings', 'Salitasyon', 'Salutations', 'Greetings', 'Greetings', 'cat_greetings.png', 3, 1),
  (4, 'category', 'Family', 'Fanmi', 'Famille', 'Family', 'Family', 'cat_family.png', 4, 1),
  (5, 'category', 'Food', 'Manje', 'Nourriture', 'Food', 'Food', 'cat_food.png', 5, 1),
  (6, 'category', 'Animals', 'Bèt', 'Animaux', 'Animals', 'Animals', 'cat_animals.png', 6, 1),
  (7, 'super category', 'Basics', 'Baz', 'Bases', 'Basics', 'Basics', 'cat_basics.png', 7, 1),
  (8, 'super category', 'Daily Life', 'Lavi chak jou', 'Vie quotidienne', 'Daily Life', 'Daily Life', 'cat_daily_life.png', 8, 1),
  (9, 'super category', 'Nature', 'Lanati', 'Nature', 'Nature', 'Nature', 'cat_nature.png', 9, 1),
  (10, 'user category', 'Essentials', 'Esansyèl', 'Essentiels', 'Essentials', 'Essentials', 'cat_essentials.png', 10, 1);

-- The words. category is UPPER(category.english); grp_category is the super category; user_category lists the
-- user categories a word belongs to. is_sample=1 marks a free word. key_id equals set_id.
CREATE TABLE masterword (
  set_id INTEGER, key_id INTEGER, category TEXT, grp_category TEXT, user_category TEXT, is_sample INTEGER,
  image TEXT, set_order INTEGER,
  english TEXT, [haitian creole] TEXT, french TEXT, [american english] TEXT, [british english] TEXT);

-- Set ids of an earlier release and the set they became (favourites are moved over on an update).
CREATE TABLE old_id_map (old_id INTEGER, set_id INTEGER);

-- The labels of each base language, one column per language name in lower case without spaces.
CREATE TABLE app_messages (keys TEXT, english TEXT, haitiancreole TEXT, french TEXT, americanenglish TEXT,
  britishenglish TEXT);

-- Legacy word tables, still read by the quiz and the word list screens: one pair_key row per word and language
-- (key_id = set_id for English, key_type_id * 1000 + set_id for the others) and its audio file name in pair_val
-- (key_val_pair_type_id 2).
CREATE TABLE key_cat (key_cat_id INTEGER, key_grp_cat_name TEXT);
INSERT INTO key_cat SELECT cat_id, english FROM category WHERE type = 'category';
CREATE TABLE pair_key (key_id INTEGER, key_name TEXT, set_id INTEGER, key_type_id INTEGER, key_cat_id INTEGER);
CREATE TABLE pair_val (val_name TEXT, key_val_pair_type_id INTEGER, pair_key_id INTEGER);
CREATE TABLE key_tag (key_tag_id INTEGER PRIMARY KEY AUTOINCREMENT, user_cat_id INTEGER, pair_key_id INTEGER);

-- Filling the tables from the staging tables.
CREATE TABLE labels (key TEXT, value TEXT);
.read labels.sql
INSERT INTO app_messages SELECT key, value, value, value, value, value FROM labels;
DROP TABLE labels;

-- words: one row per line of words.tsv; its rowid becomes the set_id. build/assets.sh drops it once the pictures
-- are drawn (rgb is the colour of a word's picture).
CREATE TABLE words (category TEXT, free INTEGER, english TEXT, haitian TEXT, phonetic TEXT, french TEXT, rgb TEXT);
.read words.sql
CREATE TEMP TABLE category_group (category TEXT, grp TEXT);
INSERT INTO category_group VALUES ('Numbers', 'Basics'), ('Colours', 'Basics'), ('Greetings', 'Basics'),
  ('Family', 'Daily Life'), ('Food', 'Daily Life'), ('Animals', 'Nature');
INSERT INTO masterword SELECT
  w.rowid, w.rowid, upper(w.category), g.grp,
  CASE WHEN w.free = 1 AND w.category IN ('Greetings', 'Family', 'Food') THEN 'Essentials' ELSE '' END,
  w.free, lower(replace(replace(w.english, '?', ''), ' ', '_')) || '.png',
  w.rowid - (SELECT min(rowid) FROM words WHERE category = w.category) + 1,
  'meaning=' || w.english || '|phonetic=' || w.english || '|audio=' || w.rowid || '.mp3',
  'meaning=' || w.haitian || '|phonetic=' || w.phonetic || '|audio=' || w.rowid || '.mp3',
  'meaning=' || w.french || '|phonetic=' || w.french || '|audio=' || w.rowid || '.mp3',
  'meaning=' || w.english || '|phonetic=' || w.english || '|audio=' || w.rowid || '.mp3',
  'meaning=' || w.english || '|phonetic=' || w.english || '|audio=' || w.rowid || '.mp3'
FROM words w JOIN category_group g ON g.category = w.category ORDER BY w.rowid;

INSERT INTO old_id_map SELECT 500 + set_id, set_id FROM masterword;

INSERT INTO pair_key SELECT
  CASE key_type_id WHEN 1 THEN set_id ELSE key_type_id * 1000 + set_id END,
  substr(cell, 9, instr(cell, '|') - 9), set_id, key_type_id, cat_id
FROM (SELECT m.set_id, l.key_type_id, c.cat_id,
        CASE l.key_type_id WHEN 1 THEN m.english WHEN 2 THEN m.[haitian creole] WHEN 3 THEN m.french
          WHEN 4 THEN m.[american english] ELSE m.[british english] END AS cell
      FROM masterword m JOIN category c ON upper(c.english) = m.category AND c.type = 'category', ctrl_language l)
ORDER BY key_type_id, set_id;
INSERT INTO pair_val SELECT set_id || '.mp3', 2, key_id FROM pair_key;
