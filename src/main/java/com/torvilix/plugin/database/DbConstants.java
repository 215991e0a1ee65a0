/*
 * Holds the SQL schema for the plugin's SQLite store as string constants. Each table (Language,
 * Translation, Preferences) has a nested class with its table name, column names, and create and
 * drop statements, and Language and Preferences also have seed inserts. The DAO classes build
 * their queries and ContentValues from these column constants, so renaming a column here changes
 * both the schema text and every query that reads or writes it. The top-level constants join the
 * per-table statements in the order Language, Translation, Preferences. Every create uses "if not
 * exists" and every drop uses "if exists", so each batch tolerates tables that are already present
 * or already gone.
 */
package com.torvilix.plugin.database;

public class DbConstants {

	public static final String DATABASE_NAME = "approundTransDB.db";
	public static final int DATABASE_VERSION = 3;

	/**
	 * Joins the three create statements, each ending in its own semicolon, into one string holding
	 * three SQL statements. No table references another, so their order imposes no constraint.
	 */
	public static final String DATABASE_CREATE_ALL_TABLE =
		LanguageConst.CREATE_TABLE +
		TranslationConst.CREATE_TABLE +
		PreferencesConst.CREATE_TABLE;

	/**
	 * Drops the three tables in the same order they are created; "if exists" keeps this from
	 * failing when a table was never created.
	 */
	public static final String DATABASE_DROP_ALL_TABLE =
		LanguageConst.DROP_TABLE + 
		TranslationConst.DROP_TABLE + 
		PreferencesConst.DROP_TABLE;

	/**
	 * Non-static inner class used as a namespace: its members are compile-time constants, reached
	 * as LanguageConst.X without any instance.
	 */
	public class LanguageConst {
		// Language Table - column names
		public static final String TABLE_NAME = "Language";
		/**
		 * _id matches the BaseColumns._ID name that Language implements, and with autoincrement
		 * SQLite never reuses the id of a deleted row.
		 */
		public static final String KEY_ID = "_id";
		/**
		 * Nullable and not unique, so LanguageDAO.fetch(String) returns only the first matching
		 * row when a code occurs more than once.
		 */
		public static final String KEY_CODE = "code";
		/**
		 * The only Language column declared not null, so inserting a null name fails and
		 * LanguageDAO.create returns -1.
		 */
		public static final String KEY_NAME = "name";

		//Create table Language statement
		public static final String CREATE_TABLE =
			"create table if not exists " + TABLE_NAME +
			"("+KEY_ID+" integer primary key autoincrement," +
			KEY_CODE+" text, "+
			KEY_NAME+" text not null" +
			");";

		//Drop table Language statement
		public static final String DROP_TABLE =
			"drop table if exists " + TABLE_NAME + ";";

