/*
 * Downloads and stores the app's data feeds. A single shared instance starts a background task
 * that fetches three JSON feeds in a fixed order (category menu, professionals changed since a
 * timestamp, professionals deleted since it), parses each, and stops at the first failure. Back on
 * the main thread, the results replace the category table, delete and then insert professionals,
 * and stamp the configuration's last update date, all between one DAO open and close. Registered
 * DataInterface listeners hear onPreLoading before the download and onPostLoading when it ends,
 * then either onLoadingError or onLoadingSuccess; the loading flag keeps a second load from
 * starting while one runs.
 */
package com.qualetor.chercheunpro.manager;

import android.os.AsyncTask;
import android.util.Log;

import com.qualetor.chercheunpro.AppDelegate;
import com.qualetor.chercheunpro.bdd.objet.Categorie;
import com.qualetor.chercheunpro.bdd.objet.Configuration;
import com.qualetor.chercheunpro.bdd.objet.Professionnel;
import com.qualetor.chercheunpro.constant.Constante;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DataManager {

    private final String TAG = "WS_LoadFlux";

    /**
     * JSON keys of a professional entry; nid is also the only key read from deleted entries.
     */
    private final String ID_GARAGE = "nid";
    private final String NOM_GARAGE = "name";
    private final String ADRESSE1_GARAGE = "address_1";
    private final String ADRESSE2_GARAGE = "address_2";
    private final String CODE_POSTAL_GARAGE = "postal_code";
    private final String COMMUNE_GARAGE = "city";
    private final String TEL_GARAGE = "contact_phone";
    private final String EMAIL_GARAGE = "contact_mail";
    private final String WEB_GARAGE = "contact_website";
    private final String PHOTO_GARAGE = "image";
    private final String DESCRIPTION = "description";
    private final String LOCATION_PRINCIPALE = "principal_location";
    private final String LOCATION_SECONDAIRE = "other_location";
    private final String BEST_CONTACT = "best_contact";
    private final String WORKING = "working_days";
    private final String CATEGORIES = "category";
    private final String GEO_SECTOR = "geo_sector";
    private final String OPENING = "opening_hours";

    /**
     * JSON keys of a category entry in the menu feed.
     */
    private final String ID_CATEGORIE = "tid";
    private final String NAME_CATEGORIE= "category_name";
    private final String ORDER = "order";
    private final String PARENT = "id_parent";

    /**
     * Set in onPreExecute and cleared at the end of onPostExecute, both on the main thread, so a
     * loadFluxData call in between is ignored without any notice to listeners.
     */
    private boolean loading = false;

    /**
     * Listeners are notified in insertion order; a listener added twice is notified twice, and one
     * remove takes out only one occurrence.
     */
    private final Collection<DataInterface> loadListeners;


    private static final DataManager ourInstance = new DataManager();

    public static DataManager getInstance() {
        return ourInstance;
    }

    private DataManager() {
        loadListeners = new ArrayList<>();
    }

    /**
     * dernierePersoUpdate becomes the changed parameter of both professional feeds, e.g. 1500
     * gives apps_pros.json?changed=1500 and apps_pros_deleted.json?changed=1500; the menu feed
     * takes no parameter.
     */
    public void loadFluxData(long dernierePersoUpdate) {
        if(!loading) {
            new LoadAndParseData().execute(
                    Constante.FluxConstant.FLUX_MENU,
                    Constante.FluxConstant.FLUX_PRO_UPDATED(dernierePersoUpdate),
                    Constante.FluxConstant.FLUX_PRO_DELETED(dernierePersoUpdate));
        }
    }

    private class LoadAndParseData extends AsyncTask<String, Void, Integer> {
        /**
         * Filled in doInBackground and read in onPostExecute only when the result code is not -1.
         */
        private List<Categorie> categories;
        private List<Long> deleted;
        private List<Professionnel> reseau;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Listeners hear onPreLoading before loading is set, still on the main thread.
            pre();
            loading = true;
        }

        @Override
        protected Integer doInBackground(String... params) {
            // Parameters arrive in the order loadFluxData passes them: menu, updated, deleted.
            String urlFluxMenu = params[0];
            String urlFluxUpdated = params[1];
            String urlFluxDeleted = params[2];

            String result;
            JSONArray jsonArray;

            //Menu
            try {
                // A null body from UrlRequest.getJSON ends the task with -1, just as malformed
                // JSON does, and the later feeds are not fetched.
                result = UrlRequest.getJSON(urlFluxMenu);
                if(result==null)
                    return -1;
                jsonArray = new JSONArray(result);
                // null when the menu array is empty. null from an entry that is not an object fails
                // the load.
                categories = parseCategories(jsonArray);
                if(categories==null && jsonArray.length()>0)
                    return -1;
            } catch (JSONException e) {
                e.printStackTrace();
                return -1;
            }

            //Update
            try {
                Log.d("TEST", "fulx update >> " + urlFluxUpdated);
                result = UrlRequest.getJSON(urlFluxUpdated);
                if(result==null)
                    return -1;
                jsonArray = new JSONArray(result);
                // null when the array is empty, and then passed as is to insertGaragesList. null
                // from an entry that is not an object fails the load.
                reseau = parseGarages(jsonArray);
                if(reseau==null && jsonArray.length()>0)
                    return -1;
            } catch (JSONException e) {
                e.printStackTrace();
                return -1;
            }

            //Deleted
            try {
                result = UrlRequest.getJSON(urlFluxDeleted);
                if(result==null)
                    return -1;
                jsonArray = new JSONArray(result);
                // An empty array gives an empty list; null, from an entry that is not an object,
                // fails the load.
                deleted = parseDeleted(jsonArray);
                if(deleted==null)
                    return -1;
            } catch (JSONException e) {
                e.printStackTrace();
                return -1;
            }

            // 0 means all three feeds were fetched and parsed; onPostExecute treats any value
            // other than -1 as success.
            return 0;
        }

        @Override
        protected void onPostExecute(Integer resultCode) {
            super.onPostExecute(resultCode);

            // onPostLoading comes first on both paths, before onLoadingError or onLoadingSuccess.
            post();
            if(resultCode==-1){
                error();
            }else{
                // Categories are fully replaced, while professionals change incrementally: the
                // deleted ids are removed before the updated list is inserted.
                AppDelegate.instance().getBaseDAO().open();

                //Update Categories
                AppDelegate.instance().getBaseDAO().deleteAllCategories();
                AppDelegate.instance().getBaseDAO().insertCategoriesList(categories);

                //Import des données Reseau
                AppDelegate.instance().getBaseDAO().deleteListGarages(deleted);
                AppDelegate.instance().getBaseDAO().insertGaragesList(reseau);

                //MAJ date update data
                Configuration c = AppDelegate.instance().getBaseDAO().selectUniqueConfiguration();
                // The current time is stored as the date of this successful load; callers pass
                // their own timestamp to loadFluxData.
                c.setLastUpdateData(new Date());
                AppDelegate.instance().getBaseDAO().updateConfig(c);

                AppDelegate.instance().getBaseDAO().close();
                success();
            }

            // Cleared only after listeners are notified, so a listener that calls loadFluxData
            // from onLoadingSuccess or onLoadingError is ignored.
            loading = false;
        }
    }

    /**
     * Returns null for an empty array and for any entry that is not a JSON object. Missing keys
     * default to 0 for numbers and to the empty string for the name, so a category without
     * id_parent gets parent 0.
     */
    private List<Categorie> parseCategories(JSONArray garages) {

        if (garages.length() == 0) {
            return null;
        }

        List<Categorie>  garagesList = new ArrayList<>();
        try {
            for (int i = 0; i < garages.length(); i++) {
                JSONObject garageObj = garages.getJSONObject(i);

                Categorie c = new Categorie();
                c.setNid(garageObj.optLong(ID_CATEGORIE));
                c.setName(garageObj.optString(NAME_CATEGORIE));
                c.setOrder(garageObj.optInt(ORDER));
                c.setParentNid(garageObj.optLong(PARENT));

                garagesList.add(c);
            }
            return garagesList;
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Unlike the other parsers, an empty array gives an empty list, not null; each entry
     * contributes its nid, or 0 when the key is absent.
     */
    private List<Long> parseDeleted(JSONArray garages) {

        List<Long> garagesList = new ArrayList<>();
        if (garages.length() == 0)
            return garagesList;
        try {
            for (int i = 0; i < garages.length(); i++) {
                JSONObject garageObj = garages.getJSONObject(i);
                garagesList.add(garageObj.optLong(ID_GARAGE));
            }
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }

        return garagesList;
    }

    /**
     * Same null rules as parseCategories; each professional starts as not a favourite, with a last
     * consultation at epoch 0 (new Date(0)).
     */
    private List<Professionnel> parseGarages(JSONArray garages) {

        if (garages.length() == 0) {
            return null;
        }
        List<Professionnel>  garagesList = new ArrayList<>();
        try {
            for (int i = 0; i < garages.length(); i++) {
                JSONObject garageObj = garages.getJSONObject(i);

                Professionnel garage = new Professionnel();
                garage.setNid(garageObj.optLong(ID_GARAGE));
                garage.setName(garageObj.optString(NOM_GARAGE));
                garage.setAdress1(garageObj.optString(ADRESSE1_GARAGE));
                garage.setAdress2(garageObj.optString(ADRESSE2_GARAGE));
                garage.setPostalCode(garageObj.optString(CODE_POSTAL_GARAGE));
                garage.setCity(garageObj.optString(COMMUNE_GARAGE));
                garage.setPhone(garageObj.optString(TEL_GARAGE));
                garage.setEmail(garageObj.optString(EMAIL_GARAGE));
                garage.setWebsite(garageObj.optString(WEB_GARAGE));
                garage.setPrincipalLocation(garageObj.optString(LOCATION_PRINCIPALE));
                garage.setOtherLocation(garageObj.optString(LOCATION_SECONDAIRE));
                garage.setBestContact(garageObj.optString(BEST_CONTACT));
                garage.setWorkingDays(garageObj.optString(WORKING));
                garage.setOpeningHours(garageObj.optString(OPENING));
                garage.setGeoSector(garageObj.optString(GEO_SECTOR));
                garage.setDescription(garageObj.optString(DESCRIPTION));
                // Wraps every id in # marks: "3,7" becomes "#3#,#7#", a single "3" becomes "#3#",
                // and a missing key gives "##".
                String categorie = "#" + garageObj.optString(CATEGORIES).replace(",", "#,#") + "#";
                garage.setCategory(categorie);
                garage.setImage(garageObj.optString(PHOTO_GARAGE));
                garage.setFavoris(false);
                garage.setDernierConsultation(new Date(0));

                garagesList.add(garage);
            }
            return garagesList;
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Returns a snapshot array, so listeners added or removed after the call do not change it.
     */
    public DataInterface[] getLoadListeners() {
        return loadListeners.toArray(new DataInterface[0]);
    }

    public void addLoadListener(DataInterface listener) {
        loadListeners.add(listener);
    }

    public void removeLoadListener(DataInterface listener) {
        loadListeners.remove(listener);
    }

    /**
     * Each notifier walks the live collection, so a listener that adds or removes listeners from
     * inside its callback makes the ArrayList iterator throw ConcurrentModificationException.
     */
    private void error() {
        for (DataInterface listener : loadListeners) {
            listener.onLoadingError();
        }
    }

    private void success() {
        for (DataInterface listener : loadListeners) {
            listener.onLoadingSuccess();
        }
    }

    private void pre() {
        for (DataInterface listener : loadListeners) {
            listener.onPreLoading();
        }
    }

    private void post() {
        for (DataInterface listener : loadListeners) {
            listener.onPostLoading();
        }
    }

}
