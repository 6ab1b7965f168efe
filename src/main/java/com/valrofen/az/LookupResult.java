/*
 * Shows a paged list of records fetched from a server, lets the user tick one or several of them,
 * and hands the chosen ids back to the calling activity as a result. onCreate shows a blocking
 * progress dialog and wires the views; initializeWidgets then requests page 1 through getList.
 * Each successful response adds rows to recyclerViewModelList and rebuilds the adapter in
 * setUpRecyclerView, whose scroll listener asks for the next page when the bottom is reached.
 * pageNumber, hasMore and the IsLoading flag are shared by these steps so that only one page
 * request runs at a time, and the OK button reads the same list to build the result.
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
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.valrofen.az.Adpater.AdpterLookUp;
import com.valrofen.az.Spinner.KeyPairBoolData;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonArrayRequest;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LookupResult extends AppCompatActivity {
    private static final String TAG = "LookupResult";
    Bundle bundle;
    TextView Close;
    Button ok;
    /**
     * Starts as true but is replaced by the "Multi" extra whenever the intent carries extras;
     * Bundle.getBoolean gives false if that key is absent. It decides both the adapter's selection
     * mode and the format of the returned ids.
     */
    boolean Multi = true;
    final int ACTIVITY_RESULT = 1000;
    String Emps;
    String EmpsText;
    LinearLayout newLayout, layoutRecyle;
    private ProgressDialog progressDialog;
    private Context context = this;
    private Activity activity = this;
    private RecyclerView recyclerView;
    private ArrayList<KeyPairBoolData> recyclerViewModelList = new ArrayList<>();
    private SwipeRefreshLayout swipeRefreshLayout;
    /**
     * The last page asked for; it starts at 1 and only the bottom-of-list scroll handler moves it
     * forward.
     */
    private int pageNumber = 1;
    private int offset = 10;
    final IsLoading isLoading = new IsLoading();
    private ProgressBar isLoadingPB;
    /**
     * Set by each response: true after a non-empty page and false after an empty one, so an empty
     * page stops further paging.
     */
    private boolean hasMore = false;
    private boolean firstTime = true;
    MainFunction mainFunction;

    /**
     * Uses the system display density, and the cast truncates: at density 2.0, 100 dp gives 200
     * px, and at 1.5, 3 dp gives 4.5, which becomes 4.
     */
    public static int dpToPx(int dp) {
        return (int) (dp * Resources.getSystem().getDisplayMetrics().density);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.lookup_result);
        // Not cancelable, so the screen stays blocked until the first response or error dismisses
        // the dialog.
        progressDialog = new ProgressDialog(context);
        progressDialog.setTitle("جارى التحميل");
        progressDialog.setCancelable(false);
        progressDialog.show();

        mainFunction = new MainFunction();
        initializeWidgets();

        newLayout = findViewById(R.id.newLayout);
        layoutRecyle = findViewById(R.id.layoutRecyle);
        Close = findViewById(R.id.Close);
        Close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        Emps = "";
        EmpsText = "";
        // get bundle
        bundle = getIntent().getExtras();

        if (bundle != null) {
            Multi = bundle.getBoolean("Multi");
        }
        ok = (Button) findViewById(R.id.ok);
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Walks the whole list in order, including every loaded page, and collects the id
                // of each ticked row.
                Intent returnIntent = new Intent();
                for (int i = 0; i < recyclerViewModelList.size(); i++) {
                    if (recyclerViewModelList.get(i).isSelected()) {
                        // Every selected id is added here with a trailing dash whatever the mode,
                        // so ids A and B give "A-B-".
                        EmpsText = EmpsText + recyclerViewModelList.get(i).getId() + "-";
                        // In single mode each selected row overwrites Emps, so only the last
                        // selected id in list order is returned.
                        if (!Multi) {
                            Emps = recyclerViewModelList.get(i).getId();
                        } else {
                            // In multi mode the ids are quoted and joined by commas: selecting A
                            // and then B gives "'A'" and then "'A','B'".
                            if (Emps != "") {
                                Emps = Emps + ",'" + recyclerViewModelList.get(i).getId() + "'";
                            } else {
                                Emps = Emps + "'" + recyclerViewModelList.get(i).getId() + "'";
                            }
                        }
                    }
                }
                // The caller reads the result under these two keys; a caller that finishes with
                // nothing selected gets empty strings here.
                returnIntent.putExtra("EmpNoSelected", Emps);
                returnIntent.putExtra("EmpNoTextSelected", EmpsText);
                setResult(Activity.RESULT_OK, returnIntent);//0 for canceled
                finish();
            }
        });

    }

    private void initializeWidgets() {
        recyclerView = (RecyclerView) findViewById(R.id.RecyclerViewLookups);
        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swiperefresh);
        isLoadingPB = findViewById(R.id.isLoadingPB);

        // A pull on the list relaunches this activity with the same intent, so the Multi extra
        // carries over and loading starts again from page 1.
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                Log.i("Fav ", "onRefresh called from SwipeRefreshLayout");

                // Restart the activity to reload the data.
                finish();
                startActivity(getIntent());

                // Stops the refresh spinner on the instance that is finishing.
                swipeRefreshLayout.setRefreshing(false);
            }
        });

        // The listener reads isLoading() itself: while it is true the list gets a 100 dp bottom
        // margin and the progress bar below it is shown; while it is false the margin goes back to
        // 0 and the bar is set to GONE.
        isLoading.setListener(new IsLoading.OnLoadingListener() {
            @Override
            public void onChange() {
                if (isLoading.isLoading()) {
                    Log.d(TAG, "onChange: is loading");
                    ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams) recyclerView.getLayoutParams();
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

        // Loads page 1 once the views and listeners are ready, since the response handler uses
        // them.
        getList(pageNumber, offset);
    }

    private void getList(final int pageNumber, final int offset) {
        String url;
        // The base address comes from the stored API URL, and the company and page are then
        // appended, e.g. "company=X&page=1" for the first call.
        url = ApiUrl.GetALLAztrhLookUp(mainFunction.GetCurrntApiUrl(context));
        url = url + "company=" + mainFunction.GetCurrntCompany(context) + "&page=" + pageNumber;
        JsonArrayRequest jsonObjectRequest = new JsonArrayRequest(Request.Method.GET, url,
                new Response.Listener<JSONArray>() {
                    @Override
                    public void onResponse(final JSONArray jsonArray) {

                        // Only the first response finds the dialog showing; later pages skip this
                        // step.
                        if (progressDialog.isShowing()) progressDialog.dismiss();

                        // Clearing the flag lets the scroll handler ask for another page.
                        if (isLoading.isLoading()) {
                            isLoading.setLoading(false);
                        }

                        Log.d(TAG, "onResponse: response = " + jsonArray);

                        // check if empty array
                        try {
                            // An empty first result shows the no-data layout instead of the list;
                            // an empty later page only ends the paging and keeps the rows already
                            // shown.
                            if (jsonArray.length() < 1 && recyclerViewModelList.size() == 0) {
                                hasMore = false;
                                newLayout.setVisibility(View.VISIBLE);
                                layoutRecyle.setVisibility(View.GONE);
                            } else if (jsonArray.length() < 1) {
                                hasMore = false;
                            } else {
                                // Page 1 starts the list and each later non-empty page is added to
                                // it, keeping the earlier pages and their selections. hasMore stays
                                // true until a page comes back empty.
                                if (pageNumber == 1) recyclerViewModelList.clear();
                                hasMore = true;

                                for (int i = 0; i < jsonArray.length(); i++) {
                                    JSONObject recyclerViewModelJSONObject = jsonArray.getJSONObject(i);
                                    KeyPairBoolData recyclerViewModel = new KeyPairBoolData();

                                    // getString throws JSONException if a key is missing, which
                                    // ends the loop and skips the adapter setup for this response.
                                    recyclerViewModel.setId(recyclerViewModelJSONObject.getString("tR_NO"));
                                    recyclerViewModel.setName(recyclerViewModelJSONObject.getString("aCCNM"));
                                    // New rows always arrive unticked.
                                    recyclerViewModel.setSelected(false);

                                    recyclerViewModelList.add(recyclerViewModel);
                                }
                            }

                            // set up recyclerView
                            setUpRecyclerView();

                        } catch (JSONException jsonException) {
                            Log.e(TAG, "onResponse: json error", jsonException);
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // The failed page is asked for again by the next scroll to the bottom.
                        LookupResult.this.pageNumber = pageNumber - 1;
                        // Errors also dismiss the dialog and clear the loading flag, so the screen
                        // does not stay blocked after a failed request.
                        if (progressDialog.isShowing()) progressDialog.dismiss();

                        if (isLoading.isLoading()) {
                            isLoading.setLoading(false);
                        }

                        Log.d(TAG, "onErrorResponse: Volley Error = " + error);
                    }
                });

        // Volley's policy takes a timeout in milliseconds and a retry count: 500000 ms is 500
        // seconds, with no automatic retries.
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(500000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        //ارسال الطلب
        MySingleton.getMinstance(context).addRequestQueuex(jsonObjectRequest);
    }

    private void setUpRecyclerView() {
        recyclerView.setHasFixedSize(true);
        // Every page calls this again; the listeners of the last call are dropped first.
        recyclerView.clearOnScrollListeners();

        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(context);
        recyclerView.setLayoutManager(mLayoutManager);
        // A new adapter is built over the same shared list on every page, so rows ticked earlier
        // keep their state in the list.
        recyclerView.setAdapter(new AdpterLookUp(context, R.layout.item_listview_multiple, recyclerViewModelList, Multi));

        // check scrolling
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {

                try {
                    // Only a first fully visible position of 0 or below (such as -1 on an empty
                    // list) re-enables pull-to-refresh.
                    int firstVisibleItemPosition = ((LinearLayoutManager) mLayoutManager).findFirstCompletelyVisibleItemPosition();
                    // Pull-to-refresh is only allowed when the list is at the top
                    if (firstVisibleItemPosition > 0) {
                        swipeRefreshLayout.setEnabled(false);
                    } else {
                        swipeRefreshLayout.setEnabled(true);
                        // A drag that starts while a refresh is running is stopped.
                        if (recyclerView.getScrollState() == RecyclerView.SCROLL_STATE_DRAGGING && swipeRefreshLayout.isRefreshing()) {
                            recyclerView.stopScroll();
                        }
                    }
                } catch (Exception e) {
                    Log.e(TAG, "Scroll Error : " + e.getLocalizedMessage());
                }
            }
        });
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                // load next page when the bottom is reached and no page is loading
                if (!recyclerView.canScrollVertically(1) && !isLoading.isLoading()) {
                    Log.d(TAG, "onScrollStateChanged: last");
                    // The flag is set before pageNumber moves, so further scroll events do nothing
                    // until this page's response or error clears it.
                    if (hasMore) {
                        isLoading.setLoading(true);
                        // Updates the field and not just the argument, and the error handler moves
                        // it back by one if the request fails.
                        pageNumber = pageNumber + 1;
                        getList(pageNumber, offset);
                    } else if (isLoading.isLoading()) {
                        isLoading.setLoading(false);
                    }
                }
            }
        });

        firstTime = false;
    }
}
