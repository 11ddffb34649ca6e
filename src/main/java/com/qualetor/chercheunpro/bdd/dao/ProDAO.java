/*
 * Stores and reads professional records in one SQLite table through static helpers that each take
 * an already open SQLiteDatabase. TABLE_CREATE and TABLE_DROP give the schema, and ALL fixes the
 * column order that every select method reads back by position into a Professionnel.
 * insertGaragesList inserts or updates a whole list inside one transaction, using selectGarageById
 * to choose between the two for each record. updatePro and updateProFav later change only the
 * consultation time or the favourite flag of a single row.
 */
package com.qualetor.chercheunpro.bdd.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.qualetor.chercheunpro.bdd.objet.Professionnel;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class ProDAO {

	public static final String TABLE_NAME = "professionnel";
	/**
	 * Integer primary key taken straight from the record's nid, so the same nid always addresses
	 * the same row.
	 */
	public static final String KEY = "nid_pro";
	public static final String NOM = "name";
	public static final String PRINCIPAL_LOC = "principale_loc";
	public static final String SECONDAIRE_LOC = "secondaire_loc";
	public static final String IMAGE = "image";
	public static final String ADRESSE1 = "adress1";
	public static final String ADRESSE2 = "adress2";
	public static final String CODE_POSTAL = "postal_code";
	public static final String COMMUNE = "city";
	public static final String BEST_CONTACT = "best_contact";
	public static final String WORKING_DAYS = "working_days";
	public static final String HORAIRES = "horaires";
	public static final String GEO_SECTOR = "geo_sector";
	public static final String CATEGORIES = "categories";
	public static final String WEB = "web";
	public static final String TELEPHONE = "phone";
	public static final String EMAIL = "email";
	public static final String PRESENTATION = "presentation";
	/**
	 * Declared DATE but filled with Date.getTime() milliseconds and read back with getLong, so
	 * comparisons and sorting are numeric.
	 */
	public static final String DERNIERE_CONSULTATION = "derniere_consultation";
	/**
	 * Holds 1 for a favourite and 0 otherwise; the selects treat only 1 as true.
	 */
	public static final String FAVORIS = "favoris";

	/**
	 * Column order here differs from ALL, which is harmless because inserts go through
	 * ContentValues by column name.
	 */
	public static final String TABLE_CREATE = "CREATE TABLE " + TABLE_NAME + " ("
			+ KEY + " INTEGER PRIMARY KEY, " 
			+ NOM + " TEXT, " 
			+ ADRESSE1 + " TEXT, "
			+ ADRESSE2 + " TEXT, " 
			+ CODE_POSTAL + " TEXT, " 
			+ COMMUNE + " TEXT, "
			+ TELEPHONE + " TEXT, " 		
			+ EMAIL + " TEXT, "
			+ WEB + " TEXT, "
			+ PRESENTATION + " TEXT, " 
			+ HORAIRES + " TEXT, "
			+ PRINCIPAL_LOC + " TEXT, "
			+ SECONDAIRE_LOC + " TEXT, "			
			+ BEST_CONTACT + " TEXT, "
			+ WORKING_DAYS + " TEXT, "			
			+ GEO_SECTOR + " TEXT, "			
			+ CATEGORIES + " TEXT, "		
			+ DERNIERE_CONSULTATION + " DATE, " 
			+ FAVORIS + " INTEGER, " 			
			+ IMAGE + " TEXT" +
		");";
	
	public static final String TABLE_DROP = "DROP TABLE IF EXISTS " + TABLE_NAME + ";";

	/**
	 * The select methods read columns by index in exactly this order, so adding or moving a column
	 * means changing this list and every setter sequence that reads it.
	 */
	private static final String ALL = KEY + ", " 
			+ NOM + ", " 
			+ PRINCIPAL_LOC+ ", " 
			+ SECONDAIRE_LOC + ", " 
			+ IMAGE + ", " 
			+ ADRESSE1 + ", " 
			+ ADRESSE2 + ", "
			+ CODE_POSTAL + ", " 
			+ COMMUNE + ", " 
			+ BEST_CONTACT + ", " 
			+ WORKING_DAYS + ", " 
			+ HORAIRES + ", " 
			+ GEO_SECTOR + ", " 
			+ CATEGORIES + ", " 
			+ WEB + ", "
			+ TELEPHONE + ", " 
			+ EMAIL + ", " 
			+ PRESENTATION + ", " 
			+ DERNIERE_CONSULTATION + ", "
			+ FAVORIS;

	/******************
	 * DATA OPERATORS
	 ******************/
	public static void deleteAllGarages(SQLiteDatabase mDb) {
		// An empty where clause makes SQLiteDatabase.delete remove every row of the table.
		mDb.delete(TABLE_NAME, "", new String[] {});
	}

	/**
	 * A null list is ignored; each id runs its own DELETE outside any transaction, and an id with
	 * no row simply deletes nothing.
	 */
	public static void deleteListGarages(SQLiteDatabase mDb, List<Long> nids) {
		if (nids != null) {
			for (int i = 0; i < nids.size(); i++) {
				Log.d("TEST", "delete >> " + String.valueOf(nids.get(i)));
				mDb.delete(TABLE_NAME, KEY + "=" + String.valueOf(nids.get(i)), null);
			}
		}
	}

	public static void insertGaragesList(SQLiteDatabase mDb,
			List<Professionnel> garages) {
		if (garages != null) {
			// One transaction wraps the whole list, so the many inserts and updates are committed
			// together instead of one by one.
			mDb.beginTransaction();
			for (int i = 0; i < garages.size(); i++) {
				Log.d("TEST", "update list >> " + garages.get(i).getName());
				Professionnel garage = garages.get(i);
				// An existing row, found by nid, switches the record to the update branch instead
				// of a second insert with the same primary key.
				Professionnel garageV = selectGarageById(mDb,garage.getNid());
				if (garageV == null) { // on insere
					ContentValues valeurs2 = new ContentValues();

					valeurs2.put(KEY, garage.getNid());
					valeurs2.put(NOM, garage.getName());
					valeurs2.put(PRINCIPAL_LOC, garage.getPrincipalLocation());
					valeurs2.put(SECONDAIRE_LOC, garage.getOtherLocation());
					valeurs2.put(IMAGE, garage.getImage());
					valeurs2.put(ADRESSE1, garage.getAdress1());
					valeurs2.put(ADRESSE2, garage.getAdress2());
					valeurs2.put(CODE_POSTAL, garage.getPostalCode());
					valeurs2.put(COMMUNE, garage.getCity());
					valeurs2.put(BEST_CONTACT, garage.getBestContact());
					valeurs2.put(WORKING_DAYS, garage.getWorkingDays());
					valeurs2.put(HORAIRES, garage.getOpeningHours());
					valeurs2.put(GEO_SECTOR, garage.getGeoSector());
					valeurs2.put(CATEGORIES, garage.getCategory());
					valeurs2.put(WEB, garage.getWebsite());
					valeurs2.put(TELEPHONE, garage.getPhone());
					valeurs2.put(EMAIL, garage.getEmail());
					valeurs2.put(PRESENTATION, garage.getDescription());
					// The record's consultation date must be non-null here, since getTime() is
					// called on it directly.
					valeurs2.put(DERNIERE_CONSULTATION, garage.getDernierConsultation().getTime());
					valeurs2.put(FAVORIS, garage.isFavoris()?1:0);
					mDb.insert(TABLE_NAME, null, valeurs2);
				} else {
					// The update branch leaves DERNIERE_CONSULTATION and FAVORIS out, so a row
					// already in the table keeps its stored consultation time and favourite flag
					// while all other fields are overwritten.
					ContentValues valeurs2 = new ContentValues();

					valeurs2.put(NOM, garage.getName());
					valeurs2.put(PRINCIPAL_LOC, garage.getPrincipalLocation());
					valeurs2.put(SECONDAIRE_LOC, garage.getOtherLocation());
					valeurs2.put(IMAGE, garage.getImage());
					valeurs2.put(ADRESSE1, garage.getAdress1());
					valeurs2.put(ADRESSE2, garage.getAdress2());
					valeurs2.put(CODE_POSTAL, garage.getPostalCode());
					valeurs2.put(COMMUNE, garage.getCity());
					valeurs2.put(BEST_CONTACT, garage.getBestContact());
					valeurs2.put(WORKING_DAYS, garage.getWorkingDays());
					valeurs2.put(HORAIRES, garage.getOpeningHours());
					valeurs2.put(GEO_SECTOR, garage.getGeoSector());
					valeurs2.put(CATEGORIES, garage.getCategory());
					valeurs2.put(WEB, garage.getWebsite());
					valeurs2.put(TELEPHONE, garage.getPhone());
					valeurs2.put(EMAIL, garage.getEmail());
					valeurs2.put(PRESENTATION, garage.getDescription());
					Log.d("TEST", "UPDATE >> " + garage.getName());
					mDb.update(TABLE_NAME, valeurs2, KEY + " = "
							+ String.valueOf(garage.getNid()), new String[] {});
				}
			}
			// Marking success before endTransaction is what makes endTransaction commit rather
			// than roll back.
			mDb.setTransactionSuccessful();
			mDb.endTransaction();
		}
	}

	/**
	 * A category id of 0 or less returns every row; rows always come newest nid first.
	 */
	public static ArrayList<Professionnel> selectAllGarages(SQLiteDatabase mDb, long idCategorie) {
		String where = "";
		if (idCategorie>0)
			where = " WHERE categories LIKE('%#"+idCategorie+"#%')";
		
		ArrayList<Professionnel> garages = new ArrayList<Professionnel>();
		Cursor c = mDb.rawQuery("SELECT " + ALL + " FROM " + TABLE_NAME + where + " ORDER BY " + KEY + " DESC",
				new String[] {});
		// Each row is read back positionally with i++, following the order of ALL.
		while (c.moveToNext()) {
			int i = 0;
			Professionnel itinary = new Professionnel();
			itinary.setNid(c.getInt(i++));
			itinary.setName(c.getString(i++));
			itinary.setPrincipalLocation(c.getString(i++));
			itinary.setOtherLocation(c.getString(i++));
			itinary.setImage(c.getString(i++));
			itinary.setAdress1(c.getString(i++));
			itinary.setAdress2(c.getString(i++));
			itinary.setPostalCode(c.getString(i++));
			itinary.setCity(c.getString(i++));
			itinary.setBestContact(c.getString(i++));
			itinary.setWorkingDays(c.getString(i++));
			itinary.setOpeningHours(c.getString(i++));
			itinary.setGeoSector(c.getString(i++));
			itinary.setCategory(c.getString(i++));
			itinary.setWebsite(c.getString(i++));
			itinary.setPhone(c.getString(i++));
			itinary.setEmail(c.getString(i++));
			itinary.setDescription(c.getString(i++));
			// Turns the stored milliseconds back into a Date; a stored 0 gives the epoch.
			itinary.setDernierConsultation(new Date(c.getLong(i++)));
			// Any stored value other than 1 reads as not a favourite.
			itinary.setFavoris(c.getInt(i++)==1?true:false);
			garages.add(itinary);
		}
		c.close();
		return garages;
	}
	
	/**
	 * Only rows flagged 1 are returned, sorted by name in descending order, and each one is also
	 * marked with setNaturel(true).
	 */
	public static ArrayList<Professionnel> selectGaragesFav(SQLiteDatabase mDb) {
		ArrayList<Professionnel> garages = new ArrayList<Professionnel>();
		Cursor c = mDb.rawQuery("SELECT " + ALL + " FROM " + TABLE_NAME + " WHERE " + FAVORIS + " = 1 ORDER BY " + NOM + " DESC",
				new String[] {});
		while (c.moveToNext()) {
			int i = 0;
			Professionnel itinary = new Professionnel();
			itinary.setNid(c.getInt(i++));
			itinary.setName(c.getString(i++));
			itinary.setPrincipalLocation(c.getString(i++));
			itinary.setOtherLocation(c.getString(i++));
			itinary.setImage(c.getString(i++));
			itinary.setAdress1(c.getString(i++));
			itinary.setAdress2(c.getString(i++));
			itinary.setPostalCode(c.getString(i++));
			itinary.setCity(c.getString(i++));
			itinary.setBestContact(c.getString(i++));
			itinary.setWorkingDays(c.getString(i++));
			itinary.setOpeningHours(c.getString(i++));
			itinary.setGeoSector(c.getString(i++));
			itinary.setCategory(c.getString(i++));
			itinary.setWebsite(c.getString(i++));
			itinary.setPhone(c.getString(i++));
			itinary.setEmail(c.getString(i++));
			itinary.setDescription(c.getString(i++));
			itinary.setDernierConsultation(new Date(c.getLong(i++)));
			itinary.setFavoris(c.getInt(i++)==1?true:false);
			itinary.setNaturel(true);
			garages.add(itinary);
		}
		c.close();
		return garages;
	}
	
	/**
	 * Returns at most 20 rows, taken in descending order of last consultation, so rows with time 0
	 * come last and are cut off by the check below.
	 */
	public static ArrayList<Professionnel> selectGaragesHisto(SQLiteDatabase mDb) {
		ArrayList<Professionnel> garages = new ArrayList<Professionnel>();
		Cursor c = mDb.rawQuery("SELECT " + ALL + " FROM " + TABLE_NAME + " ORDER BY " + DERNIERE_CONSULTATION + " DESC LIMIT 20",
				new String[] {});
		while (c.moveToNext()) {
			int i = 0;
			Professionnel itinary = new Professionnel();
			itinary.setNid(c.getInt(i++));
			itinary.setName(c.getString(i++));
			itinary.setPrincipalLocation(c.getString(i++));
			itinary.setOtherLocation(c.getString(i++));
			itinary.setImage(c.getString(i++));
			itinary.setAdress1(c.getString(i++));
			itinary.setAdress2(c.getString(i++));
			itinary.setPostalCode(c.getString(i++));
			itinary.setCity(c.getString(i++));
			itinary.setBestContact(c.getString(i++));
			itinary.setWorkingDays(c.getString(i++));
			itinary.setOpeningHours(c.getString(i++));
			itinary.setGeoSector(c.getString(i++));
			itinary.setCategory(c.getString(i++));
			itinary.setWebsite(c.getString(i++));
			itinary.setPhone(c.getString(i++));
			itinary.setEmail(c.getString(i++));
			itinary.setDescription(c.getString(i++));
			itinary.setDernierConsultation(new Date(c.getLong(i++)));
			itinary.setFavoris(c.getInt(i++)==1?true:false);
			itinary.setNaturel(true);
			// rows are sorted by date, so the first never-consulted one ends the history
			if (itinary.getDernierConsultation().getTime()==0)
				break;
			garages.add(itinary);
		}
		c.close();
		return garages;
	}

	/**
	 * Binds the id as a query argument and returns null when no row has that nid.
	 */
	public static Professionnel selectGarageById(SQLiteDatabase mDb, long id) {
		Professionnel itinary = null;
		Cursor cPro = mDb.rawQuery("SELECT " + ALL + " FROM " + TABLE_NAME + " WHERE " + KEY + " = ?",
				new String[] { String.valueOf(id) });
		// The cursor is closed on both branches before returning.
		if (cPro.moveToFirst()) {
			int i = 0;
			itinary = new Professionnel();
			itinary.setNid(cPro.getInt(i++));
			itinary.setName(cPro.getString(i++));
			itinary.setPrincipalLocation(cPro.getString(i++));
			itinary.setOtherLocation(cPro.getString(i++));
			itinary.setImage(cPro.getString(i++));
			itinary.setAdress1(cPro.getString(i++));
			itinary.setAdress2(cPro.getString(i++));
			itinary.setPostalCode(cPro.getString(i++));
			itinary.setCity(cPro.getString(i++));
			itinary.setBestContact(cPro.getString(i++));
			itinary.setWorkingDays(cPro.getString(i++));
			itinary.setOpeningHours(cPro.getString(i++));
			itinary.setGeoSector(cPro.getString(i++));
			itinary.setCategory(cPro.getString(i++));
			itinary.setWebsite(cPro.getString(i++));
			itinary.setPhone(cPro.getString(i++));
			itinary.setEmail(cPro.getString(i++));
			itinary.setDescription(cPro.getString(i++));
			itinary.setDernierConsultation(new Date(cPro.getLong(i++)));
			itinary.setFavoris(cPro.getInt(i++)==1?true:false);
			cPro.close();
		} else {
			cPro.close();
		}
		return itinary;
	}
	
	/**
	 * Writes only the consultation time; every other column of the row is left unchanged.
	 */
	public static void updatePro(SQLiteDatabase mDb, Professionnel garage) {
		ContentValues valeurs2 = new ContentValues();
		valeurs2.put(DERNIERE_CONSULTATION, garage.getDernierConsultation().getTime());
		// The number of rows changed is 0 when no row has this nid and 1 otherwise, since nid is
		// the primary key.
		int i = mDb.update(TABLE_NAME, valeurs2, KEY + " = "
				+ String.valueOf(garage.getNid()), new String[] {});
		Log.d("UPDATE", "i >> "+i);
	}
	
	/**
	 * Sets only the favourite column of the row with this id, writing 1 for true and 0 for false.
	 */
	public static void updateProFav(SQLiteDatabase mDb, long idpro, boolean favoris) {
		ContentValues valeurs2 = new ContentValues();
		valeurs2.put(FAVORIS, favoris?1:0);
		mDb.update(TABLE_NAME, valeurs2, KEY + " = " + String.valueOf(idpro), new String[] {});
	}
}
