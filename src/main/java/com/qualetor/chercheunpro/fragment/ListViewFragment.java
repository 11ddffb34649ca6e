/*
 * Shows a one-level category picker read from the local database, in two modes chosen by the
 * parent id passed to newInstance. With 0 it lists the top-level categories, and a tap hands that
 * category to the host through gotoEnfant. With any other id it lists that parent's child
 * categories, and a tap hands the child and the parent's name to the host through gotoListing.
 * Each query runs between a DAO open and close, and the host activity must implement
 * OnListViewInteractionListener.
 */
package com.qualetor.chercheunpro.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.google.android.gms.analytics.HitBuilders;
import com.qualetor.chercheunpro.AppDelegate;
import com.qualetor.chercheunpro.R;
import com.qualetor.chercheunpro.adapter.ButtonAdapter;
import com.qualetor.chercheunpro.bdd.objet.Categorie;

import java.util.ArrayList;

/**
 * A simple {@link Fragment} subclass.
 */
public class ListViewFragment extends Fragment {
    // the fragment initialization parameters, e.g. ARG_ITEM_NUMBER
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private OnListViewInteractionListener mListener;
    private ListView listviewSecteurs;

    /**
     * 0, also the default when no arguments are set, selects the top-level mode; any other value
     * is the parent whose children are listed.
     */
    private long nidParent;
    private String nomParent;

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @return A new instance of fragment ListViewFragment.
     */
    public static ListViewFragment newInstance(long param1, String param2) {
        // Stores param1 as a long and param2 as a string under the keys onCreate reads back.
        ListViewFragment fragment = new ListViewFragment();
        Bundle args = new Bundle();
        args.putLong(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    public ListViewFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            nidParent = getArguments().getLong(ARG_PARAM1);
            nomParent = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_listview, container, false);

        listviewSecteurs = (ListView)rootView.findViewById(R.id.listviewSecteurs);

        // Top-level mode: the click handler forwards only the tapped category's nid and name
        // through gotoEnfant.
        if(nidParent==0) {
            AppDelegate.instance().getBaseDAO().open();
            ArrayList<Categorie> categories = AppDelegate.instance().getBaseDAO().selectCategoriesParent();
            AppDelegate.instance().getBaseDAO().close();

            ButtonAdapter adapter = new ButtonAdapter(getActivity(), 0, categories);
            listviewSecteurs.setAdapter(adapter);
            listviewSecteurs.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                public void onItemClick(AdapterView<?> a, View v, int position, long id) {
                    Categorie button = (Categorie) a.getAdapter().getItem(position);
                    if(mListener!=null) {
                        mListener.gotoEnfant(button.getNid(), button.getName());
                    }
                }
            });
        }else{
            // Child mode reuses updateParent, which works here because listviewSecteurs was
            // assigned just above.
            updateParent(nidParent, nomParent);
        }

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Top-level mode reports the analytics_secteur string as the screen name; child mode
        // reports the parent's name.
        AppDelegate.instance().getDefaultTracker().setScreenName(nidParent==0 ? getString(R.string.analytics_secteur) : nomParent);
        AppDelegate.instance().getDefaultTracker().send(new HitBuilders.ScreenViewBuilder().build());
    }

    /**
     * Reloads the list with the children of the given parent and returns this for chaining. It
     * does nothing while the view is not created (listviewSecteurs null), and it reads only its
     * arguments, so the nidParent and nomParent fields used by onResume keep their values.
     */
    public ListViewFragment updateParent(long nidParent, final String nomParent){

        if(listviewSecteurs!=null) {

            AppDelegate.instance().getBaseDAO().open();
            ArrayList<Categorie> categories = AppDelegate.instance().getBaseDAO().selectCategoriesEnfants(nidParent);

            AppDelegate.instance().getBaseDAO().close();

            ButtonAdapter adapter = new ButtonAdapter(getActivity(), 0, categories);
            listviewSecteurs.setAdapter(adapter);
            // nomParent is final so the anonymous listener can capture it; each tap passes the
            // child's nid and name plus that parent name.
            listviewSecteurs.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                public void onItemClick(AdapterView<?> a, View v, int position, long id) {
                    Categorie button = (Categorie) a.getAdapter().getItem(position);
                    if (mListener != null) {
                        mListener.gotoListing(button.getNid(), button.getName(), nomParent);
                    }
                }
            });
        }

        return this;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Attaching to a host that does not implement the listener throws at once.
        if (context instanceof OnListViewInteractionListener) {
            mListener = (OnListViewInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    /**
     * Callbacks the host activity implements: gotoEnfant comes from the top-level list and
     * gotoListing from a child list.
     */
    public interface OnListViewInteractionListener {
        void gotoParent();
        void gotoEnfant(long nid, String libelle);
        void gotoListing(long nid, String libelle, String nomParent);
    }



}
