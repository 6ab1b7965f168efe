/*
 * Shows a paged list of records fetched as JSON arrays from the server, narrowed by a type code
 * taken from the launching intent and by filter values returned from FilterAztrh. onCreate shows a
 * blocking progress dialog, then initializeWidgets wires the listeners and requests page 1.
 * Scrolling the NestedScrollView to its bottom raises pageNumber and requests the next page. Each
 * response appends AZTRH items to recyclerViewModelList and binds a new adapter over the whole
 * list. The IsLoading flag drives the bottom progress bar, and a filter result clears the list and
 * restarts from page 1.
 */
package com.valrofen.az;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.valrofen.az.Adpater.AdpterAztrh;
import com.valrofen.az.Items.AZTRH;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonArrayRequest;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AztrhView extends Activity {

    private Context context = this;
    private static final String TAG = "MainActivity";
    private ProgressDialog progressDialog;
    MainFunction mainFunction;
    private SwipeRefreshLayout swipeRefreshLayout;
    private TextView filter;
    private NestedScrollView nestedSV;
    /**
     * Set true when a next page is requested and false in both the response and error callbacks;
     * its listener shows or hides the bottom progress bar.
     */
    final IsLoading isLoading = new IsLoading();
    private RecyclerView recyclerView;
    AdpterAztrh recyclerViewAdapter;
    private ProgressBar isLoadingPB;
    /**
     * Accumulates items across all loaded pages; it is cleared only at start-up and when a filter
     * result arrives.
     */
    private ArrayList<AZTRH> recyclerViewModelList = new ArrayList<>();
    /**
     * Sent as the "page" query value: it starts at 1, is incremented by each scroll to the bottom
     * and is stepped back after a failed request.
     */
    private int pageNumber = 1;
    /**
     * Default type code, kept when the intent carries no nonzero "TRDS" extra.
     */
    int trds = 102;
    private boolean hasMore = false;
    /**
     * Only the first response may switch to the empty layout; an empty later page leaves the
     * already loaded list visible.
     */
    private boolean firstTime = true;
    Bundle bundle;
    LinearLayout layoutRecyle ,newLayout;
    /**
     * Static, so these filter values are shared by every instance and keep their values when the
     * activity is restarted by pull-to-refresh; empty strings are still sent as empty query
     * values.
     */
    private static String TrtyVal = "",TrnoVal="",FromDateVal = "",ToDateVal = "",Acc = "";
    TextView Back ;
    /**
     * Request code used to recognise the result coming back from FilterAztrh.
     */
    final int ACTIVITY_RESULT = 1000;
    private TextView TITLE;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.aztrhview);
        // Not cancelable, so it stays up until the first response or error dismisses it.
        progressDialog = new ProgressDialog(this.context);
        progressDialog.setTitle("جارى تحميل الفواتير");
        progressDialog.setCancelable(false);
        progressDialog.show();
        mainFunction = new MainFunction();
        initializeWidgets();
        Back = (TextView)findViewById(R.id.back);
        Back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    private void initializeWidgets() {
        recyclerView = findViewById(R.id.recyclerView);
        nestedSV = findViewById(R.id.idNestedSV);
        swipeRefreshLayout = findViewById(R.id.swiperefresh);
        filter = findViewById(R.id.filter);
        layoutRecyle = findViewById(R.id.layoutRecyle);
        newLayout = findViewById(R.id.newLayout);
        TITLE = findViewById(R.id.TITLE);
        isLoadingPB = findViewById(R.id.isLoadingPB);

        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {

                Log.i("Fav ", "onRefresh called from SwipeRefreshLayout");
                // Restart the activity to reload the list
                finish();
                // Reuses the same intent, so the "TRDS" extra carries over to the new instance, as
                // do the static filter values.
                startActivity(getIntent());
                swipeRefreshLayout.setRefreshing(false);
            }

        });
        filter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(AztrhView.this,FilterAztrh.class);
                startActivityForResult(intent, ACTIVITY_RESULT);
            }
        });
        isLoading.setListener(new IsLoading.OnLoadingListener() {
            @Override
            public void onChange() {
                if (isLoading.isLoading()) {
                    Log.d(TAG, "onChange: is loading");
                    ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams) recyclerView.getLayoutParams();
                    // Reserves 100 dp below the list so the progress bar shown at the bottom does
                    // not cover the last rows.
                    mlp.setMargins(0, 0, 0, dpToPx(100));
                    recyclerView.setLayoutParams(mlp);
                    isLoadingPB.setVisibility(View.VISIBLE);
                } else {
                    Log.d(TAG, "onChange: not loading");
                    ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams) recyclerView.getLayoutParams();
                    mlp.setMargins(0, 0, 0, dpToPx(0));
                    isLoadingPB.setVisibility(View.GONE);
                    recyclerView.setLayoutParams(mlp);
                }
            }
        });
        bundle = getIntent().getExtras();
        // getInt returns 0 for a missing key, so 0 is treated as "no type given" and the default
        // stays.
        if (bundle != null && bundle.getInt("TRDS") != 0) {
            trds = bundle.getInt("TRDS");
            if (trds == 5 ) {
                TITLE.setText("فواتير المرتجع");
            }
            if(trds == 2){
                TITLE.setText("فواتير المشتريات");
            }
        }

        nestedSV.setOnScrollChangeListener(new NestedScrollView.OnScrollChangeListener() {
            @Override
            public void onScrollChange(NestedScrollView v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                // Load the next page once the bottom is reached
                if (scrollY == (v.getChildAt(0).getMeasuredHeight() - v.getMeasuredHeight())) {
                    Log.d(TAG, "onScrollStateChanged: last");
                    isLoading.setLoading(true);
                    pageNumber++;
                    getList(pageNumber);
                }
            }
        });
        recyclerViewModelList.clear();

        getList(pageNumber);

    }

    private void getList(int pageNumber) {
        mainFunction.AddOnLineUsers(context);
        String url = ApiUrl.GetAZTRH(mainFunction.GetCurrntApiUrl(context));
        // Every filter field is appended even when empty, followed by the location, page and
        // company from MainFunction; for example, requesting page 3 ends the query with
        // "&page=3&company=…".
        url += "trds=" + trds + "&trno=" + TrnoVal + "&acc=" +Acc
                + "&trty=" +TrtyVal + "&fromDate=" +FromDateVal
                + "&toDate=" + ToDateVal + "&loc=" + mainFunction.GetLoc(AztrhView.this) + "&page=" + pageNumber + "&company=" + mainFunction.GetCurrntCompany(context);
        JsonArrayRequest jsonObjectRequest = new JsonArrayRequest(
                Request.Method.GET,
                url,
                new Response.Listener<JSONArray>() {
                    @Override
                    public void onResponse(JSONArray response) {
                        if (progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }
                        if (isLoading.isLoading()) {
                            isLoading.setLoading(false);
                        }

                        Log.d(TAG, "onResponse: response = " + response);
                        try {
                            // Only an empty first page switches to the empty layout; an empty
                            // later page takes the else branch, adds nothing and keeps the list
                            // shown.
                            if (response.length() < 1 && firstTime) {
                                newLayout.setVisibility(View.VISIBLE);
                                layoutRecyle.setVisibility(View.GONE);
                                hasMore = false;
                            } else {
                                newLayout.setVisibility(View.GONE);
                                layoutRecyle.setVisibility(View.VISIBLE);
                                for (int i = 0; i < response.length(); i++) {
                                    JSONObject DataObject = response.getJSONObject(i);
                                    // Arguments are passed in the constructor's positional order.
                                    // getString throws JSONException when a key is missing, which
                                    // is caught below, so items added before the bad element stay
                                    // in the list.
                                    AZTRH aztrh = new AZTRH(DataObject.getString("tr_no"),DataObject.getString("tr_ty"),DataObject.getString("tr_dt"),
                                            DataObject.getString("ltot"),DataObject.getString("tr_no"),DataObject.getString("tr_ty"),
                                            DataObject.getString("loc"),DataObject.getString("accnm"),DataObject.getString("sum_cd"),DataObject.getString("acc_no"),
                                            DataObject.getString("sumnm"),DataObject.getString("tr_tynm"),DataObject.getString("printed"),DataObject.getString("repcd"),
                                            DataObject.getString("tr_ds"),DataObject.getString("rmrk"),DataObject.getString("frommobilenm"),DataObject.getString("purchas_no"));
                                    recyclerViewModelList.add(aztrh);
                                }

                            }
                            // A new layout manager and adapter are set on every response over the
                            // full accumulated list, so the view always shows all pages loaded so
                            // far.
                            recyclerView.setLayoutManager(new LinearLayoutManager(context));
                            recyclerViewAdapter = new AdpterAztrh(context, R.layout.aztrh_gridview_template, recyclerViewModelList,trds);
                            recyclerView.setAdapter(recyclerViewAdapter);
                            // Cleared only after a response parses without error, so a first
                            // response that fails to parse can still show the empty layout later.
                            firstTime = false;
                        } catch (JSONException e) {
                            Log.e(TAG, "onResponse: json error", e);
                        }
                    }
                }
                , new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // The failed page is asked for again by the next scroll to the bottom.
                AztrhView.this.pageNumber = pageNumber - 1;
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                if (isLoading.isLoading()) {
                    isLoading.setLoading(false);
                }

                Log.d(TAG, "onErrorResponse: Volley Error = " + error);

            }
        });
        // A 500000 ms timeout with 0 retries gives each page a single long attempt.
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(500000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // Queued on the shared queue from MySingleton rather than on a per-call queue.
        MySingleton.getMinstance(context).addRequestQueuex(jsonObjectRequest);
    }

    /**
     * Uses the system display density and truncates the result; for example, at density 2.75, 100
     * dp gives 275 px.
     */
    public static int dpToPx(int dp) {
        return (int) (dp * Resources.getSystem().getDisplayMetrics().density);
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);
        // Only the filter screen's request code is handled, and only when data is present; any
        // extra missing from data keeps its previous value.
        if (requestCode == ACTIVITY_RESULT && data != null) {
            if (data.hasExtra("Trty") ) {
                TrtyVal = data.getExtras().getString("Trty");
            }
            if (data.hasExtra("Trno") ) {
                TrnoVal = data.getExtras().getString("Trno");
            }
            if (data.hasExtra("FromDate") ) {
                FromDateVal = data.getExtras().getString("FromDate");
            }
            if (data.hasExtra("ToDate") ) {
                ToDateVal = data.getExtras().getString("ToDate");
            }
            if (data.hasExtra("Acc") ) {
                Acc = data.getExtras().getString("Acc");
            }
            // Filtered results replace the current list, starting again from page 1. No adapter
            // exists yet if no page has loaded.
            recyclerViewModelList.clear();
            if (recyclerViewAdapter != null) recyclerViewAdapter.notifyDataSetChanged();
            // Page numbering restarts so the filtered list begins at its first page.
            pageNumber = 1;
            getList(pageNumber);
        }
    }
}
