/*
 * An ArrayAdapter that renders each FullItems record into a row with eight text fields, using the
 * view-holder pattern. When no row is offered for reuse, getView inflates the row layout, looks up
 * the eight TextViews, gives them a bundled font and stores them in a RecordHolder kept as the
 * row's tag. A reused row takes its holder from that tag instead. Each call then copies the eight
 * string values of the record at that position into the views, and notes the parent and position
 * it was called with.
 */
package com.valrofen.az.Adpater;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.valrofen.az.Items.FullItems;
import com.valrofen.az.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class AdpterFullItem extends ArrayAdapter<FullItems> {
    int layoutResourceId;
    Context context;
    ArrayList<FullItems> data = new ArrayList<FullItems>();
    int[] Imageid;
    ViewGroup parent;
    int from = 1;
    List<Map<String, String>> data2 = null;
    int currentPosition= 0;
    int modeOne = 1;
    int modeTwo = 2;
    /**
     * The same list is passed to super and kept in data, so the adapter's count and the records
     * read in getView come from one list.
     */
    public AdpterFullItem ( Context context, int layoutResourceId, ArrayList<FullItems> data,int from) {
        super(context, layoutResourceId, data);
        this.layoutResourceId = layoutResourceId;
        this.context = context;
        this.data = data;
        this.from = from;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView;
        RecordHolder holder = null;
        // A null convertView means the list has no recycled row to offer, so a new row is built.
        // Passing false to inflate lets the parent supply layout parameters while the ListView
        // itself attaches the row.
        if (row == null) {
            // The cast requires the adapter's Context to be an Activity; any other Context throws
            // ClassCastException here.
            LayoutInflater inflater = ((Activity) context).getLayoutInflater();
            row = inflater.inflate(layoutResourceId, parent, false);

            holder = new RecordHolder();
            holder.itM_CD = (TextView) row.findViewById(R.id.Item_cd);
            holder.ITM_NM = (TextView) row.findViewById(R.id.ITM_NM);
            holder.PKNM = (TextView) row.findViewById(R.id.PKNM);
            holder.PRC = (TextView) row.findViewById(R.id.PRC);
            holder.BAL = (TextView) row.findViewById(R.id.BAL);
            holder.BS_NO = (TextView) row.findViewById(R.id.BS_NO);
            holder.PRFT1 = (TextView) row.findViewById(R.id.PRFT1);
            holder.EXPDT = (TextView) row.findViewById(R.id.EXPDT);
            // The font is loaded only when a row is inflated, not on every bind, and reused rows
            // keep the typeface already set on their views.
            Typeface typeface = Typeface.createFromAsset(context.getAssets(), "fonts/cairounbold.ttf");
            holder.itM_CD.setTypeface(typeface);
            holder.ITM_NM.setTypeface(typeface);
            holder.PKNM.setTypeface(typeface);
            holder.PRC.setTypeface(typeface);
            holder.BAL.setTypeface(typeface);
            holder.BS_NO.setTypeface(typeface);
            holder.PRFT1.setTypeface(typeface);
            holder.EXPDT.setTypeface(typeface);
            // Storing the holder in the tag lets later calls for this row skip all eight
            // findViewById lookups.
            row.setTag(holder);
        } else {
            holder = (RecordHolder) row.getTag();
        }

        // The position must lie within data's size, or ArrayList.get throws
        // IndexOutOfBoundsException.
        FullItems items = data.get(position);
        holder.itM_CD.setText(items.getitM_CD());
        holder.ITM_NM.setText(items.getitmNm());
        holder.PKNM.setText(items.get_PKNM());
        holder.PRC.setText(items.getPrice());
        holder.BAL.setText(items.getBAL());
        holder.BS_NO.setText(items.getBS_NO());
        holder.PRFT1.setText(items.getPRFT1());
        holder.EXPDT.setText(items.getEXPDT());
        // Both fields are overwritten on every call, so they reflect the most recent getView,
        // which is not necessarily the row on screen.
        this.parent = parent;
        currentPosition = position;

        return row;
    }

    /**
     * Being static, the holder keeps no reference to the adapter, only to the row's views.
     */
    static class RecordHolder {
        TextView itM_CD;
        TextView ITM_NM;
        TextView PKNM;
        TextView PRC;
        TextView BAL;
        TextView BS_NO;
        TextView PRFT1;
        TextView EXPDT;
    }


}
