/*
 * Shows a two-level sector browser in a ViewPager with swiping turned off. Page 0 lists top-level
 * sectors and page 1 lists the children of the sector picked. The list fragments call back
 * gotoEnfant, gotoParent and gotoListing. The parent flag records which level is shown and decides
 * whether back returns to page 0 or closes the screen with a slide-down animation. The chosen
 * child id and name survive recreation through the saved instance state and are pushed back into
 * the restored child fragment.
 */
package com.qualetor.chercheunpro.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.qualetor.chercheunpro.R;
import com.qualetor.chercheunpro.fragment.ListViewFragment;

public class SecteurActivity extends AppCompatActivity implements ListViewFragment.OnListViewInteractionListener
{

	private SectionsPagerAdapter mSectionsPagerAdapter;
	private ViewPager mViewPager;
	private Button btnLeft;
	private ListViewFragment fragmentParent, fragmentEnfant;

	/**
	 * True while page 0 is shown. It also sets the toolbar arrow: down on the top level and left
	 * on the child level.
	 */
	private boolean parent = true;
	private long nidEnfant;
	private String nomEnfant;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_secteur);

		getSupportActionBar().hide();
		btnLeft = (Button)findViewById(R.id.btnLeftToolBar);

		btnLeft.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				onBackPressed();
			}
		});

		mSectionsPagerAdapter = new SectionsPagerAdapter(getSupportFragmentManager());
		// Both instances exist before setAdapter, so getItem never returns null. After a
		// recreation the pager shows the restored fragments instead, and instantiateItem points
		// these fields at them, which lets gotoEnfant update the child list directly.
		fragmentParent = ListViewFragment.newInstance(0, "");
		fragmentEnfant = ListViewFragment.newInstance(0, "");
		// Restores the child level's id and name when the saved state says it was showing, so that
		// instantiateItem can reload that list.
		if(savedInstanceState!=null && !savedInstanceState.getBoolean("parent"))
		{
			nidEnfant = savedInstanceState.getLong("nid_enfant");
			nomEnfant = savedInstanceState.getString("nom_enfant");
			btnLeft.setBackgroundResource(R.drawable.arrow_left);
			parent = false;
		}
		// Set up the ViewPager with the sections adapter.
		mViewPager = (ViewPager) findViewById(R.id.container);
		mViewPager.setAdapter(mSectionsPagerAdapter);

		// Swiping is disabled: pages only change through navigation
		mViewPager.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				return true;
			}
		});

	}

	@Override
	protected void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);
		// These keys must match the ones read in onCreate.
		outState.putBoolean("parent", parent);
		outState.putLong("nid_enfant", nidEnfant);
		outState.putString("nom_enfant", nomEnfant);
	}

	@Override
	public void onBackPressed()
	{

		if(parent)
		{
			finish();
			overridePendingTransition (R.animator.slide_from_top, R.animator.slide_to_bottom);
		}
		else
		{
			gotoParent();
		}
	}

	@Override
	public void gotoEnfant(long nid, String nom)
	{
		// Reloads the child fragment with the picked sector before showing page 1. The id and name
		// are kept for onSaveInstanceState.
		fragmentEnfant.updateParent(nid, nom);
		nidEnfant = nid;
		nomEnfant = nom;
		mViewPager.setCurrentItem(1);
		btnLeft.setBackgroundResource(R.drawable.arrow_left);
		parent = false;
	}

	@Override
	public void gotoParent()
	{
		mViewPager.setCurrentItem(0);
		btnLeft.setBackgroundResource(R.drawable.arrow_down);
		parent = true;
	}

	@Override
	public void gotoListing(long nid, String nom, String nom_papa)
	{
		// Opens the listing for a sub-sector with its id, its name and its parent's name, sliding
		// up the same way as MainActivity.gotoAnnuaire.
		Intent i = new Intent(this, ListingActivty.class);
		i.putExtra(ListingActivty.NID_CAT, nid);
		i.putExtra(ListingActivty.NOM_CAT, nom);
		i.putExtra(ListingActivty.NOM_PAPA_CAT, nom_papa);
		startActivity(i);
		overridePendingTransition (R.animator.slide_from_bottom, R.animator.slide_to_top);
	}

	public class SectionsPagerAdapter extends FragmentPagerAdapter {

		public SectionsPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			// getItem is called to instantiate the fragment for the given page.
			ListViewFragment fragment;
			switch (position)
			{
				case 0:

					fragment = fragmentParent;
					break;

				case 1:

					fragment = fragmentEnfant;
					break;

				// getCount returns 2, so this branch is only reached for an out-of-range position.
				default:
					fragment = fragmentEnfant;
					break;
			}
			return fragment;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// super returns the fragment the FragmentManager already holds when there is one, and
			// the one from getItem otherwise.
			ListViewFragment fragment = (ListViewFragment)super.instantiateItem(container, position);
			if (position == 0) {
				fragmentParent = fragment;
			} else {
				fragmentEnfant = fragment;
				// A restored child page was built from its arguments, the top level.
				if (!parent)
					fragmentEnfant.updateParent(nidEnfant, nomEnfant);
			}
			return fragment;
		}

		@Override
		public int getCount() {
			// Show 2 total pages.
			return 2;
		}

		@Override
		public CharSequence getPageTitle(int position)
		{
			String title = null;
			switch (position)
			{
				case 0:

					title = "Secteur";
					break;

				case 1:

					title = "Sous-secteur";
					break;
			}
			return title;
		}
	}
}
