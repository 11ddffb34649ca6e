package com.qualetor.chercheunpro.bdd.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.qualetor.chercheunpro.bdd.objet.Configuration;

import java.util.Date;

/**
 * Works on a single row whose nid_config is 0.
 */
public class ConfigurationDAO {

	/**
	 * Constantes liées à la BDD
	 */
	// Les valeurs contenues dans la table
	public final static String KEY = "nid_config";
	public final static String LAST_UPDATE_DATA = "last_update_data";
	public final static String LATITUDE = "latitude";
	public final static String LONGITUDE = "longitude";

	// Le nom de la table
	public final static String TABLE_NAME = "configuration";

	// La création de la table
	public final static String TABLE_CREATE = "CREATE TABLE " + TABLE_NAME
			+ " (" + KEY + " INTEGER PRIMARY KEY, " + LAST_UPDATE_DATA
			+ " DATE, " + LATITUDE + " REAL, " + LONGITUDE + " REAL );";

	// La suppression de la table
	public final static String TABLE_DROP = "DROP TABLE IF EXISTS "
			+ TABLE_NAME + ";";

	/**
	 * Création des config de l'application
	 * 
	 * @param db
	 */
	private static void createConfig(SQLiteDatabase db) {
		ContentValues value = new ContentValues();
		value.put(KEY, 0);
		// Defaults: last update at epoch 0 and coordinates 0, 0.
		value.put(LAST_UPDATE_DATA, new Date(0).getTime());
		value.put(LATITUDE, 0);
		value.put(LONGITUDE, 0);
		db.insert(TABLE_NAME, null, value);
	}

	/**
	 * Obtenir la configuration
	 * 
	 * @param db
	 * @return
	 */
	public static Configuration selectConfigurationUnique(SQLiteDatabase db) {
		// Objet local
		Configuration configuration;
		// Récupération des infos
		Cursor c = db.rawQuery("SELECT " + LAST_UPDATE_DATA + ", " + LATITUDE
				+ ", " + LONGITUDE + " FROM " + TABLE_NAME + " WHERE " + KEY
				+ " = ?", new String[] { String.valueOf(0) });
		if (c.moveToFirst()) {
			// Création de l'objet cible
			configuration = new Configuration();
			int i = 0;
			configuration.setId(0);
			// The DATE column stores milliseconds since the epoch, written by updateConfig with
			// getTime() and read back with getLong.
			configuration.setLastUpdateData(new Date(c.getLong(i++)));
			configuration.setLastLatitude(c.getDouble(i++));
			configuration.setLastLongitude(c.getDouble(i++));
		} else {
			// No row yet: insert the defaults and read again, so callers never receive null.
			createConfig(db);
			configuration = selectConfigurationUnique(db);
		}
		c.close();
		return configuration;
	}

	/**
	 * update Configuration
	 * 
	 * @param db
	 * @param configuration
	 */
	public static void updateConfig(SQLiteDatabase db,
			Configuration configuration) {
		ContentValues values = new ContentValues();
		values.put(LAST_UPDATE_DATA, configuration.getLastUpdateData().getTime());
		values.put(LATITUDE, configuration.getLastLatitude());
		values.put(LONGITUDE, configuration.getLastLongitude());
		// Only the row with this id is changed; it must already exist (selectConfigurationUnique
		// creates it), otherwise nothing is updated. getLastUpdateData() must not be null.
		db.update(TABLE_NAME, values, KEY + " = ?",
				new String[] { String.valueOf(configuration.getId()) });
	}
}
