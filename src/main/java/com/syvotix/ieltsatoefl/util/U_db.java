/*
 * Stores Translation objects in a SQLite table as Java-serialized blobs, one object per row, and
 * reads them back by deserializing. getInstance hands out one shared helper built on the
 * application context. Each read or write opens the database, does its work and closes it in
 * finally. Failures are printed and swallowed: saves then store nothing or roll back, and reads
 * return null or the rows read so far.
 */
package com.syvotix.ieltsatoefl.util;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

import com.syvotix.ieltsatoefl.model.Translation;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class U_db extends SQLiteOpenHelper {
	
	private static final int SCHEMA_VERSION = 2;
	private static final String DATABASE_NAME = "words.db";
	private static final String TABLE_TRANSLATION = "words";


	public static U_db dbHelper;
	public static final HashMap<String, Translation> words = new HashMap<String, Translation>();


    public U_db(Context context) {
		super(context, DATABASE_NAME, null, SCHEMA_VERSION);
	}

	public U_db(final Context context, final int schemaVer) {
		super(context, DATABASE_NAME, null, schemaVer);
	}

	@Override
	public void onCreate(final SQLiteDatabase db) {
		// SQLite fills the _id key; the translation column holds the serialized object.
		final String createWrodsTable = "CREATE TABLE IF NOT EXISTS words (_id INTEGER PRIMARY KEY AUTOINCREMENT, translation TEXT);";
		db.execSQL(createWrodsTable);
	}
	@Override
	public void onUpgrade(final SQLiteDatabase db, final int oldVersion,
                          final int newVersion) {
		// try a simple alter table
		if (oldVersion == 1 && newVersion == 2) {
			// Runs only for a step from exactly version 1 to version 2; any other pair leaves the
			// schema unchanged.
			db.execSQL("ALTER TABLE words ADD sotre TEXT;");
		}
	}
	
	/**
	 * 序列化存储bean至数据库
	 * @param translation
	 */
	public void saveTranslation(Translation translation) {
		ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        SQLiteDatabase db = this.getWritableDatabase();
		try {
			ObjectOutputStream oos = new ObjectOutputStream(outputStream);
			oos.writeObject(translation);
			oos.flush();
			byte[] datas = outputStream.toByteArray();
			// The bytes are bound as a parameter, so they are stored as a BLOB.
			db.execSQL("insert into words (translation) values(?)", new Object[] { datas });
			oos.close();
			outputStream.close();
			U_Log.e("saveData", "");
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			db.close();
		}
		
	}
	
	/**
	 * 从数据库中读取
	 * @param word
	 * @return
	 */
	public Translation getTranslation(String word) {
		// No column holds the word, so each lookup deserializes rows in insertion order until one
		// has a query equal to word; TextUtils.equals also matches when both are null.
		SQLiteDatabase db = this.getReadableDatabase();
		db.beginTransaction();
		Cursor cursor = db.rawQuery("select * from words", null);
		if (null != cursor) {
			try {
				while(cursor.moveToNext()) {
					byte[] datas = cursor.getBlob(cursor.getColumnIndex("translation"));
					ByteArrayInputStream inputStream = new ByteArrayInputStream(datas);
					ObjectInputStream ois = new ObjectInputStream(inputStream);
					Translation translation = (Translation) ois.readObject();
					ois.close();
					inputStream.close();
					// Column 0 is _id.
					U_Log.e("getTranslation", cursor.getString(0));
					if (TextUtils.equals(translation.query, word)) {
						db.setTransactionSuccessful();
						// The finally block still runs before the object is returned, ending the
						// transaction and closing the cursor and the database.
						return translation;
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				db.endTransaction();
				cursor.close();
				db.close();
			}
		}
		// Reached when nothing matches, or when a row fails to deserialize, which stops the scan.
		return null;
	}
	
	/**
	 * 批量序列化存储
	 * @param translation
	 */
	public void saveTranslations(List<Translation> translation) {
		SQLiteDatabase db = this.getWritableDatabase();
		// All inserts share one transaction. If any object fails to serialize or insert,
		// setTransactionSuccessful is skipped and every row from this call is rolled back. An
		// empty list commits nothing.
		db.beginTransaction();
		ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
		try {
			for (Translation mtranslation : translation) {
				// each row gets only the bytes of its own object
				outputStream.reset();
				ObjectOutputStream oos = new ObjectOutputStream(outputStream);
				oos.writeObject(mtranslation);
				oos.flush();
				byte[] datas = outputStream.toByteArray();
				db.execSQL("insert into words (translation) values(?)", new Object[] { datas });
				oos.close();
				// Closing a ByteArrayOutputStream has no effect, so the same stream can be reset
				// and reused on the next pass.
				outputStream.close();
				U_Log.e("saveTranslations", "");
			}
			db.setTransactionSuccessful();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			db.endTransaction();
			db.close();
		}
		
	}

	/**
	 * 数据库中批量查询
	 * @return
	 */
	public ArrayList<Translation> getTranslations() {
		ArrayList<Translation> list = new ArrayList<Translation>();
		SQLiteDatabase db = this.getReadableDatabase();
		db.beginTransaction();
		Cursor cursor = db.rawQuery("select * from words", null);
		if (null != cursor) {
			try {
				while(cursor.moveToNext()) {
					byte[] datas = cursor.getBlob(cursor.getColumnIndex("translation"));
					ByteArrayInputStream inputStream = new ByteArrayInputStream(datas);
					ObjectInputStream ois = new ObjectInputStream(inputStream);
					Translation infos = (Translation) ois.readObject();
					list.add(infos);
					ois.close();
					inputStream.close();
					U_Log.e("getTranslations", "");
				}
				db.setTransactionSuccessful();
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				db.endTransaction();
				cursor.close();
				db.close();
			}
		}
		// If a row fails, the list still holds the objects read before it.
		return list;
	}

	@Override
	public synchronized void close() {
		super.close();
		U_Log.e("synchronizedcloseDBHelp", "");
	}

	public static synchronized U_db getInstance(Context context)
	{
		if (dbHelper == null)
		{
			// Using the application context keeps the cached helper from holding on to the
			// caller's Activity.
			dbHelper = new U_db(context.getApplicationContext());
		}

		return dbHelper;
	}
	
	
	
	
}
