/*
 * Creates and versions a local SQLite database holding a Language table seeded with code and name
 * pairs, a Translation table and a Preferences table. SQLiteOpenHelper calls onCreate when the
 * database does not exist yet and onUpgrade when the stored version is below the one passed to the
 * constructor. onUpgrade drops all three tables and reruns onCreate, so both paths end with the
 * same schema and seed rows. Both methods split a semicolon-separated script and run it one
 * statement at a time, because execSQL takes a single statement.
 */
package com.torvilix.plugin.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class DatabaseHelper extends SQLiteOpenHelper {

	public DatabaseHelper(Context context) {
		// No cursor factory is given, so the default cursors are used. Raising the version number
		// makes existing installs go through onUpgrade, which discards every stored translation
		// and preference.
		super(context, "approundTransDB.db", null, 3);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// Translation requires actualText, langId, resourceId, aIndex and quantity, while prevText
		// may be null. langId is a plain integer with no foreign-key constraint, and Language.code
		// is neither required nor unique.
		String[] tables =
				("create table if not exists Language(_id integer primary key autoincrement," + "code text, name text not null);"
						+ "create table if not exists Translation(_id integer primary key autoincrement, actualText text not null, prevText text, langId integer not null, resourceId text not null, aIndex integer not null, quantity integer not null); "
						+ "create table if not exists Preferences(_id integer primary key autoincrement, name text not null, value text ); ").split(";");
		// Each statement ends with ';', so the split leaves a trailing whitespace-only element.
		// Here it gives 4 pieces, the last being " ", and the loop runs 3 times to skip it.
		for (int i = 0; i < tables.length - 1; i++) {
			Log.i("SQL", "createTable: " + tables[i]);
			// There is no try here, so a failing create statement propagates out of onCreate
			// instead of being skipped.
			db.execSQL(tables[i]);

		}
		// Splitting on ';' only works while no code or name contains a semicolon. Rows are
		// inserted in script order, so their autoincrement ids follow that order.
		String[] languages =
				("insert into Language (code,name) values ('af','AFRIKAANS'); insert into Language (code,name) values ('sq','ALBANIAN'); insert into Language (code,name) values ('am','AMHARIC'); insert into Language (code,name) values ('ar','ARABIC'); insert into Language (code,name) values ('hy','ARMENIAN'); insert into Language (code,name) values ('az','AZERBAIJANI'); insert into Language (code,name) values ('eu','BASQUE'); insert into Language (code,name) values ('be','BELARUSIAN'); insert into Language (code,name) values ('bn','BENGALI'); insert into Language (code,name) values ('bh','BIHARI'); insert into Language (code,name) values ('br','BRETON'); insert into Language (code,name) values ('bg','BULGARIAN'); insert into Language (code,name) values ('my','BURMESE'); insert into Language (code,name) values ('ca','CATALAN'); insert into Language (code,name) values ('chr','CHEROKEE'); insert into Language (code,name) values ('zh','CHINESE'); insert into Language (code,name) values ('zh-CN','CHINESE_SIMPLIFIED'); insert into Language (code,name) values ('zh-TW','CHINESE_TRADITIONAL'); insert into Language (code,name) values ('co','CORSICAN'); insert into Language (code,name) values ('hr','CROATIAN'); insert into Language (code,name) values ('cs','CZECH'); insert into Language (code,name) values ('da','DANISH'); insert into Language (code,name) values ('dv','DHIVEHI'); insert into Language (code,name) values ('nl','DUTCH'); insert into Language (code,name) values ('en','ENGLISH'); insert into Language (code,name) values ('eo','ESPERANTO'); insert into Language (code,name) values ('et','ESTONIAN'); insert into Language (code,name) values ('fo','FAROESE'); insert into Language (code,name) values ('tl','FILIPINO'); insert into Language (code,name) values ('fi','FINNISH'); insert into Language (code,name) values ('fr','FRENCH'); insert into Language (code,name) values ('fy','FRISIAN'); insert into Language (code,name) values ('gl','GALICIAN'); insert into Language (code,name) values ('ka','GEORGIAN'); insert into Language (code,name) values ('de','GERMAN'); insert into Language (code,name) values ('el','GREEK'); insert into Language (code,name) values ('gu','GUJARATI'); insert into Language (code,name) values ('ht','HAITIAN_CREOLE'); insert into Language (code,name) values ('iw','HEBREW'); insert into Language (code,name) values ('hi','HINDI'); insert into Language (code,name) values ('hu','HUNGARIAN'); insert into Language (code,name) values ('is','ICELANDIC'); insert into Language (code,name) values ('in','INDONESIAN'); insert into Language (code,name) values ('iu','INUKTITUT'); insert into Language (code,name) values ('ga','IRISH'); insert into Language (code,name) values ('it','ITALIAN'); insert into Language (code,name) values ('ja','JAPANESE'); insert into Language (code,name) values ('jw','JAVANESE'); insert into Language (code,name) values ('kn','KANNADA'); insert into Language (code,name) values ('kk','KAZAKH'); insert into Language (code,name) values ('km','KHMER'); insert into Language (code,name) values ('ko','KOREAN'); insert into Language (code,name) values ('ku','KURDISH'); insert into Language (code,name) values ('ky','KYRGYZ'); insert into Language (code,name) values ('lo','LAO'); insert into Language (code,name) values ('la','LATIN'); insert into Language (code,name) values ('lv','LATVIAN'); insert into Language (code,name) values ('lt','LITHUANIAN'); insert into Language (code,name) values ('lb','LUXEMBOURGISH'); insert into Language (code,name) values ('mk','MACEDONIAN'); insert into Language (code,name) values ('ms','MALAY'); insert into Language (code,name) values ('ml','MALAYALAM'); insert into Language (code,name) values ('mt','MALTESE'); insert into Language (code,name) values ('mi','MAORI'); insert into Language (code,name) values ('mr','MARATHI'); insert into Language (code,name) values ('mn','MONGOLIAN'); insert into Language (code,name) values ('ne','NEPALI'); insert into Language (code,name) values ('no','NORWEGIAN'); insert into Language (code,name) values ('oc','OCCITAN'); insert into Language (code,name) values ('or','ORIYA'); insert into Language (code,name) values ('ps','PASHTO'); insert into Language (code,name) values ('fa','PERSIAN'); insert into Language (code,name) values ('pl','POLISH'); insert into Language (code,name) values ('pt','PORTUGUESE'); insert into Language (code,name) values ('pt-PT','PORTUGUESE_PORTUGAL'); insert into Language (code,name) values ('pa','PUNJABI'); insert into Language (code,name) values ('qu','QUECHUA'); insert into Language (code,name) values ('ro','ROMANIAN'); insert into Language (code,name) values ('ru','RUSSIAN'); insert into Language (code,name) values ('sa','SANSKRIT'); insert into Language (code,name) values ('gd','SCOTS_GAELIC'); insert into Language (code,name) values ('sr','SERBIAN'); insert into Language (code,name) values ('sd','SINDHI'); insert into Language (code,name) values ('si','SINHALESE'); insert into Language (code,name) values ('sk','SLOVAK'); insert into Language (code,name) values ('sl','SLOVENIAN'); insert into Language (code,name) values ('es','SPANISH'); insert into Language (code,name) values ('su','SUNDANESE'); insert into Language (code,name) values ('sw','SWAHILI'); insert into Language (code,name) values ('sv','SWEDISH'); insert into Language (code,name) values ('syr','SYRIAC'); insert into Language (code,name) values ('tg','TAJIK'); insert into Language (code,name) values ('ta','TAMIL'); insert into Language (code,name) values ('tt','TATAR'); insert into Language (code,name) values ('te','TELUGU'); insert into Language (code,name) values ('th','THAI'); insert into Language (code,name) values ('bo','TIBETAN'); insert into Language (code,name) values ('to','TONGA'); insert into Language (code,name) values ('tr','TURKISH'); insert into Language (code,name) values ('uk','UKRAINIAN'); insert into Language (code,name) values ('ur','URDU'); insert into Language (code,name) values ('uz','UZBEK'); insert into Language (code,name) values ('ug','UIGHUR'); insert into Language (code,name) values ('vi','VIETNAMESE'); insert into Language (code,name) values ('cy','WELSH'); insert into Language (code,name) values ('yi','YIDDISH'); insert into Language (code,name) values ('yo','YORUBA'); insert into Language (code,name) values ('xx','PSEUDO'); insert into Language (code,name) values (' ','UNKNOWN'); ")
						.split(";");

		// Stops before the last element, which is the whitespace after the final semicolon.
		for (int i = 0; i < languages.length - 1; i++) {
			Log.i("SQL", "addLanguage: " + languages[i]);
			// Each insert is guarded on its own: a failing row only prints a stack trace and the
			// remaining languages are still inserted, which can leave the table partly seeded.
			try {
				db.execSQL(languages[i]);
			}
			catch (Exception e) {
				e.printStackTrace();
			}
		}

	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

		// Same split layout as onCreate: three drop statements plus a trailing " " that the loop
		// skips.
		String[] tables =
				("drop table if exists Language;" + "drop table if exists Translation; " + "drop table if exists Preferences; ").split(";");
		for (int i = 0; i < tables.length - 1; i++) {
			Log.i("SQL", "dropTable: " + tables[i]);
			db.execSQL(tables[i]);

		}
		// Recreates the tables and reseeds Language, so after an upgrade Translation and
		// Preferences start empty.
		onCreate(db);

	}

}
