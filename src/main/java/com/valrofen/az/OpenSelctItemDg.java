/*
 * Lets the user pick items from a server-fetched list in a searchable dialog and stores their
 * codes as one quoted, comma-separated string. A caller runs adddialog, which shows a progress
 * dialog and queues a GET. Its response fills data, but only on the first call for this instance,
 * and then calls showItemsDialog, which builds the picker over data and closes the progress
 * dialog. Typing in the search box passes a filtered list to the adapter through filter, and the
 * OK button writes the selection into the static SelectedItemss.
 */
package com.valrofen.az;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.valrofen.az.Adpater.AdpterItems;
import com.valrofen.az.Items.ItemRow;
import com.android.volley.NetworkError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonArrayRequest;
import com.android.volley.toolbox.Volley;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OpenSelctItemDg extends Activity {
	AdpterItems adapter;
	/**
	 * This field is static, so the last confirmed selection outlives this instance and is shared
	 * by every instance. It stays empty until an OK click.
	 */
	public static  String SelectedItemss = "";
	EditText search;
	private MainFunction mainFunction;
	/**
	 * Holds the full item list. Both filter and the OK button read it, so a search never removes
	 * rows from it.
	 */
	ArrayList<ItemRow> data = new ArrayList<>();
	
	ProgressDialog progressDialog;
	/**
	 * Must run after adddialog has created progressDialog, since this method dismisses it once the
	 * picker is ready.
	 */
	private void showItemsDialog(Context context, Typeface tf) {
		final Dialog dialog = new Dialog(context);
		dialog.setContentView(R.layout.item_caddy);
		LinearLayout linearLayout = dialog.findViewById(R.id.RecyclerViewLayout);
		SharedPreferences preferences = context.getSharedPreferences("userLogin", MODE_PRIVATE);
		// When the key is missing, isEnglish defaults to false and the list is laid out right to
		// left.
		boolean isEnglish = preferences.getBoolean("isEnglish", false);
		if (isEnglish) {
			linearLayout.setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
		} else {
			linearLayout.setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
		}

		TextView textView = dialog.findViewById(R.id.TITLE);
		textView.setTypeface(tf);

			search = (EditText) dialog.findViewById(R.id.search);
			search.addTextChangedListener(new TextWatcher() {
				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				}
				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {
					// Clearing the box shows the whole list again.
					if (s.length() != 0)
						filter(s.toString());
					else
						adapter.filterList(data);
				}
				@Override
				public void afterTextChanged(Editable s) {
				}
			});

		Button bt = (Button) dialog.findViewById(R.id.btndialogok);
		bt.setTypeface(tf);
		bt.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				 // Scans data rather than the filtered view, so rows selected before a search
				 // narrowed the list still count. For example, with items A1 and B2 selected the
				 // result is 'A1','B2'. With none selected it stays empty.
				 String selectedCodes = "";
				for (ItemRow row:data) {
					if (row.isSelected()){
						if (selectedCodes == "") {
							selectedCodes += "'" + row.getitM_CD() + "'";
						}else{
							selectedCodes += ",'" + row.getitM_CD() + "'";
						}
					}
				}
				 SelectedItemss=selectedCodes;
				dialog.dismiss();
				progressDialog.dismiss();
			}});

		RecyclerView rv = (RecyclerView) dialog.findViewById(R.id.rvcaddy);
		adapter = new AdpterItems(context,R.layout.item_select_template, data);
		rv.setAdapter(adapter);
		rv.setLayoutManager(new LinearLayoutManager(context));
		progressDialog.dismiss();
		dialog.show();
	}

	/**
	 * Keeps rows whose getitmNm contains the text, ignoring case, so typing "ab" keeps a row named
	 * "Cable". The rows passed on are the same objects as in data.
	 */
	private void filter(String text) {
		ArrayList<ItemRow> filteredlist = new ArrayList<>();
		for(ItemRow item : data){
			if (item.getitmNm().toLowerCase().contains(text.toLowerCase())){
				filteredlist.add(item);
			}
		}
		adapter.filterList(filteredlist);
	}

	public String adddialog(final Context context, final Typeface tf){
		mainFunction = new MainFunction();

			SpannableStringBuilder title= new SpannableStringBuilder("الأصناف");
			title.setSpan(tf, 0, title.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			 progressDialog = ProgressDialog.show(context, null, title, true, true);
		mainFunction.GetCurrntLang(context);
		RequestQueue queue = Volley.newRequestQueue(context);

     	// The company query parameter is appended directly to the string from ApiUrl.GetAZItems.
     	String url = ApiUrl.GetAZItems(mainFunction.GetCurrntApiUrl(context)) + "company="+mainFunction.GetCurrntCompany(context);
		JsonArrayRequest jsonObjectRequest = new JsonArrayRequest(Request.Method.GET,
				url ,
				new Response.Listener<JSONArray>() {
					@Override
					public void onResponse(JSONArray response) {
						// A second fetch on the same instance reuses the rows already held instead
						// of adding duplicates. The dialog is still rebuilt each time.
						if (data.size() == 0) {
							Log.d("Response", response.toString());
							for (int i = 0; i < response.length(); i++) {
								try {
									JSONObject json_data = response.getJSONObject(i);
									data.add(new ItemRow(
											json_data.getString("itm_cd"),
											json_data.getString("itm_nm_ar"),
											json_data.getString("qonh"),
											json_data.getString("sprc6")));
								} catch (JSONException e) {
									e.printStackTrace();
								}
							}
						}
						showItemsDialog(context,tf);
					}
				}
				, new Response.ErrorListener() {
			// On error the user gets either a connectivity toast or a generic toast, and no picker
			// is shown.
			@Override
			public void onErrorResponse(VolleyError error) {
				if (error instanceof NetworkError) {
					Toast.makeText(context,"تأكد من إتصالك بالإنترنت",Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(context,"خطأ ما ",Toast.LENGTH_SHORT).show();
				}
				Log.d("حدث خطأ", error.toString());
			}
		});
		queue.add(jsonObjectRequest);
		// Returns the static field as it stands when the request is queued. The codes picked in
		// this dialog reach SelectedItemss only later, when OK is clicked.
		return SelectedItemss;
	}


}
