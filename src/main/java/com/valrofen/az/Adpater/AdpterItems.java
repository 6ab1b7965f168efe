/*
 * A RecyclerView adapter that shows ItemRow entries with name, quantity and price, and lets the
 * user mark entries as selected. Holders are built from a list template, or a grid template when
 * _flag is 1, and each holder gets the bundled font and a MainFunction.FixLayout call on its
 * container. Binding paints the row grey or white from the item's selected flag, and a tap on the
 * name flips that flag and repaints. filterList swaps in another list and redraws everything.
 */
package com.valrofen.az.Adpater;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.valrofen.az.Items.ItemRow;
import com.valrofen.az.MainFunction;
import com.valrofen.az.R;

import java.util.ArrayList;

public  class AdpterItems  extends RecyclerView.Adapter<AdpterItems.MyHolder> {

    int layoutResourceId;
    Context context;
    ArrayList<ItemRow> data = new ArrayList<ItemRow>();
    RecyclerView recyclerView;
    private int lastSelectedPosition = -1;
    /**
     * Read in onCreateViewHolder: a value of 1 picks the grid template, and any other value,
     * including the default 0, keeps the list template.
     */
    int _flag;
    public AdpterItems(Context context, int layoutResourceId, ArrayList<ItemRow> data) {
        this.layoutResourceId = layoutResourceId;
        this.context = context;
        this.data = data;
    }

    @Override
    public MyHolder onCreateViewHolder(ViewGroup viewGroup, int type) {
        LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = layoutInflater.inflate(R.layout.item_select_template, viewGroup, false);
        // The list view is inflated first and replaced only in grid mode, so the returned view
        // always matches the _flag value at creation time.
        if (_flag == 1) {
            view = layoutInflater.inflate(R.layout.item_select_template_gridview, viewGroup, false);
        }
        return new MyHolder(view);
    }


    @Override
    public void onBindViewHolder(@NonNull MyHolder holder, final int position) {
        ItemRow model = data.get(position);
        holder.Name_AR.setText(data.get(position).getitmNm());
        holder.QTY.setText(data.get(position).getQty());
        holder.PRICE.setText(data.get(position).getPrice());
        // The background is set on every bind from the model, so a recycled holder shows the state
        // of its new item and not the old one.
        holder.view.setBackgroundColor(model.isSelected() ? Color.GRAY : Color.WHITE);



        // The listener is attached only to the name view and is replaced on each bind, so it
        // always toggles the item that is currently bound.
        holder.Name_AR.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The toggle repaints this holder directly and does not call notify, so no other
                // row is rebound.
                model.setSelected(!model.isSelected());
                holder.view.setBackgroundColor(model.isSelected() ? Color.GRAY : Color.WHITE);
            }
        });


    }

    @Override
    public int getItemCount() {
        return data.size();
    }



    public  class MyHolder extends RecyclerView.ViewHolder {
        private View view;
        TextView Name_AR;
        TextView QTY;
        TextView PRICE;
        LinearLayout Layout;

        public MyHolder(@NonNull View itemView) {
            super(itemView);
            view = itemView;
            Name_AR = (TextView) itemView.findViewById(R.id.Name);
            QTY = (TextView) itemView.findViewById(R.id.QONH);
            PRICE = (TextView) itemView.findViewById(R.id.SPRC6);
            Layout = (LinearLayout) itemView.findViewById(R.id.Layout);
            MainFunction mainFunction = new MainFunction();
            // Run once per holder at creation, so every bound row keeps whatever FixLayout applied
            // to its container.
            mainFunction.FixLayout(context, Layout);
            Typeface typeface = Typeface.createFromAsset(context.getAssets(), "fonts/cairounbold.ttf");
            Name_AR.setTypeface(typeface);
            QTY.setTypeface(typeface);
            PRICE.setTypeface(typeface);
        }
    }

    /**
     * Only the reference is replaced, then every row is rebound. For example, after filtering to 3
     * entries getItemCount returns 3, and taps then change the ItemRow objects in the filtered
     * list.
     */
    public void filterList(ArrayList<ItemRow> filteredList) {
        data = filteredList;
        notifyDataSetChanged();
    }
}
