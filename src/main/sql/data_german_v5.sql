-- Content database of the German grammar course (com.obnelor.deutschgrammatika1a2b1b2).
-- The build turns this file into assets/databases/data_german_v5.sqlite with
--   sqlite3 data_german_v5.sqlite < data_german_v5.sql
-- DatabaseAccess reads these tables with "select *" and positional getters, so the column
-- count and order below are fixed by the code; only the names used in WHERE clauses are.
-- Ids: LevelID, TopicID, LessonID, MixedID and ExerciseID are unique and start at 1
-- (0 is used by the screens for their own header rows).

CREATE TABLE tblLevels (
    LevelID     INTEGER PRIMARY KEY,
    LevelName   TEXT,
    LevelStatus INTEGER
);

-- Lessons / LessonsEn: German and English grammar-lesson file in assets/html/, '' for none.
CREATE TABLE tblTopics (
    TopicID          INTEGER PRIMARY KEY,
    TopicName        TEXT,
    TopicStatus      INTEGER,
    LevelID          INTEGER,
    TopicNameEnglish TEXT,
    Lessons          TEXT,
    LessonsEn        TEXT
);

-- LessonName is two words ("Lesson 1"): the screens show them apart.
-- TotalQuiz is the number of tblQuestion rows with this LessonID.
CREATE TABLE tblLesson (
    LessonID     INTEGER PRIMARY KEY,
    LessonName   TEXT,
    LessonStatus TEXT,
    TopicID      INTEGER,
    NumberAnswer INTEGER,
    TotalQuiz    INTEGER
);

-- TotalQuestion is the number of tblQuestion rows with this MixedID.
CREATE TABLE tblMixed (
    MixedID       INTEGER PRIMARY KEY,
    MixedName     TEXT,
    MixedStatus   INTEGER,
    LevelID       INTEGER,
    LevelName     TEXT,
    NumberAnswer  INTEGER,
    TotalQuestion INTEGER
);

-- A question belongs to a lesson (MixedID 0) or to a mixed set (LessonID 0).
-- ExerciseAnswer is the right option, 1-based; unused options are '' (two-option questions).
CREATE TABLE tblQuestion (
    LevelName                  TEXT,
    TopicName                  TEXT,
    TopicID                    INTEGER,
    LessonName                 TEXT,
    ExerciseID                 INTEGER PRIMARY KEY,
    ExerciseQuestion           TEXT,
    ExerciseOption1            TEXT,
    ExerciseOption2            TEXT,
    ExerciseOption3            TEXT DEFAULT '',
    ExerciseOption4            TEXT DEFAULT '',
    ExerciseAnswer             INTEGER,
    ExerciseExplanation        TEXT,
    ExerciseExplanationEnglish TEXT,
    MixedName                  TEXT,
    MixedID                    INTEGER,
    LessonID                   INTEGER,
    ExerciseTask               TEXT,
    Extra1                     TEXT DEFAULT '',
    Extra2                     TEXT DEFAULT ''
);

INSERT INTO tblLevels VALUES (1, 'A1', 0);
INSERT INTO tblLevels VALUES (2, 'A2', 0);

INSERT INTO tblTopics VALUES (1, 'Artikel', 0, 1, 'Articles', 'artikel_de.html', 'artikel_en.html');
INSERT INTO tblTopics VALUES (2, 'Präsens', 0, 1, 'Present tense', '', '');
INSERT INTO tblTopics VALUES (3, 'Perfekt', 0, 2, 'Present perfect', 'perfekt_de.html', 'perfekt_en.html');
INSERT INTO tblTopics VALUES (4, 'Dativ', 0, 2, 'Dative case', '', '');

INSERT INTO tblLesson VALUES (1, 'Lesson 1', '0', 1, 0, 4);
INSERT INTO tblLesson VALUES (2, 'Lesson 2', '0', 1, 0, 4);
INSERT INTO tblLesson VALUES (3, 'Lesson 1', '0', 2, 0, 4);
INSERT INTO tblLesson VALUES (4, 'Lesson 2', '0', 2, 0, 4);
INSERT INTO tblLesson VALUES (5, 'Lesson 1', '0', 3, 0, 4);
INSERT INTO tblLesson VALUES (6, 'Lesson 2', '0', 3, 0, 4);
INSERT INTO tblLesson VALUES (7, 'Lesson 1', '0', 4, 0, 4);
INSERT INTO tblLesson VALUES (8, 'Lesson 2', '0', 4, 0, 4);

