/*
 * Shows each myNote as a list row with its title, its date-time and an icon picked by priority.
 * getView inflates the row layout only when no recycled row is passed in, keeps the child views in
 * a NoteHolder set as the row's tag, and then fills those views from the note at that position in
 * the list given to the constructor.
 */
package com.dravonex.my_secure_notes;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

public class NoteAdapter  extends ArrayAdapter<myNote> {

	/**
	 * This is the same list handed to the superclass, so a position passed to getView indexes both
	 * the adapter's items and this list.
	 */
	private ArrayList<myNote> data;
	private final Context context;
	private final int layoutResourceId;

	static class NoteHolder {
		int id;
		ImageView imgIcon;
		TextView txtTitle;
		TextView txtDateTime;
		String txtNote;
	}

	public NoteAdapter(Context context, int layoutResourceId,
			ArrayList<myNote> myData) {
		super(context, layoutResourceId, myData);
		this.layoutResourceId = layoutResourceId;
		this.context = context;
		this.data = myData;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View row = convertView;
		NoteHolder holder = null;

		if (row == null) {
			// The cast means the adapter must be built with an Activity context; an application
			// context would throw ClassCastException here.
			LayoutInflater inflater = ((Activity) context).getLayoutInflater();
			row = inflater.inflate(layoutResourceId, parent, false);
			holder = new NoteHolder();
			holder.imgIcon = (ImageView) row.findViewById(R.id.imgIcon);
			holder.txtTitle = (TextView) row.findViewById(R.id.text1);
			holder.txtDateTime = (TextView) row.findViewById(R.id.txtDateTime);
			// A recycled row already carries its holder as its tag, so the else branch skips all
			// three findViewById lookups.
			row.setTag(holder);
		} else {
			holder = (NoteHolder) row.getTag();
		}

		holder.txtTitle.setText(data.get(position).title);
		holder.txtDateTime.setText(data.get(position).datetime);
		holder.id = data.get(position).id;

		// priority 0 is shown with the highest level icon
		switch (data.get(position).priority) {
			case 0:
				holder.imgIcon.setImageResource(R.drawable.level5);
				break;
			case 1:
				holder.imgIcon.setImageResource(R.drawable.level4);
				break;
			case 2:
				holder.imgIcon.setImageResource(R.drawable.level3);
				break;
			case 3:
				holder.imgIcon.setImageResource(R.drawable.level2);
				break;
			case 4:
				holder.imgIcon.setImageResource(R.drawable.level1);
				break;
			// Any priority outside 0–4, including negative values, gets the same lowest-level icon
			// as priority 4.
			default:
				holder.imgIcon.setImageResource(R.drawable.level1);
				break;
		}

		return row;
	}

}
