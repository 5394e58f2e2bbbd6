/*
 * Renders each personal data record as a list row. For a position it reuses or inflates the row
 * layout, then fills title, note and category text from the record. It picks an icon from a number
 * the database handler returns for the record's category. A holder kept in each row's tag caches
 * the child views, so recycled rows skip the lookups.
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

public class PDataAdapter extends ArrayAdapter<MyPersonalData> {
  private final Context context;
  /**
   * This is the same list object handed to the superclass, and getView reads records from it by
   * position. Personal_Data therefore builds a new adapter whenever it loads a new list, rather
   * than changing this field.
   */
  private final ArrayList<MyPersonalData> data;
  private final int layoutResourceId;

  public PDataAdapter(Context context, int layoutResourceId, ArrayList<MyPersonalData> pnotesList) {
    super(context, layoutResourceId, pnotesList);
    this.layoutResourceId = layoutResourceId;
    this.context = context;
    data = pnotesList;
  }

  @Override
  public View getView(int position, View convertView, ViewGroup parent) {
    // A non-null convertView is a row the ListView is recycling, and it already carries a holder
    // in its tag. Only new rows pay for inflation and findViewById.
    View row = convertView;
    PDataHolder holder = null;

    if (row == null) {
      // The context must be an Activity, because this cast takes the inflater from it;
      // Personal_Data passes itself.
      LayoutInflater inflater = ((Activity) context).getLayoutInflater();
      // Passing parent with attachToRoot false applies the row layout's own layout parameters
      // while leaving the attaching to the ListView.
      row = inflater.inflate(layoutResourceId, parent, false);

      holder = new PDataHolder();
      holder.imgIcon = (ImageView) row.findViewById(R.id.imgIcon);
      holder.txtTitle = (TextView) row.findViewById(R.id.txtTitle);
      holder.txtNote = (TextView) row.findViewById(R.id.txtNote);
      holder.txtCategory = (TextView) row.findViewById(R.id.txtCategory);

      row.setTag(holder);
    } else {
      holder = (PDataHolder) row.getTag();
    }

    // Each text field is set on every call, recycled or not, so a reused row never shows the
    // previous record's text.
    holder.txtTitle.setText(data.get(position).title);
    holder.txtNote.setText(data.get(position).note);
    holder.category = data.get(position).category;
    holder.id = data.get(position).id;
    holder.txtCategory.setText(data.get(position).categoryStr);

    DBHandler_Personal_Data myDB = DBHandler_Personal_Data.getInstance(context);

    // The handler maps the record's category to an icon number. The values 1 through 20 select the
    // drawable with that number, and any other value sets no image, so the ImageView keeps what it
    // already showed.
    switch (myDB.getPDataCatIcon(data.get(position).category)) {
      case 1:
        holder.imgIcon.setImageResource(R.drawable.icon1);
        break;
      case 2:
        holder.imgIcon.setImageResource(R.drawable.icon2);
        break;
      case 3:
        holder.imgIcon.setImageResource(R.drawable.icon3);
        break;
      case 4:
        holder.imgIcon.setImageResource(R.drawable.icon4);
        break;
      case 5:
        holder.imgIcon.setImageResource(R.drawable.icon5);
        break;
      case 6:
        holder.imgIcon.setImageResource(R.drawable.icon6);
        break;
      case 7:
        holder.imgIcon.setImageResource(R.drawable.icon7);
        break;
      case 8:
        holder.imgIcon.setImageResource(R.drawable.icon8);
        break;
      case 9:
        holder.imgIcon.setImageResource(R.drawable.icon9);
        break;
      case 10:
        holder.imgIcon.setImageResource(R.drawable.icon10);
        break;
      case 11:
        holder.imgIcon.setImageResource(R.drawable.icon11);
        break;
      case 12:
        holder.imgIcon.setImageResource(R.drawable.icon12);
        break;
      case 13:
        holder.imgIcon.setImageResource(R.drawable.icon13);
        break;
      case 14:
        holder.imgIcon.setImageResource(R.drawable.icon14);
        break;
      case 15:
        holder.imgIcon.setImageResource(R.drawable.icon15);
        break;
      case 16:
        holder.imgIcon.setImageResource(R.drawable.icon16);
        break;
      case 17:
        holder.imgIcon.setImageResource(R.drawable.icon17);
        break;
      case 18:
        holder.imgIcon.setImageResource(R.drawable.icon18);
        break;
      case 19:
        holder.imgIcon.setImageResource(R.drawable.icon19);
        break;
      case 20:
        holder.imgIcon.setImageResource(R.drawable.icon20);
        break;
    }

    return row;
  }

  /**
   * Per-row cache of child views plus the record's id and category, stored as the row's tag.
   */
  static class PDataHolder {
    ImageView imgIcon;
    TextView txtTitle;
    TextView txtData;
    TextView txtNote;
    TextView txtCategory;
    int id, category;
  }
}
