/*
 * Shows a list of AZACCTRD rows in a RecyclerView. The constructor keeps the caller's list.
 * onCreateViewHolder inflates receipt_gridview_template for each new row view, and the ViewHolder
 * finds its four text views and gives them the cairounbold.ttf asset font. onBindViewHolder then
 * copies LN_NO, ACC_NM, DB and REPNM from the item at the given position into those views.
 */
package com.valrofen.az.Adpater;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.valrofen.az.Items.AZACCTRD;
import com.valrofen.az.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class AdpterReceiptD extends RecyclerView.Adapter<AdpterReceiptD.ViewHolder>  {
    final private static String TAG = "RecyclerViewAdapter";

    int layoutResourceId;
    Context context;
    ArrayList<AZACCTRD> data=new ArrayList<>();

     List<Map<String, String>> data2 = null;
    ViewGroup pp;
    SharedPreferences userDetails;
    String from="1";
    int selectedPosition = 0;

    /**
     * Stores the passed list itself rather than a copy, so the adapter and the caller share one
     * list, and the caller's changes appear after a notify call. layoutResourceId is kept, but
     * inflation always uses receipt_gridview_template.
     */
    public AdpterReceiptD(Context context, int layoutResourceId,
                         ArrayList<AZACCTRD> data)
    {
        this.layoutResourceId =layoutResourceId;
        this.context = context;
        this.data= data;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {

        // create a new view
        View v = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.receipt_gridview_template, viewGroup, false);


        ViewHolder vh = new ViewHolder(v);
        return vh;
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        Log.d(TAG, "onBindViewHolder: called.");



        // RecyclerView asks only for positions below getItemCount, so this lookup stays in range
        // as long as the list is changed only together with a notify call.
        final AZACCTRD current = data.get(position);

        holder.LN_NO.setText(current.getLN_NO());
        holder.ACC_NM.setText(current.getACC_NM());
        holder.DB.setText(current.getDB());
        holder.REPNM.setText(current.getREPNM());


    }

    /**
     * Declared as an inner, non-static class so its constructor can reach the adapter's context to
     * load the font asset.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {


        TextView LN_NO;
        TextView ACC_NM;
        TextView DB;
        TextView REPNM;


        public ViewHolder(View itemView) {
            super(itemView);



            LN_NO = (TextView)itemView.findViewById(R.id.LN_NO);
            ACC_NM = (TextView)itemView.findViewById(R.id.ACCNM);
            DB = (TextView)itemView.findViewById(R.id.DB);
            REPNM = (TextView)itemView.findViewById(R.id.REPNM);
            // The font file is read from assets once per holder built, not once per bind. If the
            // asset is missing, createFromAsset throws and the row view cannot be created.
            Typeface font = Typeface.createFromAsset(context.getAssets(),"fonts/cairounbold.ttf");
            LN_NO.setTypeface(font);
            ACC_NM.setTypeface(font);
            DB.setTypeface(font);
            REPNM.setTypeface(font);
        }



    }

    @Override
    public int getItemCount() {
        // Counts the shared list, which replaces the initial empty list in the constructor, so a
        // null list passed in would fail here.
        return data.size();
    }
    private void IINSERT_RSRV_SRVS( final Context context, final String tR_TY,final String rSR_NO, final String rSVR_Y,final String rSRV_SRS,final String sRV_CD,final String dES)
    {
    }
}
