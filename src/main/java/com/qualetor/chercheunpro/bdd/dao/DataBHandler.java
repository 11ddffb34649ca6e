package com.qualetor.chercheunpro.bdd.dao;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.qualetor.chercheunpro.R;

/**
 * One shared SQLiteOpenHelper per process, reached through getInstance.
 */
public class DataBHandler extends SQLiteOpenHelper {

	// Version de la base de données
	protected final static int VERSION = 1;

	// Unique instance
	private static DataBHandler sInstance;

	/**
	 * Retourne l'instance de la base de données
	 * @param ctx
	 * 	contexte
	 * @return
	 * 	DataBHandler
	 */
	public static synchronized DataBHandler getInstance(Context ctx) {

		// On utilise l'ApplicationContext pour être sur de ne pas créer
		// accidentellement une fuite du contexte.
		if (sInstance == null) {
			sInstance = new DataBHandler(ctx.getApplicationContext());
		}

		return sInstance;
	}

	/**
	 * Construction de la base de données
	 * 
	 * @param context
	 * 		Contexte de l'application
	 */
	private DataBHandler(Context context) {
		// The file name comes from a string resource; raising VERSION makes SQLiteOpenHelper call
		// onUpgrade on existing databases.
		super(context, context.getString(R.string.nom_bdd), null, VERSION);
	}

	/**
	 * Création de la base de donnée, avec création
	 * des tables
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {
		// Création des tables
		db.execSQL(ConfigurationDAO.TABLE_CREATE);
		db.execSQL(ProDAO.TABLE_CREATE);
		db.execSQL(CategorieDAO.TABLE_CREATE);
	}

	/**
	 * Mise à jour de la base de données selon la version
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Any upgrade drops all three tables and recreates them empty, losing favourites,
		// consultation history and configuration.
		db.execSQL(ConfigurationDAO.TABLE_DROP);
		db.execSQL(ProDAO.TABLE_DROP);
		db.execSQL(CategorieDAO.TABLE_DROP);
		onCreate(db);
	}

}
