/*
 * Base for fragments with a two-button toolbar: instanceButton finds btnLeftToolBar and
 * btnRightToolBar in the given view and routes their clicks to the subclass's clickLeftButton and
 * clickRightButton. Subclasses call it with their inflated root view, which must contain both ids.
 */
package com.qualetor.chercheunpro.fragment;

import android.net.Uri;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.Button;

import com.qualetor.chercheunpro.R;

public abstract class PapaFragment extends Fragment {

    protected Button btnLeftToolBar;
    protected Button btnRightToolBar;

    /**
     * This interface must be implemented by activity. It will be used to notify a fragment interaction to
     * the parent activity.
     */
    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);

        void gotoDetailPro(long nid);

        void gotoInfo();

        void gotoAnnuaire();

        void onBackInteraction();
    }

    protected abstract void clickLeftButton();
    protected abstract void clickRightButton();


    /**
     * Call once per created view; the fields are replaced on each call, and a view missing either
     * id makes setOnClickListener fail on null.
     */
    protected void instanceButton(View v) {
        btnLeftToolBar  = (Button)v.findViewById(R.id.btnLeftToolBar);
        btnRightToolBar  = (Button)v.findViewById(R.id.btnRightToolBar);

        btnLeftToolBar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clickLeftButton();
            }
        });

        btnRightToolBar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clickRightButton();
            }
        });
    }
}
