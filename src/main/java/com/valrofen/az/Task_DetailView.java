/*
 * Shows the detail entries of one task, picked by the PlnId extra, as a paged list fetched from
 * the server. onCreate shows a blocking progress dialog and calls initializeWidgets, which wires
 * the refresh and loading listeners and requests page 1. The first successful response builds the
 * adapter and chooses between the list and an empty placeholder. Later pages are appended when the
 * user scrolls to the bottom, gated by the shared isLoading flag and hasMore. The new-detail
 * button opens tasks_d for the same PlnId.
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

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.valrofen.az.Adpater.AdpterTasksDetail;
import com.valrofen.az.Items.TasksDetail;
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

public class Task_DetailView extends AppCompatActivity {
    /**
     * Null when there are no extras or no such key; string concatenation then puts the text "null"
     * into the plnId parameter.
     */
    String PlnId;


    MainFunction mainFunction;

    private RecyclerView recyclerView;
    private SwipeRefreshLayout swipeRefreshLayout;
    private ProgressBar isLoadingPB;
    private ProgressDialog progressDialog;

    private static final String TAG = "MainActivity";

    private Context context = this;
    private Activity activity = this;

    /**
     * Shared busy flag read by the bottom-scroll listener and set back to false by both request
     * callbacks.
     */
    final IsLoading isLoading = new IsLoading();

    /**
     * Every response appends to it and nothing clears it; the adapter holds this same list.
     */
    private ArrayList<TasksDetail> recyclerViewModelList = new ArrayList<>();
    TextView newDetail;

    TextView Back;


    LinearLayout layoutRecyle,newLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.task_detail_receyleview);



        Bundle extras = getIntent().getExtras();
        if(extras !=null)
        {
            PlnId = extras.getString("PlnId");


        }

        progressDialog = new ProgressDialog(context);
        progressDialog.setTitle("جارى تحميل تفاصيل المهمة");
        progressDialog.setCancelable(false);
        // Non-cancelable; only the first request's success or error callback dismisses it.
        progressDialog.show();

        mainFunction = new MainFunction();

        // The first request starts before layoutRecyle and newLayout are looked up below;
        // setUpRecyclerView reads them only from the response callback, which Volley runs on the
        // main thread after onCreate returns.
        initializeWidgets();


        layoutRecyle = (LinearLayout)findViewById(R.id.layoutRecyle);
        newLayout = (LinearLayout)findViewById(R.id.newLayout);


        Back= (TextView)findViewById(R.id.back);

        Back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });


        newDetail= (TextView)findViewById(R.id.newDetail);

        newDetail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(Task_DetailView.this ,tasks_d.class);
                // Passes the same plan id on, so tasks_d works on this task.
                intent.putExtra("PlnId",PlnId);

                startActivity(intent);

            }
        });



    }

    private void initializeWidgets() {
        recyclerView = findViewById(R.id.recyclerView);
        swipeRefreshLayout = findViewById(R.id.swiperefresh);
        isLoadingPB = findViewById(R.id.isLoadingPB);

        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {

                // Restarting with the original intent keeps PlnId and reloads everything from page
                // 1.
                Log.i("Fav " ,"onRefresh called from SwipeRefreshLayout");

                        // Reload by restarting the activity
                        finish();
                        startActivity(getIntent());

                        swipeRefreshLayout.setRefreshing(false);

            }
        });

        isLoading.setListener(new IsLoading.OnLoadingListener() {
            @Override
            public void onChange() {
                // While loading, the list gets a 100 dp bottom margin so the progress bar shows;
                // when loading ends the margin goes back to 0.
                if (isLoading.isLoading()) {
                    Log.d(TAG, "onChange: is loading");
                    ViewGroup.MarginLayoutParams rvLayoutParams = (ViewGroup.MarginLayoutParams) recyclerView.getLayoutParams();
                    rvLayoutParams.setMargins(0, 0, 0, dpToPx(100));

                    recyclerView.setLayoutParams(rvLayoutParams);
                    isLoadingPB.setVisibility(View.VISIBLE);
                } else {
                    Log.d(TAG, "onChange: not loading");
                    ViewGroup.MarginLayoutParams rvLayoutParams = (ViewGroup.MarginLayoutParams) recyclerView.getLayoutParams();
                    rvLayoutParams.setMargins(0, 0, 0, dpToPx(0));

                    isLoadingPB.setVisibility(View.GONE);
                    recyclerView.setLayoutParams(rvLayoutParams);
                }
            }
        });

        getList(pageNumber);
    }

    /**
     * Next page to request. The getList parameter shadows it, so only the scroll listener advances
     * this field.
     */
    private int pageNumber = 1;
    private boolean hasMore = false;

    //Loads one page of details for the current task
    private void getList(int pageNumber) {

        RequestQueue queue = Volley.newRequestQueue(context);

        // Page, plan id and company are appended directly after the ApiUrl.GetTaskD result.
        String url = ApiUrl.GetTaskD(mainFunction.GetCurrntApiUrl(context))  + "page=" + pageNumber
                + "&plnId=" +PlnId + "&company=" +mainFunction.GetCurrntCompany(context);


        JsonArrayRequest request = new JsonArrayRequest(Request.Method.GET, url, new Response.Listener<JSONArray>() {
            @Override
            public void onResponse(JSONArray response) {

                // Both callbacks close the dialog and clear the loading state, so another page can
                // be requested after a success or an error.
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }

                if (isLoading.isLoading()) {
                    isLoading.setLoading(false);

                }

                Log.d(TAG, "onResponse: response = " + response);
                try {
                    // An empty page ends paging. Pages are only appended: for example, pages 1 and
                    // 2 with 10 rows each give 20 items.
                    if (response.length() < 1) {
                        hasMore = false;
                    } else {
                        hasMore = true;


                        for (int i = 0; i < response.length(); i++) {

                            JSONObject tasksObject = response.getJSONObject(i);

                            TasksDetail tasks = null;


                            String pln_id, tr_dt, rmrk, sno;


                            // getString throws JSONException when a key is missing; the catch then
                            // skips the rest of this page.
                            pln_id = tasksObject.getString("pln_id");
                            tr_dt= tasksObject.getString("tr_dt");

                            rmrk = tasksObject.getString("rmrk");
                            sno= tasksObject.getString("sno");



                            tasks = new TasksDetail(pln_id, tr_dt, rmrk, sno);


                            recyclerViewModelList.add(tasks);
                        }
                    }

                    // Setup runs once; later responses only notify the adapter about the appended
                    // rows.
                    if (firstTime) {
                        setUpRecyclerView();
                    } else recyclerView.getAdapter().notifyDataSetChanged();
                } catch (JSONException ex) {
                    Log.e(TAG, "onResponse: json error", ex);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                if (isLoading.isLoading()) {
                    isLoading.setLoading(false);

                }

                Log.d(TAG, "onErrorResponse: Volley Error = " + error);
            }
        });
        // 500000 ms timeout with zero retries: one attempt, with a long wait before the error
        // callback.
        request.setRetryPolicy(new DefaultRetryPolicy(500000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        queue.add(request);
    }

    private boolean firstTime = true;


    private int offset = 10;


    private void setUpRecyclerView() {

        // Placeholder or list is chosen only from the first successful response; later pages do
        // not change this choice.
        if (recyclerViewModelList.size() < 1 ){

            newLayout.setVisibility(View.VISIBLE);
            layoutRecyle.setVisibility(View.GONE);

        }else {
            newLayout.setVisibility(View.GONE);
            layoutRecyle.setVisibility(View.VISIBLE);

        }



        recyclerView.setHasFixedSize(true);

        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(context);
        recyclerView.setLayoutManager(mLayoutManager);


        AdpterTasksDetail adapter;

        // Each detail row uses the task_template layout.
        adapter = new AdpterTasksDetail(context, R.layout.task_template, recyclerViewModelList);


        recyclerView.setAdapter(adapter);


        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                try {


                    // findFirstCompletelyVisibleItemPosition returns -1 when no item is fully
                    // visible, so refresh is disabled only when an item past the first is the top
                    // fully visible one.
                    if (((LinearLayoutManager) mLayoutManager).findFirstCompletelyVisibleItemPosition() > 0) {
                        swipeRefreshLayout.setEnabled(false);
                    } else {
                        swipeRefreshLayout.setEnabled(true);
                        if (recyclerView.getScrollState() == RecyclerView.SCROLL_STATE_DRAGGING && swipeRefreshLayout.isRefreshing()) {
                            recyclerView.stopScroll();
                        }
                    }
                } catch (Exception ex) {
                    Log.e(TAG, "Scroll Error : " + ex.getLocalizedMessage());
                }
            }
        });


        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                // At the bottom (canScrollVertically(1) is false), onScrolled can fire repeatedly;
                // the isLoading check keeps it to a single request.
                if (!recyclerView.canScrollVertically(1) && !isLoading.isLoading()) {
                    Log.d(TAG, "onScrollStateChanged: last");
                    if (hasMore) {


                        isLoading.setLoading(true);


                        // Example: after page 1 has loaded, reaching the bottom requests page 2
                        // for the same PlnId.
                        pageNumber = pageNumber + 1;


                       getList(pageNumber);


                    } else {
                        if (isLoading.isLoading()) {
                            isLoading.setLoading(false);
                        }
                    }
                }

            }
        });




        firstTime = false;


    }


    /**
     * Scales by the system display density and truncates, e.g. density 3.0 and 100 dp give 300 px.
     */
    public static int dpToPx(int dp) {
        return (int) (dp * Resources.getSystem().getDisplayMetrics().density);
    }
}
