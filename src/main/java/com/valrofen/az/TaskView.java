/*
 * Shows a paged, pull-to-refresh list of tasks that the server returns as JSON arrays, where the
 * visit mode and an "assigned to me" filter change the request. onCreate reads the FromVisit
 * extra, shows a blocking progress dialog and calls initializeWidgets, which wires the listeners
 * and sends the first getList request. Each response fills recyclerViewModelList. Only the first
 * successful response builds the adapter and scroll listeners through setUpRecyclerView. Later
 * pages are requested from the bottom-scroll listener, gated by the shared isLoading flag and
 * hasMore, and every page reuses the same list and adapter.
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

import com.valrofen.az.Adpater.AdpterTasks;
import com.valrofen.az.Items.Tasks;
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

public class TaskView extends AppCompatActivity {
    /**
     * Intent extras; null when the activity is started without any, and then FromVisit keeps its
     * default of false.
     */
    Bundle bundle;


    MainFunction mainFunction = new MainFunction();

    private RecyclerView recyclerView;
    private SwipeRefreshLayout swipeRefreshLayout;
    private ProgressBar isLoadingPB;
    private ProgressDialog progressDialog;

    private static final String TAG = "MainActivity";

    private Context context = this;
    private Activity activity = this;

    /**
     * Shared busy flag: its listener toggles the bottom progress bar and margin, and the scroll
     * listener checks it so that only one next-page request runs at a time.
     */
    final IsLoading isLoading = new IsLoading();

    /**
     * Handed to the adapter by reference; responses change it in place and then notify the
     * adapter, so it must not be swapped for a new list.
     */
    private ArrayList<Tasks> recyclerViewModelList = new ArrayList<>();

    TextView TITLE,Back;
    boolean FromVisit = false;

    TextView AssignMe ,CreateNew;


    LinearLayout layoutRecyle,newLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.task_receyleview);

        bundle = getIntent().getExtras();
        if (bundle!= null){
            // getBoolean returns false when the key is absent, so a missing extra means the normal
            // task mode.
            FromVisit = bundle.getBoolean("FromVisit");

        }

        mainFunction.FixedLanguage(TaskView.this);



        progressDialog = new ProgressDialog(context);
        progressDialog.setTitle("جارى التحميل");
        progressDialog.setCancelable(false);
        // Non-cancelable, so the user waits until the first request's success or error callback
        // dismisses it.
        progressDialog.show();

        mainFunction = new MainFunction();

        // Sends the first request before layoutRecyle, newLayout and the text views below are
        // looked up; this works because Volley runs its callbacks on the main thread, which is
        // only free after onCreate returns.
        initializeWidgets();

        AssignMe = (TextView)findViewById(R.id.AssignMe);
        CreateNew = (TextView)findViewById(R.id.CreateNew);
        TITLE = (TextView)findViewById(R.id.TITLE);

        // In visit mode the title gets the location name appended and the filter button is hidden,
        // so assignToMe can only become true outside visit mode.
        if (FromVisit){
            TITLE.setText("الزيارات " +mainFunction.GetLocName(context));
            AssignMe.setVisibility(View.GONE);
        }


        AssignMe.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The filter then applies to this and every later page until the activity
                // restarts. Resetting pageNumber to 1 makes the response clear the list before
                // adding the filtered rows.
                assignToMe = true;
                pageNumber = 1;
                getList(pageNumber,true);
            }
        });


        CreateNew.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Both branches open tasks_h and differ only in the FromVisit value passed on.
                if (FromVisit){
                    Intent intent = new Intent(TaskView.this ,tasks_h.class);
                    intent.putExtra("FromVisit" , true);
                    startActivity(intent);
                }else {
                    Intent intent = new Intent(TaskView.this ,tasks_h.class);
                    intent.putExtra("FromVisit" , false);
                    startActivity(intent);
                }




            }
        });


        layoutRecyle = (LinearLayout)findViewById(R.id.layoutRecyle);
        newLayout = (LinearLayout)findViewById(R.id.newLayout);
        // The placeholder stays visible until some response contains at least one row.
        newLayout.setVisibility(View.VISIBLE);

        Back= (TextView)findViewById(R.id.back);

        Back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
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

                // Refresh restarts the activity with the same intent, so page, filter and list all
                // start over from page 1.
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
                // While loading, the list gets a 100 dp bottom margin so the progress bar below it
                // shows; when loading ends the margin goes back to 0.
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



        // Page 1 without the filter; this is the only request sent before the RecyclerView is set
        // up.
        getList(pageNumber, false);
    }

    /**
     * Next page to request. The getList parameter of the same name shadows it, so the scroll
     * listener and the filter button change this field, while each response callback sees the page
     * number its own request was made with.
     */
    private int pageNumber = 1;
    /**
     * True when the last response had at least one row; an empty page stops further paging.
     */
    private boolean hasMore = false;
    private boolean assignToMe = false;

    //Loads one page of tasks, optionally only those assigned to the current user
    private void getList(int pageNumber ,boolean AssignToMe) {

        mainFunction.AddOnLineUsers(context);


        RequestQueue queue = Volley.newRequestQueue(context);
        String url ;
        // Both URLs carry user, location, visit flag, page and company; the filtered one adds
        // assignTo set to the current user.
        if(AssignToMe){
            url = ApiUrl.GetTasks(mainFunction.GetCurrntApiUrl(context)) + "userId=" + mainFunction.GetCurrntUser(context)+"&loc="+mainFunction.GetLoc(context) +
                    "&fromVisit=" +FromVisit + "&page=" + pageNumber + "&assignTo=" +mainFunction.GetCurrntUser(context)+"&company=" +mainFunction.GetCurrntCompany(context);

        }else {
            url = ApiUrl.GetTasks(mainFunction.GetCurrntApiUrl(context)) + "userId=" + mainFunction.GetCurrntUser(context)+"&loc="+mainFunction.GetLoc(context) +
                    "&fromVisit=" +FromVisit + "&page=" + pageNumber+"&company=" +mainFunction.GetCurrntCompany(context);

        }


        JsonArrayRequest request = new JsonArrayRequest(Request.Method.GET, url, new Response.Listener<JSONArray>() {
            @Override
            public void onResponse(JSONArray response) {

                // Both callbacks close the dialog and clear the loading state, so the scroll
                // listener can ask again after a success or an error.
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }

                if (isLoading.isLoading()) {
                    isLoading.setLoading(false);

                }

                Log.d(TAG, "onResponse: response = " + response);
                try {
                    // Uses the captured parameter: only a page-1 response replaces the list. For
                    // example, after the filter button the list is cleared, while a page-3
                    // response is appended.
                    if (pageNumber == 1) recyclerViewModelList.clear();
                    // Example: page 4 returns [] → hasMore becomes false, nothing is added, and
                    // the adapter is still notified.
                    if (response.length() < 1) {
                        hasMore = false;
                    } else {
                        hasMore = true;
                        newLayout.setVisibility(View.GONE);


                        for (int i = 0; i < response.length(); i++) {

                            JSONObject tasksObject = response.getJSONObject(i);

                            Tasks tasks = null;


                            String pln_dscr_ar, pln_id, pln_dscr_en, pln_src, pln_dt, to_dt,
                                    pln_stat, rmrk, accnm, sumnm;

                            // getString throws JSONException when a key is missing; the catch
                            // below then drops the rest of this page and keeps the rows already
                            // added.
                            pln_dscr_ar = tasksObject.getString("pln_dscr_ar");
                            pln_id = tasksObject.getString("pln_id");
                            pln_dscr_en = tasksObject.getString("pln_dscr_en");
                            pln_src= tasksObject.getString("pln_src");
                            pln_dt = tasksObject.getString("pln_dt");
                            to_dt= tasksObject.getString("to_dt");
                            pln_stat = tasksObject.getString("pln_stat");
                            rmrk = tasksObject.getString("rmrk");
                            accnm= tasksObject.getString("accnm");
                            sumnm= tasksObject.getString("sumnm");

                            tasks = new Tasks(pln_dscr_ar,pln_id,pln_dscr_en,pln_src,pln_dt,to_dt,
                                    pln_stat, rmrk, accnm, sumnm);


                            recyclerViewModelList.add(tasks);
                        }
                    }

                    // setUpRecyclerView clears firstTime, so the adapter and scroll listeners are
                    // attached once and later responses only notify the adapter.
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
        // 500000 ms (500 s) timeout with zero retries, so the request is sent once and the error
        // callback can take that long to run.
        request.setRetryPolicy(new DefaultRetryPolicy(500000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        queue.add(request);
    }

    private boolean firstTime = true;


    /**
     * Called from the first successful response. It attaches a linear layout, an AdpterTasks over
     * the shared list, and two scroll listeners: one enables pull-to-refresh only at the top, the
     * other loads the next page at the bottom.
     */
    private void setUpRecyclerView() {


        recyclerView.setHasFixedSize(true);

        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(context);
        recyclerView.setLayoutManager(mLayoutManager);


        AdpterTasks adapter;

        // Visit mode uses task_template and the other mode uses visit_template; the flag itself is
        // also passed to the adapter.
        if(FromVisit){
            adapter = new AdpterTasks(context, R.layout.task_template, recyclerViewModelList,FromVisit);

        }else {
            adapter = new AdpterTasks(context, R.layout.visit_template, recyclerViewModelList,FromVisit);

        }


        recyclerView.setAdapter(adapter);


        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                try {


                    // findFirstCompletelyVisibleItemPosition returns -1 when no item is fully
                    // visible. So refresh is disabled only when an item past the first is the top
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

                // canScrollVertically(1) is false once the list is at its bottom. onScrolled can
                // fire many times there, so the isLoading check keeps it to one request.
                if (!recyclerView.canScrollVertically(1) && !isLoading.isLoading()) {
                    Log.d(TAG, "onScrollStateChanged: last");
                    if (hasMore) {


                        isLoading.setLoading(true);


                        // Example: after page 2 has loaded, reaching the bottom requests page 3
                        // with the current assignToMe filter.
                        pageNumber = pageNumber + 1;


                            getList(pageNumber,assignToMe);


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
     * Scales by the system display density and truncates. For example, density 2.75 and 100 dp
     * give 275 px, and density 1.5 and 1 dp give 1 px.
     */
    public static int dpToPx(int dp) {
        return (int) (dp * Resources.getSystem().getDisplayMetrics().density);
    }
}
