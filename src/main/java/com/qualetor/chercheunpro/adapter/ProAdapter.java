/*
 * Binds a mixed list to row_pro rows. Professionnel items show a name, postal code and city, a
 * marker for entries that are not naturel, a favourite star and a circular image loaded by
 * Picasso. TypeListOther items show either a "voir plus" row or an "absent" row. Each row layout
 * holds all three sections, and getView shows exactly one of them. Rows are recycled through a
 * ViewHolder kept as the view's tag.
 */
package com.qualetor.chercheunpro.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.qualetor.chercheunpro.R;
import com.qualetor.chercheunpro.bdd.objet.Professionnel;
import com.qualetor.chercheunpro.bdd.objet.TypeListOther;
import com.qualetor.chercheunpro.utils.CircleTransform;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

public class ProAdapter extends ArrayAdapter<Object>
{
	private List<?> pistes;
	Typeface tf;
	Context c;
	private LayoutInflater layoutInflater;

	static class ViewHolder
	{


		View pro;
		View absent;
		View voirplus;
		TextView nom;
		TextView ville;
		TextView nonNat;
		ImageView image;
		ImageView fav;
	}

	public ProAdapter(Context context, int articleRow, ArrayList<Object> liste)
	{
		super(context, articleRow, liste);
		Log.d("TEST", "lis adap >> "+liste.size());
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
		Log.d("TEST", "piste class >> "+pistes.get(position).getClass());

		ViewHolder holder;
		if (convertView == null)
		{
			convertView = layoutInflater.inflate(R.layout.row_pro, null);
			holder = new ViewHolder();

			holder.pro = convertView.findViewById(R.id.proLinear);
			holder.absent = convertView.findViewById(R.id.absentLinear);
			holder.voirplus = convertView.findViewById(R.id.voirPlusLinear);
			holder.nom = (TextView)convertView.findViewById(R.id.nomPro);
			holder.ville = (TextView)convertView.findViewById(R.id.villePro);
			holder.nonNat = (TextView)convertView.findViewById(R.id.nonNaturelPro);
			holder.image = (ImageView)convertView.findViewById(R.id.imagePro);
			holder.fav = (ImageView)convertView.findViewById(R.id.favPro);

			convertView.setTag(holder);
		}
		else
		{
			holder = (ViewHolder) convertView.getTag();
		}

		// Every branch sets the visibility of all three sections, because a recycled row may still
		// be showing another type's section.
		if(Professionnel.class.isInstance(pistes.get(position)))
		{
			holder.pro.setVisibility(View.VISIBLE);
			holder.absent.setVisibility(View.GONE);
			holder.voirplus.setVisibility(View.GONE);

			Professionnel item = (Professionnel) pistes.get(position);
			holder.nom.setText(Html.fromHtml(item.getName()));
			holder.ville.setText(Html.fromHtml(item.getPostalCode() + " " + item.getCity()));
			// INVISIBLE rather than GONE keeps the marker's space, so the row layout does not
			// shift between naturel and other professionals.
			holder.nonNat.setVisibility((item.isNaturel())?View.INVISIBLE:View.VISIBLE);
			holder.fav.setImageResource((item.isFavoris())?R.drawable.star_listing:R.drawable.star_lsisting_gris);
			// Picasso loads the image asynchronously and crops it to a circle through
			// CircleTransform. Loading into the same ImageView again for a recycled row replaces
			// the earlier request.
			Picasso.with(getContext()).load(item.getImage()).transform(new CircleTransform()).into(holder.image);
		}
		else
		{

			// Any item that is not a Professionnel is cast to TypeListOther, so the list must hold
			// only these two types.
			TypeListOther item = (TypeListOther) pistes.get(position);

			// TYPE_VOIRPLUS is the "voir plus" row, any other type is the "absent" row
			if(item.type == TypeListOther.TYPE_VOIRPLUS)
			{
				holder.pro.setVisibility(View.GONE);
				holder.absent.setVisibility(View.GONE);
				holder.voirplus.setVisibility(View.VISIBLE);

			}
			else
			{
				holder.pro.setVisibility(View.GONE);
				holder.absent.setVisibility(View.VISIBLE);
				holder.voirplus.setVisibility(View.GONE);
			}

		}

		return convertView;
	}
}
