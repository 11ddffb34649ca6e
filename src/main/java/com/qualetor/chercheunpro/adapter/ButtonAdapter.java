/*
 * Binds a list of Categorie objects to rows inflated from row_button, showing each name parsed as
 * HTML. Rows are recycled through a ViewHolder stored as the view's tag, so the view lookups run
 * once per inflated row. The count and the items come from the list given to the constructor, and
 * getArticles returns that same list.
 */
package com.qualetor.chercheunpro.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.qualetor.chercheunpro.R;
import com.qualetor.chercheunpro.bdd.objet.Categorie;

import java.util.ArrayList;
import java.util.List;

public class ButtonAdapter extends ArrayAdapter<Categorie>
{
	private List<?> pistes;
	Typeface tf;
	Context c;
	private LayoutInflater layoutInflater;

	static class ViewHolder
	{
		TextView nom;
		LinearLayout background;
	}

	public ButtonAdapter(Context context, int articleRow, ArrayList<Categorie> liste)
	{
		super(context, articleRow, liste);
		pistes = liste;
		c = context;
		layoutInflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount()
	{
		return pistes.size();
	}

	public List<?> getArticles()
	{
		return pistes;
	}

	public View getView(final int position, View convertView, ViewGroup parent)
	{
		ViewHolder holder;
		// A null convertView means there is no row to recycle, so a new one is inflated and its
		// holder attached.
		if (convertView == null)
		{
			convertView = layoutInflater.inflate(R.layout.row_button, null);
			holder = new ViewHolder();

			holder.nom = (TextView) convertView.findViewById(R.id.libelleBtn);
			holder.background = (LinearLayout)convertView.findViewById(R.id.backgroundBouton);

			convertView.setTag(holder);
		}
		else
		{
			holder = (ViewHolder) convertView.getTag();
		}

		Categorie item = (Categorie) pistes.get(position);
		holder.nom.setText(Html.fromHtml(item.getName()));
		return convertView;
	}
}
