/*
 * Shows a list of professionals read from the local database, as a toolbar page inside an activity
 * that implements PapaFragment.OnFragmentInteractionListener. onCreateView inflates layout(),
 * wires the toolbar through instanceButton and finds three sibling layouts. Each onResume then
 * reruns calculFavoris, which reads selectPros() between a DAO open and close and shows either the
 * empty layout or a fresh adapter. Tapping a row or a toolbar button forwards to the host
 * listener, which onAttach stores and onDetach clears. Subclasses change the data, layout and
 * analytics screen name by overriding selectPros, layout and screenName.
 */
package com.qualetor.chercheunpro.fragment;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.google.android.gms.analytics.HitBuilders;
import com.qualetor.chercheunpro.AppDelegate;
import com.qualetor.chercheunpro.R;
import com.qualetor.chercheunpro.adapter.ProAdapter;
import com.qualetor.chercheunpro.bdd.objet.Professionnel;

import java.util.ArrayList;

/**
 * A simple {@link PapaFragment} subclass.
 */
public class FavorisFragment extends PapaFragment {
    // the fragment initialization parameters, e.g. ARG_ITEM_NUMBER
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private ListView listview;
    private View emptyLayout;
    private View listLayout;
    private View progressLayout;

    private String mParam1;
    private String mParam2;


    /**
     * Host activity captured in onAttach and set back to null in onDetach, which is why the row
     * click checks it before use.
     */
    private OnFragmentInteractionListener mListener;


    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment FavorisFragment.
     */
    public static FavorisFragment newInstance(String param1, String param2) {
        FavorisFragment fragment = new FavorisFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * The framework recreates fragments through this no-argument constructor, so values must
     * travel through newInstance and the arguments Bundle.
     */
    public FavorisFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // layout() is called instead of a fixed id so subclasses can supply their own view;
        // whatever it inflates must contain both toolbar buttons, the three layouts and the list
        // found below, or these lookups return null.
        View rootView = inflater.inflate(layout(), container, false);
        instanceButton(rootView);

        emptyLayout = rootView.findViewById(R.id.emptyLayout);
        listLayout = rootView.findViewById(R.id.listLayout);
        progressLayout = rootView.findViewById(R.id.progressLayout);

        listview = (ListView)rootView.findViewById(R.id.listviewSecteurs);
        // Each row's item is cast to Professionnel, so the adapter set in displayList must hold
        // only Professionnel objects.
        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> a, View v, int position, long id) {
                Professionnel button = (Professionnel) a.getAdapter().getItem(position);
                if(mListener!=null) {
                    mListener.gotoDetailPro(button.getNid());
                }
            }
        });
        return rootView;
    }

    /**
     * Runs on the UI thread at every onResume, so the list reflects changes made on other screens.
     * The DAO is closed before any view is touched, and a result of size 0 picks the empty layout
     * instead of an empty list.
     */
    private void calculFavoris(){

        AppDelegate.instance().getBaseDAO().open();
        ArrayList<Professionnel> lastPro = selectPros();

        AppDelegate.instance().getBaseDAO().close();
        Log.d("TEST", "fav = " + lastPro.size());
        if(lastPro.size()==0){
            displayEmpty();
        }else{
            displayList(lastPro);
        }
    }

    /**
     * What the page lists, its layout and its screen name: HistoriqueFragment gives its own.
     */
    protected ArrayList<Professionnel> selectPros(){
        return AppDelegate.instance().getBaseDAO().selectGaragesFav();
    }

    protected int layout(){
        return R.layout.fragment_favoris;
    }

    protected String screenName(){
        return getString(R.string.analytics_favoris);
    }

    /**
     * Each display method makes exactly one of the three layouts visible and hides the other two
     * with GONE, so the hidden ones take no space.
     */
    private void displayEmpty(){
        emptyLayout.setVisibility(View.VISIBLE);
        listLayout.setVisibility(View.GONE);
        progressLayout.setVisibility(View.GONE);
    }

    private void displayList(ArrayList<Professionnel> list){
        emptyLayout.setVisibility(View.GONE);
        listLayout.setVisibility(View.VISIBLE);
        progressLayout.setVisibility(View.GONE);

        // Copies the rows into a new raw list for ProAdapter, so the adapter does not share the
        // list returned by selectPros.
        ArrayList liste = new ArrayList();
        liste.addAll(list);

        // A new adapter replaces the previous one on each refresh instead of updating it in place.
        ProAdapter adapter = new ProAdapter(getActivity(), 0, liste);
        listview.setAdapter(adapter);
    }

    private void displayProgress(){
        emptyLayout.setVisibility(View.GONE);
        listLayout.setVisibility(View.GONE);
        progressLayout.setVisibility(View.VISIBLE);
    }


    @Override
    public void onResume() {
        super.onResume();
        calculFavoris();

        // A screen view is sent on every resume, after the list refresh, under the name
        // screenName() returns.
        AppDelegate.instance().getDefaultTracker().setScreenName(screenName());
        AppDelegate.instance().getDefaultTracker().send(new HitBuilders.ScreenViewBuilder().build());
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A host that does not implement the listener fails here with a RuntimeException, at
        // attach time rather than on a later click.
        if (context instanceof PapaFragment.OnFragmentInteractionListener) {
            mListener = (PapaFragment.OnFragmentInteractionListener) context;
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
     * The left toolbar button goes back through the host and the right one opens the info page;
     * both read mListener without a null check, so they rely on the fragment being attached.
     */
    @Override
    protected void clickLeftButton() {
        mListener.onBackInteraction();
    }

    @Override
    protected void clickRightButton() {
        mListener.gotoInfo();
    }
}