		/**
		 * Seed rows, one insert per language, all in a single string. On a fresh table
		 * autoincrement assigns ids in insertion order, so 'af' gets id 1 and each later row gets
		 * the next integer. Running it again adds a second copy of every row, since code has no
		 * unique constraint.
		 */
		public static final String INIT_TABLE =
				"insert into "+TABLE_NAME+" (code,name) values ('af','AFRIKAANS'); "+
				"insert into "+TABLE_NAME+" (code,name) values ('sq','ALBANIAN'); "+
				"insert into "+TABLE_NAME+" (code,name) values ('am','AMHARIC'); "+
				"insert into "+TABLE_NAME+" (code,name) values ('ar','ARABIC'); "+
				"insert into "+TABLE_NAME+" (code,name) values ('hy','ARMENIAN'); "+
				"insert into "+TABLE_NAME+" (code,name) values ('az','AZERBAIJANI'); "+
				"insert into "+TABLE_NAME+" (code,name) values ('eu','BASQUE'); "+
				"insert into "+TABLE_NAME+" (code,name) values ('be','BELARUSIAN'); "+
				"insert into "+TABLE_NAME+" (code,name) values ('bn','BENGALI'); "+
				"insert into "+TABLE_NAME+" (code,name) values ('bh','BIHARI'); "+
				"insert into "+TABLE_NAME+" (code,name) values ('br','BRETON'); "+
				"insert into "+TABLE_NAME+" (code,name) values ('bg','BULGARIAN'); "+
				"insert into "+TABLE_NAME+" (code,name) values ('my','BURMESE'); "+
				"insert into "+TABLE_NAME+" (code,name) values ('ca','CATALAN'); "+
				"insert into "+TABLE_NAME+" (code,name) values ('chr','CHEROKEE'); "+
				"insert into "+TABLE_NAME+" (code,name) values ('zh','CHINESE'); "+
				"insert into "+TABLE_NAME+" (code,name) values ('zh-CN','CHINESE_SIMPLIFIED'); "+
				"insert into "+TABLE_NAME+" (code,name) values ('zh-TW','CHINESE_TRADITIONAL'); "+
				"insert into "+TABLE_NAME+" (code,name) values ('co','CORSICAN'); "+
				"insert into "+TABLE_NAME+" (code,name) values ('hr','CROATIAN'); "+
				"insert into "+TABLE_NAME+" (code,name) values ('cs','CZECH'); "+
				"insert into "+TABLE_NAME+" (code,name) values ('da','DANISH'); "+
				"insert into "+TABLE_NAME+" (code,name) values ('dv','DHIVEHI'); "+
				"insert into "+TABLE_NAME+" (code,name) values ('nl','DUTCH'); "+
				"insert into "+TABLE_NAME+" (code,name) values ('en','ENGLISH'); "+
				"insert into "+TABLE_NAME+" (code,name) values ('eo','ESPERANTO'); "+
				"insert into "+TABLE_NAME+" (code,name) values ('et','ESTONIAN'); "+
				"insert into "+TABLE_NAME+" (code,name) values ('fo','FAROESE'); "+
				"insert into "+TABLE_NAME+" (code,name) values ('tl','FILIPINO'); "+
				"insert into "+TABLE_NAME+" (code,name) values ('fi','FINNISH'); "+
				"insert into "+TABLE_NAME+" (code,name) values ('fr','FRENCH'); "+
				"insert into "+TABLE_NAME+" (code,name) values ('fy','FRISIAN'); "+
				"insert into "+TABLE_NAME+" (code,name) values ('gl','GALICIAN'); "+
				"insert into "+TABLE_NAME+" (code,name) values ('ka','GEORGIAN'); "+
				"insert into "+TABLE_NAME+" (code,name) values ('de','GERMAN'); "+
				"insert into "+TABLE_NAME+" (code,name) values ('el','GREEK'); "+
				"insert into "+TABLE_NAME+" (code,name) values ('gu','GUJARATI'); "+
				"insert into "+TABLE_NAME+" (code,name) values ('ht','HAITIAN_CREOLE'); "+
				"insert into "+TABLE_NAME+" (code,name) values ('iw','HEBREW'); "+
				"insert into "+TABLE_NAME+" (code,name) values ('hi','HINDI'); "+
				"insert into "+TABLE_NAME+" (code,name) values ('hu','HUNGARIAN'); "+
				"insert into "+TABLE_NAME+" (code,name) values ('is','ICELANDIC'); "+
				"insert into "+TABLE_NAME+" (code,name) values ('in','INDONESIAN'); "+
				"insert into "+TABLE_NAME+" (code,name) values ('iu','INUKTITUT'); "+
				"insert into "+TABLE_NAME+" (code,name) values ('ga','IRISH'); "+
				"insert into "+TABLE_NAME+" (code,name) values ('it','ITALIAN'); "+
				"insert into "+TABLE_NAME+" (code,name) values ('ja','JAPANESE'); "+
				"insert into "+TABLE_NAME+" (code,name) values ('jw','JAVANESE'); "+
				"insert into "+TABLE_NAME+" (code,name) values ('kn','KANNADA'); "+
				"insert into "+TABLE_NAME+" (code,name) values ('kk','KAZAKH'); "+
				"insert into "+TABLE_NAME+" (code,name) values ('km','KHMER'); "+
				"insert into "+TABLE_NAME+" (code,name) values ('ko','KOREAN'); "+
				"insert into "+TABLE_NAME+" (code,name) values ('ku','KURDISH'); "+
				"insert into "+TABLE_NAME+" (code,name) values ('ky','KYRGYZ'); "+
				"insert into "+TABLE_NAME+" (code,name) values ('lo','LAO'); "+
				"insert into "+TABLE_NAME+" (code,name) values ('la','LATIN'); "+
				"insert into "+TABLE_NAME+" (code,name) values ('lv','LATVIAN'); "+
				"insert into "+TABLE_NAME+" (code,name) values ('lt','LITHUANIAN'); "+
				"insert into "+TABLE_NAME+" (code,name) values ('lb','LUXEMBOURGISH'); "+
				"insert into "+TABLE_NAME+" (code,name) values ('mk','MACEDONIAN'); "+
				"insert into "+TABLE_NAME+" (code,name) values ('ms','MALAY'); "+
				"insert into "+TABLE_NAME+" (code,name) values ('ml','MALAYALAM'); "+
				"insert into "+TABLE_NAME+" (code,name) values ('mt','MALTESE'); "+
				"insert into "+TABLE_NAME+" (code,name) values ('mi','MAORI'); "+
				"insert into "+TABLE_NAME+" (code,name) values ('mr','MARATHI'); "+
				"insert into "+TABLE_NAME+" (code,name) values ('mn','MONGOLIAN'); "+
				"insert into "+TABLE_NAME+" (code,name) values ('ne','NEPALI'); "+
				"insert into "+TABLE_NAME+" (code,name) values ('no','NORWEGIAN'); "+
				"insert into "+TABLE_NAME+" (code,name) values ('oc','OCCITAN'); "+
				"insert into "+TABLE_NAME+" (code,name) values ('or','ORIYA'); "+
				"insert into "+TABLE_NAME+" (code,name) values ('ps','PASHTO'); "+
				"insert into "+TABLE_NAME+" (code,name) values ('fa','PERSIAN'); "+
				"insert into "+TABLE_NAME+" (code,name) values ('pl','POLISH'); "+
				"insert into "+TABLE_NAME+" (code,name) values ('pt','PORTUGUESE'); "+
				"insert into "+TABLE_NAME+" (code,name) values ('pt-PT','PORTUGUESE_PORTUGAL'); "+
				"insert into "+TABLE_NAME+" (code,name) values ('pa','PUNJABI'); "+
				"insert into "+TABLE_NAME+" (code,name) values ('qu','QUECHUA'); "+
				"insert into "+TABLE_NAME+" (code,name) values ('ro','ROMANIAN'); "+
				"insert into "+TABLE_NAME+" (code,name) values ('ru','RUSSIAN'); "+
				"insert into "+TABLE_NAME+" (code,name) values ('sa','SANSKRIT'); "+
				"insert into "+TABLE_NAME+" (code,name) values ('gd','SCOTS_GAELIC'); "+
				"insert into "+TABLE_NAME+" (code,name) values ('sr','SERBIAN'); "+
				"insert into "+TABLE_NAME+" (code,name) values ('sd','SINDHI'); "+
				"insert into "+TABLE_NAME+" (code,name) values ('si','SINHALESE'); "+
				"insert into "+TABLE_NAME+" (code,name) values ('sk','SLOVAK'); "+
				"insert into "+TABLE_NAME+" (code,name) values ('sl','SLOVENIAN'); "+
				"insert into "+TABLE_NAME+" (code,name) values ('es','SPANISH'); "+
				"insert into "+TABLE_NAME+" (code,name) values ('su','SUNDANESE'); "+
				"insert into "+TABLE_NAME+" (code,name) values ('sw','SWAHILI'); "+
				"insert into "+TABLE_NAME+" (code,name) values ('sv','SWEDISH'); "+
				"insert into "+TABLE_NAME+" (code,name) values ('syr','SYRIAC'); "+
				"insert into "+TABLE_NAME+" (code,name) values ('tg','TAJIK'); "+
				"insert into "+TABLE_NAME+" (code,name) values ('ta','TAMIL'); "+
				"insert into "+TABLE_NAME+" (code,name) values ('tt','TATAR'); "+
				"insert into "+TABLE_NAME+" (code,name) values ('te','TELUGU'); "+
				"insert into "+TABLE_NAME+" (code,name) values ('th','THAI'); "+
				"insert into "+TABLE_NAME+" (code,name) values ('bo','TIBETAN'); "+
				"insert into "+TABLE_NAME+" (code,name) values ('to','TONGA'); "+
				"insert into "+TABLE_NAME+" (code,name) values ('tr','TURKISH'); "+
				"insert into "+TABLE_NAME+" (code,name) values ('uk','UKRAINIAN'); "+
				"insert into "+TABLE_NAME+" (code,name) values ('ur','URDU'); "+
				"insert into "+TABLE_NAME+" (code,name) values ('uz','UZBEK'); "+
				"insert into "+TABLE_NAME+" (code,name) values ('ug','UIGHUR'); "+
				"insert into "+TABLE_NAME+" (code,name) values ('vi','VIETNAMESE'); "+
				"insert into "+TABLE_NAME+" (code,name) values ('cy','WELSH'); "+
				"insert into "+TABLE_NAME+" (code,name) values ('yi','YIDDISH'); "+
				"insert into "+TABLE_NAME+" (code,name) values ('yo','YORUBA'); "+
				"insert into "+TABLE_NAME+" (code,name) values ('xx','PSEUDO'); "+
				"insert into "+TABLE_NAME+" (code,name) values (' ','UNKNOWN'); ";
	}

