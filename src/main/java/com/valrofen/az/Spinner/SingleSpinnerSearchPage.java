/*
 * Shows a Spinner whose face holds only the picked name, while a click opens a dialog with a
 * search box over the caller's own list. setItems must come first, because it creates the
 * SearchAdapter and publishes it through SingleSpinnerSearch.adapter. The adapter keeps a filtered
 * view of the shared items list and rebuilds it on every notifyDataSetChanged. A caller can
 * therefore refill its list and notify later. A tap in the dialog marks one item selected, updates
 * the face, closes the dialog and hands the full list to the SpinnerListener.
 */
package com.valrofen.az.Spinner;

import android.app.AlertDialog;
import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/** A spinner whose click opens a searchable single-choice dialog over the caller's own list. */
public class SingleSpinnerSearchPage extends Spinner {
    private ArrayList<KeyPairBoolData> items = new ArrayList<>();
    private SpinnerListener listener;
    private SearchAdapter searchAdapter;

    public SingleSpinnerSearchPage(Context context) {
        super(context);
    }

    public SingleSpinnerSearchPage(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * The caller's list object itself is kept, not a copy, so later changes the caller makes to it
     * show up in the dialog after a notify. A position outside the list, such as -1, selects
     * nothing and leaves the face showing an empty string.
     */
    public void setItems(ArrayList<KeyPairBoolData> items, int position, SpinnerListener listener) {
        this.items = items;
        this.listener = listener;
        searchAdapter = new SearchAdapter();
        SingleSpinnerSearch.adapter = searchAdapter;
        String shown = "";
        if (position >= 0 && position < items.size()) {
            items.get(position).setSelected(true);
            shown = items.get(position).getName();
        }
        show(shown);
    }

    private void show(String text) {
        // The spinner's own adapter only ever holds this one string; the real choices live in the
        // dialog's SearchAdapter.
        ArrayAdapter<String> adapter = new ArrayAdapter<>(getContext(), android.R.layout.simple_spinner_item, new String[]{text});
        setAdapter(adapter);
    }

    @Override
    public boolean performClick() {
        // The method returns false while the spinner is disabled or before setItems has created
        // the adapter.
        if (!isEnabled() || searchAdapter == null) {
            return false;
        }
        // The static field is pointed back at this spinner's adapter on each open, so a later
        // notify reaches the list that is on screen.
        SingleSpinnerSearch.adapter = searchAdapter;
        LinearLayout content = new LinearLayout(getContext());
        content.setOrientation(LinearLayout.VERTICAL);
        final EditText search = new EditText(getContext());
        search.setHint(android.R.string.search_go);
        ListView list = new ListView(getContext());
        content.addView(search);
        content.addView(list);
        list.setAdapter(searchAdapter);
        // The adapter is reused across opens, so the last query is reset here to show the whole
        // list again.
        searchAdapter.filter("");
        final AlertDialog dialog = new AlertDialog.Builder(getContext()).setView(content).create();
        search.addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
                searchAdapter.filter(s.toString());
            }

            public void afterTextChanged(Editable s) {
            }
        });
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position counts within the filtered rows. The item is therefore taken from
                // the adapter's shown list, not from items.
                KeyPairBoolData picked = searchAdapter.getItem(position);
                for (KeyPairBoolData item : items) {
                    // Items are compared by identity, so exactly the tapped object ends up
                    // selected and every other entry is cleared, even when two entries carry the
                    // same id or name.
                    item.setSelected(item == picked);
                }
                show(picked.getName());
                dialog.dismiss();
                if (listener != null) {
                    listener.onItemsSelected(items);
                }
            }
        });
        dialog.show();
        return true;
    }

    private class SearchAdapter extends BaseAdapter {
        private final List<KeyPairBoolData> shown = new ArrayList<>();
        private String query = "";

        /**
         * The query is lowercased once here, and each item's text is lowercased in
         * notifyDataSetChanged, so matching ignores case.
         */
        void filter(String text) {
            query = text.toLowerCase();
            notifyDataSetChanged();
        }

        @Override
        public void notifyDataSetChanged() {
            // The filtered list is rebuilt from the current items on every notify, including a
            // notify a caller sends through SingleSpinnerSearch.adapter after refilling.
            shown.clear();
            for (KeyPairBoolData item : items) {
                // Id and name are matched as a single string. For example, id "1203" and name "Ali
                // Store" give "1203 ali store", which the query "03 ali" matches. An empty query
                // matches every item.
                if ((item.getId() + " " + item.getName()).toLowerCase().contains(query)) {
                    shown.add(item);
                }
            }
            super.notifyDataSetChanged();
        }

        public int getCount() {
            return shown.size();
        }

        public KeyPairBoolData getItem(int position) {
            return shown.get(position);
        }

        public long getItemId(int position) {
            // The id is just the row's position in the filtered list, so it changes as the query
            // changes.
            return position;
        }

        public View getView(int position, View convertView, ViewGroup parent) {
            // An old row is reused when the list offers one. The cast relies on the root of the
            // single-choice layout being a TextView.
            TextView view = (TextView) (convertView != null ? convertView
                    : View.inflate(getContext(), android.R.layout.simple_list_item_single_choice, null));
            view.setText(shown.get(position).getName());
            return view;
        }
    }
}