INSERT INTO tblMixed VALUES (1, 'Mixed 1', 0, 1, 'A1', 0, 4);
INSERT INTO tblMixed VALUES (2, 'Mixed 1', 0, 2, 'A2', 0, 4);

-- Level A1, topic 1 Artikel, lesson 1: der, die, das
INSERT INTO tblQuestion VALUES ('A1', 'Artikel', 1, 'Lesson 1', 1, '___ Hund ist groß.', 'Der', 'Die', 'Das', 'Den', 1,
    'Hund ist maskulin: der Hund.', 'Hund (dog) is masculine: der Hund.', '', 0, 1, 'Wähle den richtigen Artikel.', '', '');
INSERT INTO tblQuestion VALUES ('A1', 'Artikel', 1, 'Lesson 1', 2, '___ Katze schläft.', 'Der', 'Die', 'Das', 'Dem', 2,
    'Katze ist feminin: die Katze.', 'Katze (cat) is feminine: die Katze.', '', 0, 1, 'Wähle den richtigen Artikel.', '', '');
INSERT INTO tblQuestion VALUES ('A1', 'Artikel', 1, 'Lesson 1', 3, '___ Kind spielt.', 'Das', 'Die', '', '', 1,
    'Kind ist neutral: das Kind.', 'Kind (child) is neuter: das Kind.', '', 0, 1, 'Wähle den richtigen Artikel.', '', '');
INSERT INTO tblQuestion VALUES ('A1', 'Artikel', 1, 'Lesson 1', 4, '___ Tisch ist neu.', 'Die', 'Der', '', '', 2,
    'Tisch ist maskulin: der Tisch.', 'Tisch (table) is masculine: der Tisch.', '', 0, 1, 'Wähle den richtigen Artikel.', '', '');

-- Level A1, topic 1 Artikel, lesson 2: ein, eine
INSERT INTO tblQuestion VALUES ('A1', 'Artikel', 1, 'Lesson 2', 5, 'Ich habe ___ Bruder.', 'ein', 'eine', 'einen', 'einem', 3,
    'Akkusativ maskulin: einen Bruder.', 'Accusative masculine: einen Bruder.', '', 0, 2, 'Wähle den richtigen Artikel.', '', '');
INSERT INTO tblQuestion VALUES ('A1', 'Artikel', 1, 'Lesson 2', 6, 'Das ist ___ Lampe.', 'ein', 'eine', '', '', 2,
    'Lampe ist feminin: eine Lampe.', 'Lampe (lamp) is feminine: eine Lampe.', '', 0, 2, 'Wähle den richtigen Artikel.', '', '');
INSERT INTO tblQuestion VALUES ('A1', 'Artikel', 1, 'Lesson 2', 7, 'Wir kaufen ___ Auto.', 'ein', 'einen', '', '', 1,
    'Auto ist neutral, im Akkusativ bleibt es ein Auto.', 'Auto (car) is neuter; in the accusative it stays ein Auto.', '', 0, 2, 'Wähle den richtigen Artikel.', '', '');
INSERT INTO tblQuestion VALUES ('A1', 'Artikel', 1, 'Lesson 2', 8, 'Sie hat ___ Schwester.', 'einen', 'ein', 'einer', 'eine', 4,
    'Schwester ist feminin: eine Schwester.', 'Schwester (sister) is feminine: eine Schwester.', '', 0, 2, 'Wähle den richtigen Artikel.', '', '');

-- Level A1, topic 2 Präsens, lesson 1: sein und haben
INSERT INTO tblQuestion VALUES ('A1', 'Präsens', 2, 'Lesson 1', 9, 'Ich ___ müde.', 'bin', 'bist', 'ist', 'sind', 1,
    'sein: ich bin.', 'to be: ich bin (I am).', '', 0, 3, 'Ergänze das Verb.', '', '');
