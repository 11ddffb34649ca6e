/*
 * Shows the home page inflated from fragment_accueil and reports a screen view to analytics each
 * time it resumes. The two toolbar buttons call back into the host activity through
 * OnFragmentInteractionListener. The left one leads to the sectors and the right one to the about
 * screen, as ScreensTest checks. The listener is set on attach and cleared on detach, so the
 * buttons only act while the fragment is attached.
 */
package com.qualetor.chercheunpro.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.analytics.HitBuilders;
import com.qualetor.chercheunpro.AppDelegate;
import com.qualetor.chercheunpro.R;

/**
 * Home of the directory: invites the user to search; the left button opens the sectors, the
 * right one the about screen.
 */
public class AccueilFragment extends PapaFragment {

    private OnFragmentInteractionListener mListener;

    /**
     * The two strings go into the arguments under "param1" and "param2". Nothing in this class
     * reads them back.
     */
    public static AccueilFragment newInstance(String param1, String param2) {
        AccueilFragment fragment = new AccueilFragment();
        Bundle args = new Bundle();
        args.putString("param1", param1);
        args.putString("param2", param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_accueil, container, false);
        instanceButton(rootView);
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // This runs on every resume, not only on creation, so each return to the page counts as a
        // new screen view.
        AppDelegate.instance().getDefaultTracker().setScreenName(getString(R.string.analytics_accueil));
        AppDelegate.instance().getDefaultTracker().send(new HitBuilders.ScreenViewBuilder().build());
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Throws ClassCastException when the host activity does not implement the listener.
        mListener = (OnFragmentInteractionListener) context;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so the detached fragment no longer holds the activity. Both click handlers rely
        // on it being set.
        mListener = null;
    }

    @Override
    protected void clickLeftButton() {
        mListener.gotoAnnuaire();
    }

    @Override
    protected void clickRightButton() {
        mListener.gotoInfo();
    }
}
