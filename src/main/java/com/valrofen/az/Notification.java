/*
 * Shows the current user's notifications in a list fetched from the server once per activity
 * start. onCreate inflates the layout, wires pull-to-refresh and the back control, opens a
 * progress dialog and calls GetAllNotfication, which queues a Volley GET whose callbacks later
 * dismiss that dialog. A non-empty JSON array becomes NotificationRow objects in
 * gridArraynotificationRow, which are handed to a NotificationAdapter. An empty array swaps the
 * list for newLayout. Refreshing does not refetch in place but restarts the activity, so the row
 * list starts empty each time.
 */
package com.valrofen.az;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.valrofen.az.Adpater.NotificationAdapter;
import com.valrofen.az.Items.NotificationRow;
import com.android.volley.DefaultRetryPolicy;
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

public class Notification extends Activity {
	TextView Back;
	private LinearLayout layoutRecyle;
	private MainFunction mainFunction;
	private RecyclerView notificationRecyclerView;
	ArrayList<NotificationRow> gridArraynotificationRow = new ArrayList<NotificationRow>();
	private NotificationAdapter adapter;
	LinearLayout newLayout;
	private JSONArray result;
	ProgressDialog dialog;
	String LangCode;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mainFunction = new MainFunction();
		mainFunction.FixedLanguage(this);
		setContentView(R.layout.notification_receyleview);
		notificationRecyclerView = (RecyclerView) findViewById(R.id.notificationRecyclerView);

		// ..................SwipeRefreshLayout
		final SwipeRefreshLayout swipeRefreshLayout = findViewById(R.id.swipeContainer);
		// Refresh finishes this instance and starts a new one from the same intent, so the new
		// onCreate repeats the whole load with fresh state.
		swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				Log.i("Fav ", "onRefresh called from SwipeRefreshLayout");
				Notification.this.finish();
				startActivity(getIntent());
				swipeRefreshLayout.setRefreshing(false);
			}
		});
		// ................Back
		Back = findViewById(R.id.back);
		Back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				   Notification.this.onBackPressed();
			}
		});
		layoutRecyle = (LinearLayout) findViewById(R.id.layoutRecyle);
		newLayout = (LinearLayout) findViewById(R.id.newLayout);

		// The dialog must exist before GetAllNotfication queues the request, because each callback
		// path (empty, non-empty and error) dismisses it.
		dialog = ProgressDialog.show(this, "الإشعارات", getString(R.string.loading), true);
		dialog.setCancelable(true);
		GetAllNotfication();


	}
	/**
	 * Builds the URL by appending the userId and Company query parameters directly to the string
	 * from ApiUrl.GetNotificationUser. Volley delivers the result to the two listeners on the main
	 * thread.
	 */
	void GetAllNotfication()  {
		RequestQueue queue = Volley.newRequestQueue(this);

		JsonArrayRequest jsonArrayRequest = new JsonArrayRequest(Request.Method.GET,

				ApiUrl.GetNotificationUser(mainFunction.GetCurrntApiUrl(this))+"userId="+mainFunction.GetCurrntUser(this)+"&Company="+mainFunction.GetCurrntCompany(this)
				,
				new Response.Listener<JSONArray>() {
					@Override
					public void onResponse(JSONArray response) {
						Log.d("Response", response.toString());
						if (response.length() < 1) //Check if no data is found

						{
							dialog.dismiss();
							newLayout.setVisibility(View.VISIBLE);
							layoutRecyle.setVisibility(View.GONE);
						} else {
							// Each element must carry id, subject, message, dateSent and seen. An
							// element with a missing or mistyped field is logged and skipped, and
							// the loop goes on to the rest.
							for (int i = 0; i < response.length(); i++) {
								//extract object
								try {
									JSONObject json_data = response.getJSONObject(i);
									gridArraynotificationRow.add(new NotificationRow(json_data.getInt("id"),json_data.getString("subject"), json_data.getString("message"),json_data.getString("dateSent"),json_data.getBoolean("seen")));
								} catch (JSONException e) {
									dialog.dismiss();
									e.printStackTrace();
								}
							}
							dialog.dismiss();
							newLayout.setVisibility(View.GONE);
							layoutRecyle.setVisibility(View.VISIBLE);
							// The layout manager and adapter are set only after all rows are
							// parsed. A response whose elements all failed therefore shows an
							// empty list, not newLayout.
							notificationRecyclerView.setLayoutManager(new LinearLayoutManager(getApplicationContext()));
							adapter = new NotificationAdapter(gridArraynotificationRow, Notification.this);
							notificationRecyclerView.setAdapter(adapter);
						}
					}
				},
				new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						// On failure only the dialog is closed, and neither layout's visibility
						// changes.
						Log.d("ContentValues", "FAQ: onErrorResponse "+error);
						Log.d("ContentValues", "onResponse: " + error);
						dialog.dismiss();
					}
				}

		) {

		};
		// Sets a 50000 ms timeout with zero retries, so a failed or slow request reaches the error
		// listener once instead of being resent.
		jsonArrayRequest.setRetryPolicy(new DefaultRetryPolicy(50000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

		queue.add(jsonArrayRequest);


	}
}