INSERT INTO tblQuestion VALUES ('A1', 'Präsens', 2, 'Lesson 1', 10, 'Du ___ Hunger.', 'hat', 'hast', '', '', 2,
    'haben: du hast.', 'to have: du hast (you have).', '', 0, 3, 'Ergänze das Verb.', '', '');
INSERT INTO tblQuestion VALUES ('A1', 'Präsens', 2, 'Lesson 1', 11, 'Wir ___ aus Berlin.', 'ist', 'seid', 'sind', 'bin', 3,
    'sein: wir sind.', 'to be: wir sind (we are).', '', 0, 3, 'Ergänze das Verb.', '', '');
INSERT INTO tblQuestion VALUES ('A1', 'Präsens', 2, 'Lesson 1', 12, 'Er ___ ein Fahrrad.', 'hat', 'habt', '', '', 1,
    'haben: er hat.', 'to have: er hat (he has).', '', 0, 3, 'Ergänze das Verb.', '', '');

-- Level A1, topic 2 Präsens, lesson 2: regelmäßige Verben
INSERT INTO tblQuestion VALUES ('A1', 'Präsens', 2, 'Lesson 2', 13, 'Er ___ Deutsch.', 'lerne', 'lernst', 'lernt', 'lernen', 3,
    'er/sie/es: Stamm + t.', 'he/she/it: stem + t.', '', 0, 4, 'Ergänze das Verb.', '', '');
INSERT INTO tblQuestion VALUES ('A1', 'Präsens', 2, 'Lesson 2', 14, 'Ihr ___ gern.', 'spielt', 'spielen', '', '', 1,
    'ihr: Stamm + t.', 'ihr (you, plural): stem + t.', '', 0, 4, 'Ergänze das Verb.', '', '');
INSERT INTO tblQuestion VALUES ('A1', 'Präsens', 2, 'Lesson 2', 15, 'Ich ___ in Hamburg.', 'wohnst', 'wohne', 'wohnt', 'wohnen', 2,
    'ich: Stamm + e.', 'ich (I): stem + e.', '', 0, 4, 'Ergänze das Verb.', '', '');
INSERT INTO tblQuestion VALUES ('A1', 'Präsens', 2, 'Lesson 2', 16, 'Sie (Plural) ___ Musik.', 'hört', 'hören', '', '', 2,
    'sie (Plural): Infinitiv.', 'sie (they): same as the infinitive.', '', 0, 4, 'Ergänze das Verb.', '', '');

-- Level A2, topic 3 Perfekt, lesson 1: haben oder sein
INSERT INTO tblQuestion VALUES ('A2', 'Perfekt', 3, 'Lesson 1', 17, 'Ich ___ nach Hause gegangen.', 'habe', 'bin', '', '', 2,
    'Bewegung zu einem Ziel: Perfekt mit sein.', 'Movement to a place: perfect with sein.', '', 0, 5, 'Wähle das Hilfsverb.', '', '');
INSERT INTO tblQuestion VALUES ('A2', 'Perfekt', 3, 'Lesson 1', 18, 'Wir ___ Pizza gegessen.', 'haben', 'sind', 'hat', 'ist', 1,
    'essen hat ein Akkusativobjekt: Perfekt mit haben.', 'essen takes an object: perfect with haben.', '', 0, 5, 'Wähle das Hilfsverb.', '', '');
INSERT INTO tblQuestion VALUES ('A2', 'Perfekt', 3, 'Lesson 1', 19, 'Er ___ lange geschlafen.', 'ist', 'hat', '', '', 2,
    'schlafen: Perfekt mit haben.', 'schlafen (to sleep): perfect with haben.', '', 0, 5, 'Wähle das Hilfsverb.', '', '');
INSERT INTO tblQuestion VALUES ('A2', 'Perfekt', 3, 'Lesson 1', 20, 'Du ___ früh aufgestanden.', 'hast', 'hat', 'bist', 'ist', 3,
    'aufstehen ist eine Zustandsänderung: Perfekt mit sein.', 'aufstehen (to get up) is a change of state: perfect with sein.', '', 0, 5, 'Wähle das Hilfsverb.', '', '');

