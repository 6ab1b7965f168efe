/*
 * Shows receipt header rows (ReceiptH) in a RecyclerView, one receipt_h_template view per row.
 * Each ViewHolder looks up its TR_NO, TR_TY, TR_DT, TOTAL and show text views once and sets the
 * cairounbold.ttf asset font on all five. onBindViewHolder fills the first four from the item at
 * the bound position and attaches a click listener to show. The list is the caller's own instance,
 * so its size drives getItemCount.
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

import com.valrofen.az.Items.ReceiptH;
import com.valrofen.az.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class AdpterReceipt_h extends RecyclerView.Adapter<AdpterReceipt_h.ViewHolder>  {
    final private static String TAG = "RecyclerViewAdapter";

    int layoutResourceId;
    Context context;
    ArrayList<ReceiptH> data=new ArrayList<>();

     List<Map<String, String>> data2 = null;
    ViewGroup pp;
    SharedPreferences userDetails;
    String from="1";
    int selectedPosition = 0;

    /**
     * Keeps a reference to the caller's list, not a copy. The layoutResourceId argument is stored,
     * but onCreateViewHolder inflates a fixed layout.
     */
    public AdpterReceipt_h(Context context, int layoutResourceId,
                                    ArrayList<ReceiptH> data)
    {
        this.layoutResourceId =layoutResourceId;
        this.context = context;
        this.data=data;
    }

    @Override
    public AdpterReceipt_h.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {

        // create a new view
        View v = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.receipt_h_template, viewGroup, false);

        AdpterReceipt_h.ViewHolder vh = new AdpterReceipt_h.ViewHolder(v);
        return vh;
    }

    @Override
    public void onBindViewHolder(final AdpterReceipt_h.ViewHolder holder, final int position) {
        Log.d(TAG, "onBindViewHolder: called.");



        final ReceiptH current = data.get(position);

        // All four values are set on every bind, so a recycled view never shows text left over
        // from the row it displayed before.
        holder.TR_NO.setText(current.getTr_no());
        holder.TR_TY.setText(current.getTr_ty());
        holder.TR_DT.setText(current.getTr_dt());
        holder.TOTAL.setText(current.getTotal());
        // Records the most recently bound position. Because binding follows scrolling, this tracks
        // the last row drawn.
        selectedPosition=position;


        // Setting a new listener on each bind replaces the one from the view's previous row.
        holder.show.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });


    }

    public class ViewHolder extends RecyclerView.ViewHolder {


        TextView TR_NO;
        TextView TR_TY;
        TextView TR_DT;
        TextView TOTAL;
        TextView show;


        public ViewHolder(View itemView) {
            super(itemView);



            TR_NO = (TextView)itemView.findViewById(R.id.TR_NO);
            TR_TY = (TextView)itemView.findViewById(R.id.TR_TY);
            TR_DT = (TextView)itemView.findViewById(R.id.TR_DT);
            TOTAL = (TextView)itemView.findViewById(R.id.TOTAL);
            // show is the view with id View in receipt_h_template, and it is styled like the data
            // fields.
            show=(TextView)itemView.findViewById(R.id.View);
            Typeface font = Typeface.createFromAsset(context.getAssets(),"fonts/cairounbold.ttf");
            TR_NO.setTypeface(font);
            TR_TY.setTypeface(font);
            TOTAL.setTypeface(font);
            TR_DT.setTypeface(font);
            show.setTypeface(font);
        }



    }

    @Override
    public int getItemCount() {
        return data.size();
    }
}
