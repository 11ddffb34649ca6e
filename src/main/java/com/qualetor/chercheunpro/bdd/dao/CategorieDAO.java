package com.qualetor.chercheunpro.bdd.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.qualetor.chercheunpro.bdd.objet.Categorie;

import java.util.ArrayList;
import java.util.List;

public class CategorieDAO {

	/**
	 * Constantes liées à la BDD
	 */
	// Les valeurs contenues dans la table
	public final static String KEY = "nid_cat";
	public final static String NOM = "name";
	public final static String ORDER = "order_cat";
	public final static String PARENT = "nid_parent";

	// Le nom de la table
	public final static String TABLE_NAME = "categorie";

	// La création de la table
	public final static String TABLE_CREATE = "CREATE TABLE "
			+ TABLE_NAME + " (" 
			+ KEY + " INTEGER PRIMARY KEY, " 
			+ NOM + " TEXT, " 
			+ ORDER + " INTEGER, "
			+ PARENT + " INTEGER);";

	// La suppression de la table
	public final static String TABLE_DROP = "DROP TABLE IF EXISTS "
			+ TABLE_NAME + ";";

	/**
	 * delete all categories.
	 */
	public static void deleteAllCartegories(SQLiteDatabase db) {
		// An empty where clause deletes every row.
		db.delete(TABLE_NAME, "", new String[] {});
	}

	/**
	 * Insert a categories
	 * 
	 * @param db
	 * @param objets
	 *            an array of categories
	 */
	public static void insertCategoriesList(SQLiteDatabase db,
			List<Categorie> objets) {
		// Suppression des anciennes categories
		db.delete(TABLE_NAME, "", new String[] {});
		// Set local object
		Categorie data;
		// Enregistrement des données
		db.beginTransaction();
		// A duplicate nid makes insert return -1 without throwing, so the first category with that
		// nid is kept. The delete above runs outside this transaction, so a rollback does not
		// restore the old rows.
		for (int i = 0; i < objets.size(); i++) {
			// Récupération de l'objet
			data = objets.get(i);
			// Création de la ligne
			ContentValues value = new ContentValues();
			value.put(KEY, data.getNid());
			value.put(NOM, data.getName());
			value.put(ORDER, data.getOrder());
			value.put(PARENT, data.getParentNid());
			// Ajout dans la table
			db.insert(TABLE_NAME, null, value);

		}
		// Without this call, endTransaction rolls back every insert.
		db.setTransactionSuccessful();
		db.endTransaction();
	}

	/**
	 * Obtenir toutes les catégories
	 * 
	 * @param db
	 * @return
	 */
	public static ArrayList<Categorie> selectAllCategoriesParents(
			SQLiteDatabase db, long parentNid) {
		// parentNid is a long, so concatenating it puts a plain number into the SQL. Rows come
		// back sorted by name, not by order_cat.
		ArrayList<Categorie> reponse = new ArrayList<Categorie>();
		Categorie categorie;

		// Requète
		Cursor c = db.rawQuery("SELECT " + KEY + ", " + NOM + ", " + ORDER
				+ ", " + PARENT + " FROM " + TABLE_NAME + " WHERE " + PARENT
				+ " = " + parentNid + " ORDER BY " + NOM + " ASC", new String[] {});
		// Récupération des infos
		while (c.moveToNext()) {
			// Indexes follow the column order of the SELECT; change both together.
			int i = 0;
			categorie = new Categorie();
			categorie.setNid(c.getLong(i++));
			categorie.setName(c.getString(i++));
			categorie.setOrder(c.getInt(i++));
			categorie.setParentNid(c.getLong(i++));
			reponse.add(categorie);
		}
		c.close();
		return reponse;
	}
	
	/**
	 * Obetnir un objet selon son ID
	 * 
	 * @param db
	 * @param id
	 * @return
	 */
	public static Categorie selectCatById(SQLiteDatabase db, long id) {
		// Objet local
		Categorie categorie = null;
		// Récupération des infos
		Cursor c = db.rawQuery("SELECT " + KEY + ", " + NOM + ", " + ORDER
				+ ", " + PARENT + " FROM " + TABLE_NAME + " WHERE " + KEY
				+ " = ?", new String[] { String.valueOf(id) });
		// Returns null when no category has this nid.
		if (c.moveToFirst()) {
			// Création de l'objet cible
			categorie = new Categorie();
			int i = 0;
			categorie.setNid(c.getLong(i++));
			categorie.setName(c.getString(i++));
			categorie.setOrder(c.getInt(i++));
			categorie.setParentNid(c.getLong(i++));
		}
		c.close();
		return categorie;
	}


	/**
	 * Obtenir les noms des parents
	 * 
	 * @param db
	 * @param cats
	 *            liste des categories des professionnels
	 * @return
	 */
	public static ArrayList<String> selectParentsName(SQLiteDatabase db,
			String[] cats) {
		String request = "";
		// Each entry loses every '#', e.g. "#12#" binds as "12"; three entries build "?, ?, ?".
		String[] args = new String[cats.length];
		// Objet de réponse
		ArrayList<String> response = new ArrayList<String>();
		// Si la liste n'est pas vide
		if (cats.length != 0) {
			// Création de la requète
			for (int i = 0; i < cats.length; i++) {
				if (i > 0)
					request = request + ", ";
				request += "?";
				args[i] = cats[i].replace("#", "");
			}
			// Requète
			Cursor c = db.rawQuery("SELECT DISTINCT " + KEY + ", " + NOM + " FROM "
					+ TABLE_NAME + " WHERE " + KEY + " IN(SELECT DISTINCT " + PARENT
					+ " FROM " + TABLE_NAME + " WHERE " + KEY + " IN(" + request
					+ ")) ORDER BY "+NOM+" ASC", args);
			// Récupération des infos
			while (c.moveToNext()) {
				// Column 1 is the name; the key is also selected, so two parents sharing a name
				// both appear. An empty array returns an empty list without querying.
				response.add(c.getString(1));
			}
			c.close();
		}
		return response;
	}

}
