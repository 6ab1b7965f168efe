/*
 * A RecyclerView adapter for a look-up list of id/name rows with checkboxes, working in one of two
 * modes fixed at construction. In multi mode a tap toggles the tapped item and keeps a running
 * count, refusing new selections once the count equals an optional limit and reporting the refused
 * item to a listener. In single mode a tap marks the tapped item as selected and clears every
 * other item. Selection lives on the KeyPairBoolData items themselves, and each click ends with a
 * full rebind so checkboxes and text styling follow the model.
 */
package com.valrofen.az.Adpater;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Typeface;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.valrofen.az.MainFunction;
import com.valrofen.az.R;
import com.valrofen.az.Spinner.KeyPairBoolData;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

public class AdpterLookUp extends RecyclerView.Adapter<AdpterLookUp.MyHolder> {

    int layoutResourceId;
    Context context;
    ArrayList<KeyPairBoolData> data = new ArrayList<KeyPairBoolData>();
    ViewGroup parent;
    MainFunction mainFunction;
    int index = 0;
    /**
     * A counter raised by each selecting tap and lowered by each deselecting tap in multi mode. It
     * starts at 0, does not include items that were already selected when the list was passed in,
     * and filterList does not reset it.
     */
    private int selected = 0;
    private int selectedPos;
    /**
     * Compared with the counter by equality. With the default -1 and a counter that starts at 0
     * and only rises, no tap is refused.
     */
    private int limit = -1;
    private boolean multi = true;
    private LimitExceedListener limitListener;
    RecyclerView recyclerView;
    private int lastSelectedPosition = -1;

    public AdpterLookUp(Context context, int layoutResourceId, ArrayList<KeyPairBoolData> data, Boolean multi) {
        this.layoutResourceId = layoutResourceId;
        this.context = context;
        this.data = data;
        this.multi = multi;
        this.mainFunction = new MainFunction();
    }

    /**
     * Receives the item whose selection was refused because the limit had been reached.
     */
    public interface LimitExceedListener {
        void onLimitListener(KeyPairBoolData data);
    }

    /**
     * Takes effect on the next tap. For example, with limit 3 and three taps that selected items,
     * a fourth tap on an unselected row calls the listener and changes nothing.
     */
    public void setLimit(int limit, LimitExceedListener limitListener) {
        this.limit = limit;
        this.limitListener = limitListener;
    }

    @Override
    public MyHolder onCreateViewHolder(ViewGroup viewGroup, int type) {
        LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = layoutInflater.inflate(R.layout.item_listview_multiple, viewGroup, false);
        return new MyHolder(view);
    }


    @Override
    public void onBindViewHolder(final MyHolder holder, final int position) {
        final KeyPairBoolData itm = data.get(position);
        holder.Id.setText(itm.getId());
        holder.Name.setText(itm.getName());
        holder.checkBox.setChecked(itm.isSelected());
        // A new Typeface is created on each bind, but only selected rows in multi mode use it.
        Typeface typeface = Typeface.createFromAsset(context.getAssets(), "fonts/cairounbold.ttf");

        // Both branches apply the same colour, so even and odd rows get the same white background.
        if (position % 2 == 0) {
            holder.convertView.setBackgroundColor(ContextCompat.getColor(context, R.color.white));
        } else {
            holder.convertView.setBackgroundColor(ContextCompat.getColor(context, R.color.white));
        }

        if (multi) {
            holder.convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The counter is updated before the toggle. Deselecting always proceeds, while
                    // selecting first checks the limit and returns early, leaving both the
                    // checkbox and the model unchanged.
                    if (itm.isSelected()) {
                        selected--;
                    } else {
                        if (selected == limit) {
                            if (limitListener != null)
                                limitListener.onLimitListener(itm);
                            return;
                        }
                        selected++;
                    }
                    // The checkbox and the model are flipped separately; the full rebind that
                    // follows sets the checkbox from the model again.
                    holder.checkBox.setChecked(!holder.checkBox.isChecked());
                    itm.setSelected(!itm.isSelected());
                    // ImageLoader.TAG is used only as the log tag string.
                    Log.i(ImageLoader.TAG, "On Click Selected Item : " + itm.getName() + " : " + itm.isSelected());
                    notifyDataSetChanged();
                }
            });
            // Bold black text is applied only to selected rows, and only in multi mode. A recycled
            // holder of an unselected row gets the layout's plain style back.
            if (itm.isSelected()) {
                holder.Name.setTypeface(typeface, Typeface.BOLD);
                holder.Name.setTextColor(ContextCompat.getColor(context, R.color.black));
                holder.Id.setTypeface(typeface, Typeface.BOLD);
                holder.Id.setTextColor(ContextCompat.getColor(context, R.color.black));
            } else {
                holder.Name.setTypeface(Typeface.DEFAULT);
                holder.Name.setTextColor(holder.plainColors);
                holder.Id.setTypeface(Typeface.DEFAULT);
                holder.Id.setTextColor(holder.plainColors);
            }
        } else {
            // In single mode the loop sets a flag on every item: only the item whose id matches
            // the tapped id is set to true, and all others are set to false.
            holder.convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String Id = itm.getId();
                    for (int i = 0; i < data.size(); i++) {
                        if (Id == data.get(i).getId()) {
                            data.get(i).setSelected(true);
                            // The bound holder's checkbox is set on each pass of the loop, but the
                            // rebind below sets each row's checkbox from its own item's flag.
                            holder.checkBox.setChecked(true);
                        } else {
                            holder.checkBox.setChecked(false);
                            data.get(i).setSelected(false);
                        }
                        notifyDataSetChanged();
                    }
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        return data.size();
    }


        public  class MyHolder extends RecyclerView.ViewHolder {
        View convertView;
        TextView Id;
        TextView Name;
        CheckBox checkBox;
        ColorStateList plainColors;
        private View view;

        public MyHolder(View itemView) {
            super(itemView);
            convertView = itemView;
            Id = (TextView) convertView.findViewById(R.id.alertIdView);
            Name = (TextView) convertView.findViewById(R.id.alertTextView);
            checkBox = (CheckBox) convertView.findViewById(R.id.alertCheckbox);
            // Captured at holder creation, before any bind changes the colour, so it holds the
            // layout's own text colours that unselected rows return to.
            plainColors = Name.getTextColors();
        }
    }

    /**
     * The counter and the limit stay as they are when the list changes.
     */
    public void filterList(ArrayList<KeyPairBoolData> filteredList) {
        data = filteredList;
        notifyDataSetChanged();
    }
}