	/**
	 * Each row holds one translated string identified by resource id, language id, array index and
	 * quantity; TranslationDAO.fetchByResourceId matches all four together.
	 */
	public class TranslationConst {
		// Translation Table - column names
		public static final String TABLE_NAME = "Translation";
		/**
		 * update and updateAll target rows by this key, while deleteAll and isDatabaseEmpty use
		 * the condition _id > -1, which every generated id meets.
		 */
		public static final String KEY_ID = "_id";
		/**
		 * Not null: a Translation with a null actualText cannot be inserted, so
		 * TranslationDAO.create returns -1 and createAll records -1 for that entry.
		 */
		public static final String KEY_ACTUAL_TEXT = "actualText";
		public static final String KEY_PREV_TEXT = "prevText";
		/**
		 * Integer with no foreign key to the Language table, so a value that matches no Language
		 * row is still accepted.
		 */
		public static final String KEY_LANG_ID = "langId";
		/**
		 * Not null; fetchByResourceId returns null without querying when given a null resource id.
		 */
		public static final String KEY_RESOURCE_ID = "resourceId";
		/**
		 * Not null, so entries that are not array items still need a value; a Translation built
		 * with the no-argument constructor stores 0.
		 */
		public static final String KEY_ARRAY_INDEX = "aIndex";
		/**
		 * Every lookup that filters on quantity compares it exactly, so a row stored with 0 is
		 * found only when 0 is passed.
		 */
		public static final String KEY_QUANTITY = "quantity";