-- Level A2, topic 3 Perfekt, lesson 2: Partizip II
INSERT INTO tblQuestion VALUES ('A2', 'Perfekt', 3, 'Lesson 2', 21, 'Ich habe ein Buch ___.', 'gelest', 'gelesen', 'lesen', 'las', 2,
    'lesen ist unregelmäßig: gelesen.', 'lesen (to read) is irregular: gelesen.', '', 0, 6, 'Wähle das Partizip.', '', '');
INSERT INTO tblQuestion VALUES ('A2', 'Perfekt', 3, 'Lesson 2', 22, 'Sie hat Tennis ___.', 'gespielt', 'gespielen', '', '', 1,
    'spielen ist regelmäßig: ge- + Stamm + -t.', 'spielen is regular: ge- + stem + -t.', '', 0, 6, 'Wähle das Partizip.', '', '');
INSERT INTO tblQuestion VALUES ('A2', 'Perfekt', 3, 'Lesson 2', 23, 'Wir haben das Fenster ___.', 'geöffnet', 'geöffnen', 'öffnet', 'geöffent', 1,
    'öffnen: geöffnet (Stamm auf -n, Endung -et).', 'öffnen (to open): geöffnet (stem ends in -n, ending -et).', '', 0, 6, 'Wähle das Partizip.', '', '');
INSERT INTO tblQuestion VALUES ('A2', 'Perfekt', 3, 'Lesson 2', 24, 'Er hat mich ___.', 'anrufen', 'angerufen', '', '', 2,
    'Trennbares Verb: an + ge + rufen.', 'Separable verb: an + ge + rufen.', '', 0, 6, 'Wähle das Partizip.', '', '');

-- Level A2, topic 4 Dativ, lesson 1: Präpositionen mit Dativ
INSERT INTO tblQuestion VALUES ('A2', 'Dativ', 4, 'Lesson 1', 25, 'Ich fahre mit ___ Bus.', 'der', 'den', 'dem', 'des', 3,
    'mit + Dativ; Bus ist maskulin: dem Bus.', 'mit takes the dative; Bus is masculine: dem Bus.', '', 0, 7, 'Wähle den richtigen Artikel.', '', '');
INSERT INTO tblQuestion VALUES ('A2', 'Dativ', 4, 'Lesson 1', 26, 'Sie kommt aus ___ Schweiz.', 'der', 'die', '', '', 1,
    'aus + Dativ; Schweiz ist feminin: der Schweiz.', 'aus takes the dative; Schweiz is feminine: der Schweiz.', '', 0, 7, 'Wähle den richtigen Artikel.', '', '');
INSERT INTO tblQuestion VALUES ('A2', 'Dativ', 4, 'Lesson 1', 27, 'Nach ___ Essen gehen wir spazieren.', 'das', 'dem', '', '', 2,
    'nach + Dativ; Essen ist neutral: dem Essen.', 'nach takes the dative; Essen is neuter: dem Essen.', '', 0, 7, 'Wähle den richtigen Artikel.', '', '');
INSERT INTO tblQuestion VALUES ('A2', 'Dativ', 4, 'Lesson 1', 28, 'Das Geschenk ist von ___ Freunden.', 'meine', 'meinen', 'meiner', 'meinem', 2,
    'von + Dativ Plural: meinen Freunden.', 'von takes the dative; plural: meinen Freunden.', '', 0, 7, 'Wähle den richtigen Artikel.', '', '');

-- Level A2, topic 4 Dativ, lesson 2: Verben mit Dativ
INSERT INTO tblQuestion VALUES ('A2', 'Dativ', 4, 'Lesson 2', 29, 'Ich helfe ___.', 'dir', 'dich', '', '', 1,
    'helfen + Dativ: dir.', 'helfen (to help) takes the dative: dir.', '', 0, 8, 'Wähle das Pronomen.', '', '');
INSERT INTO tblQuestion VALUES ('A2', 'Dativ', 4, 'Lesson 2', 30, 'Das Kleid gefällt ___.', 'sie', 'ihr', 'ihn', 'ihnen', 2,
    'gefallen + Dativ; die Frau: ihr.', 'gefallen (to please) takes the dative; for a woman: ihr.', '', 0, 8, 'Wähle das Pronomen.', '', '');
