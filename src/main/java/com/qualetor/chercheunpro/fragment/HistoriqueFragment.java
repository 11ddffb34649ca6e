/*
 * Reuses FavorisFragment's page and replaces only the row source, the layout and the analytics
 * name. The rows come from selectGaragesHistorique, which DaoTest shows skips professionals whose
 * consultation is still Date(0).
 */
package com.qualetor.chercheunpro.fragment;

import android.os.Bundle;

import com.qualetor.chercheunpro.AppDelegate;
import com.qualetor.chercheunpro.R;
import com.qualetor.chercheunpro.bdd.objet.Professionnel;

import java.util.ArrayList;

/**
 * The last consulted professionals, newest first: the favourites page over the history.
 */
public class HistoriqueFragment extends FavorisFragment {

    /**
     * Uses the same argument keys as the other page factories; this class never reads them.
     */
    public static HistoriqueFragment newInstance(String param1, String param2) {
        HistoriqueFragment fragment = new HistoriqueFragment();
        Bundle args = new Bundle();
        args.putString("param1", param1);
        args.putString("param2", param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected ArrayList<Professionnel> selectPros() {
        return AppDelegate.instance().getBaseDAO().selectGaragesHistorique();
    }

    @Override
    protected int layout() {
        return R.layout.fragment_historique;
    }

    @Override
    protected String screenName() {
        return getString(R.string.analytics_historique);
    }
}
