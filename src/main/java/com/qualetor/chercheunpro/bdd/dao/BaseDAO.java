/*
 * Gives callers one object for the app's SQLite data on professionals, categories and the
 * configuration row: each method passes the inherited mDb handle to a static method of ProDAO,
 * CategorieDAO or ConfigurationDAO and returns its result unchanged.
 */
package com.qualetor.chercheunpro.bdd.dao;

import android.content.Context;

import com.qualetor.chercheunpro.bdd.objet.Categorie;
import com.qualetor.chercheunpro.bdd.objet.Configuration;
import com.qualetor.chercheunpro.bdd.objet.Professionnel;

import java.util.ArrayList;
import java.util.List;

public class BaseDAO extends DAOBase {

	/**
	 * Constructeur
	 * 
	 * @param pContext
	 */
	public BaseDAO(Context pContext) {
		super(pContext);
	}

	/*
	 * Professionnels
	 */
	public Professionnel selectGarageById(long nid) {
		return ProDAO.selectGarageById(mDb, nid);
	}

	public void updatePro(Professionnel pro) {
		ProDAO.updatePro(mDb, pro);
	}

	public void updateProFav(long nid, boolean fav) {
		ProDAO.updateProFav(mDb, nid, fav);
	}

	public void insertGaragesList(List<Professionnel> objets) {
		ProDAO.insertGaragesList(mDb, objets);
	}

	public List<Professionnel> selectAllGarages() {
		return ProDAO.selectAllGarages(mDb, 0);
	}

	public List<Professionnel> selectGaragesByCat(long parentNid) {
		return ProDAO.selectAllGarages(mDb, parentNid);
	}

	public ArrayList<Professionnel> selectGaragesFav() {
		return ProDAO.selectGaragesFav(mDb);
	}

	public ArrayList<Professionnel> selectGaragesHistorique() {
		return ProDAO.selectGaragesHisto(mDb);
	}

	public void deleteAllGarages() {
		ProDAO.deleteAllGarages(mDb);
	}
	
	public void deleteListGarages(List<Long> list) {
		ProDAO.deleteListGarages(mDb, list);
	}	

	/*
	 * Categories
	 */
	public void deleteAllCategories() {
		CategorieDAO.deleteAllCartegories(mDb);
	}

	public void insertCategoriesList(List<Categorie> objets) {
		// Replaces the table: existing categories are deleted first, then the list is inserted in
		// one transaction.
		CategorieDAO.insertCategoriesList(mDb, objets);
	}

	public ArrayList<Categorie> selectCategoriesParent() {
		// Parent nid 0 selects top-level categories; results are sorted by name.
		return CategorieDAO.selectAllCategoriesParents(mDb, 0);
	}

	public ArrayList<Categorie> selectCategoriesEnfants(long parent) {
		return CategorieDAO.selectAllCategoriesParents(mDb, parent);
	}

	public List<String> selectCategoriesParentName(String[] categories) {
		// Each entry has any '#' removed and is matched as a category id; returns the distinct
		// names of their parents, sorted, or an empty list for an empty array.
		return CategorieDAO.selectParentsName(mDb, categories);
	}

	/*
	 * Configuration
	 */
	public Configuration selectUniqueConfiguration() {
		// Reads the row keyed 0, first creating it with zero date and coordinates if absent.
		return ConfigurationDAO.selectConfigurationUnique(mDb);
	}

	public void updateConfig(Configuration configuration) {
		ConfigurationDAO.updateConfig(mDb, configuration);
	}
}