INSERT INTO tblQuestion VALUES ('A2', 'Dativ', 4, 'Lesson 2', 31, 'Wir danken ___ Lehrer.', 'den', 'der', 'dem', 'des', 3,
    'danken + Dativ; Lehrer ist maskulin: dem Lehrer.', 'danken (to thank) takes the dative; Lehrer is masculine: dem Lehrer.', '', 0, 8, 'Wähle den richtigen Artikel.', '', '');
INSERT INTO tblQuestion VALUES ('A2', 'Dativ', 4, 'Lesson 2', 32, 'Gehört das Buch ___?', 'Ihnen', 'Sie', '', '', 1,
    'gehören + Dativ; höflich: Ihnen.', 'gehören (to belong to) takes the dative; formal: Ihnen.', '', 0, 8, 'Wähle das Pronomen.', '', '');

-- Level A1, mixed set 1
INSERT INTO tblQuestion VALUES ('A1', 'Artikel', 1, 'Mixed 1', 33, '___ Buch liegt hier.', 'Der', 'Die', 'Das', 'Den', 3,
    'Buch ist neutral: das Buch.', 'Buch (book) is neuter: das Buch.', 'Mixed 1', 1, 0, 'Wähle die richtige Antwort.', '', '');
INSERT INTO tblQuestion VALUES ('A1', 'Präsens', 2, 'Mixed 1', 34, 'Sie ___ Lehrerin.', 'ist', 'bist', '', '', 1,
    'sein: sie ist.', 'to be: sie ist (she is).', 'Mixed 1', 1, 0, 'Wähle die richtige Antwort.', '', '');
INSERT INTO tblQuestion VALUES ('A1', 'Artikel', 1, 'Mixed 1', 35, 'Ich sehe ___ Mann.', 'ein', 'einen', '', '', 2,
    'Akkusativ maskulin: einen Mann.', 'Accusative masculine: einen Mann.', 'Mixed 1', 1, 0, 'Wähle die richtige Antwort.', '', '');
INSERT INTO tblQuestion VALUES ('A1', 'Präsens', 2, 'Mixed 1', 36, 'Du ___ sehr gut.', 'kochst', 'kocht', 'koche', 'kochen', 1,
    'du: Stamm + st.', 'du (you): stem + st.', 'Mixed 1', 1, 0, 'Wähle die richtige Antwort.', '', '');

-- Level A2, mixed set 2
INSERT INTO tblQuestion VALUES ('A2', 'Perfekt', 3, 'Mixed 1', 37, 'Sie ___ nach Wien geflogen.', 'hat', 'ist', '', '', 2,
    'fliegen (Bewegung): Perfekt mit sein.', 'fliegen (to fly, movement): perfect with sein.', 'Mixed 1', 2, 0, 'Wähle die richtige Antwort.', '', '');
INSERT INTO tblQuestion VALUES ('A2', 'Dativ', 4, 'Mixed 1', 38, 'Ich wohne bei ___ Eltern.', 'meine', 'meinen', 'meinem', 'meiner', 2,
    'bei + Dativ Plural: meinen Eltern.', 'bei takes the dative; plural: meinen Eltern.', 'Mixed 1', 2, 0, 'Wähle die richtige Antwort.', '', '');
INSERT INTO tblQuestion VALUES ('A2', 'Perfekt', 3, 'Mixed 1', 39, 'Hast du den Film ___?', 'gesehen', 'gesieht', 'sehen', 'gesah', 1,
    'sehen ist unregelmäßig: gesehen.', 'sehen (to see) is irregular: gesehen.', 'Mixed 1', 2, 0, 'Wähle die richtige Antwort.', '', '');
INSERT INTO tblQuestion VALUES ('A2', 'Dativ', 4, 'Mixed 1', 40, 'Kannst du ___ helfen?', 'mich', 'mir', '', '', 2,
    'helfen + Dativ: mir.', 'helfen (to help) takes the dative: mir.', 'Mixed 1', 2, 0, 'Wähle die richtige Antwort.', '', '');
