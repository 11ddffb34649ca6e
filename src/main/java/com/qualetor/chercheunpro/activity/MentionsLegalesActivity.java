/*
 * Shows the legal notice: the mentions string resource is rendered as HTML in a TextView. Both the
 * toolbar's left button and the system back key finish the activity.
 */
package com.qualetor.chercheunpro.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.qualetor.chercheunpro.R;

public class MentionsLegalesActivity extends AppCompatActivity
{
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mentions_legales);

		getSupportActionBar().hide();

		TextView mentions = (TextView)findViewById(R.id.mentions);
		Button btnLeft = (Button)findViewById(R.id.btnLeftToolBar);

		mentions.setText(Html.fromHtml(getString(R.string.mentionsLegalesText)));

		btnLeft.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				onBackPressed();
			}
		});
	}

	@Override
	public void onBackPressed()
	{
		// Finishing returns to whichever screen started this one.
		finish();

	}
}
