/*
 * Hosts the app's three-page home screen: a ViewPager of favourites, home and history fragments
 * driven by a bottom navigation bar, plus a search icon that opens SecteurActivity. The fragments
 * call back through PapaFragment.OnFragmentInteractionListener to return to the home page or to
 * open the about, directory and detail screens. Once fine location permission is held, either at
 * startup or after the permission dialog, the activity registers a MyLocationListener for periodic
 * position updates and unregisters it in onDestroy.
 */
package com.qualetor.chercheunpro.activity;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.BottomNavigationView;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;

import com.qualetor.chercheunpro.R;
import com.qualetor.chercheunpro.fragment.AccueilFragment;
import com.qualetor.chercheunpro.fragment.FavorisFragment;
import com.qualetor.chercheunpro.fragment.HistoriqueFragment;
import com.qualetor.chercheunpro.fragment.PapaFragment;
import com.qualetor.chercheunpro.manager.MyLocationListener;

public class MainActivity extends AppCompatActivity implements PapaFragment.OnFragmentInteractionListener
{


	private SectionsPagerAdapter mSectionsPagerAdapter;
	private ViewPager mViewPager;
	/**
	 * Set to this in onCreate; gotoAnnuaire uses it as the Intent context.
	 */
	private MainActivity _this;

	/**
	 * True until the directory tab has been selected once. The startup selection in onCreate uses
	 * it up, so every later tap on that tab opens SecteurActivity instead of showing page 1.
	 */
	private boolean first = true;

	private ImageView search;

	/**
	 * Maps bottom-bar items to pager pages 0 to 2. Returning true marks the tapped item as
	 * selected, and false keeps the previous selection.
	 */
	private BottomNavigationView.OnNavigationItemSelectedListener mOnNavigationItemSelectedListener = new BottomNavigationView.OnNavigationItemSelectedListener()
	{

		@Override
		public boolean onNavigationItemSelected(@NonNull MenuItem item)
		{
			switch (item.getItemId())
			{
				case R.id.navigation_favoris:

					mViewPager.setCurrentItem(0);
					return true;
				case R.id.navigation_annuaire:

					if(first)
					{
						mViewPager.setCurrentItem(1);
						first = false;
					}
					else
					{
						// Opens the directory without changing the selected tab
						gotoAnnuaire();
						return false;
					}

					return true;
				case R.id.navigation_historique:

					mViewPager.setCurrentItem(2);
					return true;
			}
			return false;
		}

	};

	private LocationManager locationManager;
	private LocationListener locationListener;
	private final int MY_LOCATION_REQUEST_CODE = 200;
	/**
	 * Thresholds for requestLocationUpdates: 1000 * 60 * 1 = 60000 ms between updates, and 500
	 * metres of movement.
	 */
	private long MIN_TIME = 1000 * 60 * 1;
	private long MIN_DISTANCE = 500;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);

		getSupportActionBar().hide();
		_this = this;

		BottomNavigationView navigation = (BottomNavigationView) findViewById(R.id.navigation);
		navigation.setOnNavigationItemSelectedListener(mOnNavigationItemSelectedListener);

		mSectionsPagerAdapter = new SectionsPagerAdapter(getSupportFragmentManager());

		// Set up the ViewPager with the sections adapter.
		mViewPager = (ViewPager) findViewById(R.id.container);
		mViewPager.setAdapter(mSectionsPagerAdapter);

		// setSelectedItemId behaves like a tap, so it runs the listener above, which shows page 1
		// and clears first. The adapter therefore has to be set on mViewPager before this call.
		navigation.setSelectedItemId(R.id.navigation_annuaire);

		search = (ImageView)findViewById(R.id.searchMenu);

		search.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				gotoAnnuaire();
			}
		});

		// Starts location updates at once when fine location is already granted. Otherwise it asks
		// for fine and coarse location and waits for onRequestPermissionsResult.
		if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED)
		{
			rechercheMaPosition();
		}
		else
		{
			ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION}, MY_LOCATION_REQUEST_CODE);
		}

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// locationManager is only set once rechercheMaPosition has run, so without permission
		// there is nothing to unregister.
		if (locationManager != null)
		{
			locationManager.removeUpdates(locationListener);
		}
	}


	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
	{
		switch (requestCode)
		{
			case MY_LOCATION_REQUEST_CODE:

				// Starts updates only when the first requested permission, fine location, was
				// granted. A cancelled dialog reports empty arrays and does nothing.
				if ( permissions.length > 0 &&
						grantResults[0] == PackageManager.PERMISSION_GRANTED)
				{
					rechercheMaPosition();
				}

				break;
		}
	}

	// Enregistrement auprès du service lui-même et des TIME et DISTANCE souhaités et de la méthode qui sera appellée à chaque callback
	public void rechercheMaPosition()
	{
		Log.d("WS", "recherche position");
		locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		locationListener = new MyLocationListener(this);

		// Sélection du provider le plus adapté
		boolean estUnProviderActif = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);

		// Uses the network provider when it is enabled and GPS otherwise. The listener registered
		// here is the one that onDestroy removes.
		locationManager.requestLocationUpdates(
				estUnProviderActif ? LocationManager.NETWORK_PROVIDER : LocationManager.GPS_PROVIDER,
				MIN_TIME,
				MIN_DISTANCE,
				locationListener);
	}


	@Override
	public void onFragmentInteraction(Uri uri)
	{

	}

	@Override
	public void onBackInteraction()
	{
		mViewPager.setCurrentItem(1);
	}

	@Override
	public void gotoInfo()
	{
		Intent i = new Intent(this, AProposActivity.class);
		startActivity(i);
	}

	@Override
	public void gotoAnnuaire()
	{

		// Slides the new screen up from the bottom, and SecteurActivity plays the reverse
		// animation when it finishes.
		Intent i = new Intent(_this, SecteurActivity.class);
		startActivity(i);
		overridePendingTransition (R.animator.slide_from_bottom, R.animator.slide_to_top);
	}

	@Override
	public void gotoDetailPro(long nid)
	{
		Intent i = new Intent(this, DetailActivity.class);
		i.putExtra(DetailActivity.NID_PRO, nid);
		startActivity(i);
	}

	public class SectionsPagerAdapter extends FragmentPagerAdapter {

		public SectionsPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			// getItem is called to instantiate the fragment for the given page.
			PapaFragment fragment = null;
			// FragmentPagerAdapter only calls getItem when the FragmentManager holds no fragment
			// for that page yet. Each page gets a new fragment with empty-string arguments: 0
			// favourites, 1 home, 2 history.
			switch (position)
			{
				case 0:
					fragment = FavorisFragment.newInstance("", "");
					break;
				case 1:

					fragment = AccueilFragment.newInstance("", "");
					break;
				case 2:

					fragment = HistoriqueFragment.newInstance("", "");
					break;
				default:
					fragment = AccueilFragment.newInstance("", "");
					break;
			}
			return fragment;
		}

		@Override
		public int getCount()
		{
			// Show 3 total pages.
			return 3;
		}

		@Override
		public CharSequence getPageTitle(int position) {
			String title = null;
			switch (position)
			{
				case 0:

					title = getString(R.string.title_favoris);
					break;

				case 1:

					title = getString(R.string.title_annuaire);
					break;

				case 2:

					title = getString(R.string.title_historique);
					break;
			}

			return title;
		}
	}
}