		//Create table Translation statement
		public static final String CREATE_TABLE =
			"create table if not exists " + TABLE_NAME + 
			"("+KEY_ID+" integer primary key autoincrement, "
			+KEY_ACTUAL_TEXT + " text not null, "
			+KEY_PREV_TEXT + " text, "
			+KEY_LANG_ID +" integer not null, "
			+KEY_RESOURCE_ID +" text not null, "
			+KEY_ARRAY_INDEX +" integer not null, "
			+KEY_QUANTITY +" integer not null"
			+"); ";

		//Drop table Translation statement
		public static final String DROP_TABLE =
				"drop table if exists " + TABLE_NAME + "; ";
	}

	public class PreferencesConst {
		// Preferences Table - column names
		public static final String TABLE_NAME = "Preferences";
		public static final String KEY_ID = "_id";
		/**
		 * Not null and not unique, so the schema allows two rows with the same name.
		 */
		public static final String KEY_NAME = "name";
		public static final String KEY_VALUE = "value";

		//Create table Preferences statement
		public static final String CREATE_TABLE =
			"create table if not exists " + TABLE_NAME + 
			"("+KEY_ID+" integer primary key autoincrement, "
			+KEY_NAME + " text not null, "
			+KEY_VALUE + " text "
			+"); ";

		//Drop table Preferences statement
		public static final String DROP_TABLE =
				"drop table if exists " + TABLE_NAME + "; ";

		/**
		 * Seeds one transLang row; as with the Language seed, running it again duplicates the row
		 * because name is not unique.
		 */
		public static final String INIT_TABLE =
			"insert into "+TABLE_NAME+" (name,value) values ('transLang',''); ";
	}

}
