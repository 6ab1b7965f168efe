/*
 * Fills a ListView row for each AZACCTRD record with its line number, account name, DB value and
 * REPNM text in a bold asset font. getView reuses recycled rows by keeping their views in a
 * RecordHolder stored as the row's tag. As a result, findViewById and font loading happen only
 * when a new row is inflated. The context must be an Activity because the inflater is taken from
 * it.
 */
package com.valrofen.az.Adpater;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valrofen.az.Items.AZACCTRD;
import com.valrofen.az.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class Adpter_AZACCTRD extends ArrayAdapter<AZACCTRD> {
    Context context;
    int layoutResourceId;
    ArrayList<AZACCTRD> data = new ArrayList<AZACCTRD>();
    int from =1;
    List<Map<String, String>> data2 = null;
    int lastPosition = 0;
    int modeFirst=1;
    int modeSecond=2;
    ViewGroup parentGroup;
    public Adpter_AZACCTRD(Context context, int layoutResourceId, ArrayList<AZACCTRD> data) {
        // The same list goes to the superclass, which takes the row count from it, and to data,
        // which getView reads, so both see one set of records.
        super(context, layoutResourceId, data);
        this.layoutResourceId = layoutResourceId;
        this.context = context;
        this.data = data;
    }
    @Override
    public   View getView(final int position, View convertView, final ViewGroup parent){
        View row = convertView;
        RecordHolder holder = null;
        if(row == null) {

            LayoutInflater inflater = ((Activity)context).getLayoutInflater();

            row = inflater.inflate(layoutResourceId, parent, false);
            holder = new RecordHolder();
            holder.LN_NO= (TextView)row.findViewById(R.id.LN_NO);
            holder.ACC_NM = (TextView)row.findViewById(R.id.ACCNM);
            holder.DB = (TextView)row.findViewById(R.id.DB);
            holder.REPNM = (TextView)row.findViewById(R.id.REPNM);
            Typeface font = Typeface.createFromAsset(context.getAssets(), "fonts/cairounbold.ttf");
            holder.LN_NO.setTypeface(font);
            holder.ACC_NM.setTypeface(font);
            holder.DB.setTypeface(font);
            holder.REPNM.setTypeface(font);
            row.setTag(holder);
        }
        else {
            holder = (RecordHolder) row.getTag();
        }

        // Text is set on every call, for new and recycled rows alike, so a reused row never keeps
        // a previous record's values.
        AZACCTRD reqModel= data.get(position);
        holder.LN_NO.setText(reqModel.getLN_NO());
        holder.ACC_NM.setText(reqModel.getACC_NM());
        holder.DB.setText(reqModel.getDB());
        holder.REPNM.setText(reqModel.getREPNM());
        parentGroup = parent;
        lastPosition = position;
        return row;
    }
    static class RecordHolder {
        TextView LN_NO;
        TextView ACC_NM;
        TextView DB;
        TextView REPNM;
        LinearLayout layout;
    }
}
