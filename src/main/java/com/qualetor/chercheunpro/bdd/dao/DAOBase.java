package com.qualetor.chercheunpro.bdd.dao;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

/**
 * Gives the DAOs the database of DataBHandler's single helper. Callers put open() and close()
 * around each use; the database is closed when the last open() has its close().
 */
public abstract class DAOBase {

	protected SQLiteDatabase mDb = null;
	protected DataBHandler mHandler = null;
	private int mOpened = 0;

	public DAOBase(Context pContext) {
		mHandler = DataBHandler.getInstance(pContext);
	}

	public synchronized SQLiteDatabase open() {
		mDb = mHandler.getWritableDatabase();
		mOpened++;
		return mDb;
	}

	public synchronized void close() {
		if (--mOpened == 0)
			mHandler.close();
	}
}
