/*
 * A RecyclerView adapter showing the photos of a visit. Each photo URL is built from the current
 * API base URL and the photo's file path, then loaded with Glide using a placeholder and an error
 * image. The enlarge button opens PhotoViewer with that URL. The delete button calls DeletePhoto,
 * which sends a Volley GET to the delete endpoint with the serial number, plan id and company, and
 * shows a progress dialog while it waits. A "result" of "true" in the reply removes the row; any
 * other result shows the server's "message" in an error dialog.
 */
package com.valrofen.az.Adpater;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.valrofen.az.ApiUrl;
import com.valrofen.az.Items.Photos;
import com.valrofen.az.MainFunction;
import com.valrofen.az.PhotoViewer;
import com.valrofen.az.R;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonArrayRequest;
import com.android.volley.toolbox.Volley;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public  class AdpterPhotoOfVisit  extends RecyclerView.Adapter<AdpterPhotoOfVisit.ViewHolder> {

    int layoutResourceId;
    Context context;
    SharedPreferences userDetails;
    ArrayList<Photos> data = new ArrayList<Photos>();
    MainFunction mainFunction ;
    private static final String TAG = "RecyclerViewAdapter";
    int index = 0;
    List<Map<String, String>> data2 = null;
    public AdpterPhotoOfVisit(Context context, int layoutResourceId, ArrayList<Photos> data) {

        this.mainFunction = new MainFunction();
        this.layoutResourceId = layoutResourceId;
        this.context = context;
        this.data = data;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int type) {
        // The inflater comes from the parent's context, while Glide and the click handlers use the
        // context passed to the constructor.
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.photo_template, viewGroup, false);
        ViewHolder holder = new ViewHolder(view);
        return holder;
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        ImageView image;
        TextView Delete,Increaze;

        public ViewHolder(View itemView) {
            super(itemView);

            image = itemView.findViewById(R.id.image);
            Increaze = (TextView) itemView.findViewById(R.id.Increaze);
            Delete = (TextView) itemView.findViewById(R.id.Delete);
        }
    }


    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        Log.d(TAG, "onBindViewHolder: called.");
        final Photos photos = data.get(position);
        // String.replace swaps every "/az" in the base URL for "/img/", and the file path is
        // appended after it. A base ending in "/az" therefore becomes one ending in "/img/"
        // followed by the photo's file path.
        final String photoUrl = mainFunction.GetCurrntApiUrl(context).replace("/az","/img/")+photos.get_FilePath();
        // The image is centre-cropped, shows image_loading while the load runs, and shows
        // notfoundicon if the load fails.
        RequestOptions options = new RequestOptions()
                .centerCrop()
                .placeholder(R.drawable.image_loading)
                .error(R.drawable.notfoundicon);
        // thumbnail(0.5f) first shows the image at half its size, and DiskCacheStrategy.ALL caches
        // both the original and the resized data on disk.
        Glide.with(context)
                .load(photoUrl)
                .thumbnail(0.5f)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .apply(options)
                .into(holder.image);
        holder.Delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The item is looked up again at the position captured when the row was bound, not
                // at the time of the tap.
                Photos photos = data.get(position);
                DeletePhoto(photos.get_plnId(),photos.get_Sno(),position);
            }
        });
        holder.Increaze.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent(context, PhotoViewer.class);
                // The full URL built above is passed as the "photo" extra, so the viewer can load
                // the same image.
                i.putExtra("photo", photoUrl);
                context.startActivity(i);
            }
        });

    }

    @Override
    public int getItemCount() {
        return data.size();
    }


    /**
     * The position given here is the row removed from data if the server reports success.
     */
    public void DeletePhoto(final String plnId, final String Sno, final int position) {
        // The dialog is indeterminate and cannot be cancelled by the user; the response and error
        // callbacks below dismiss it.
        final ProgressDialog dialog = ProgressDialog.show(context, "حذف الصورة",
                "جارى حذف الصورة", true);
        // A new request queue is created on each call.
        final RequestQueue queue = Volley.newRequestQueue(context);
        // The query parameters are appended in the order sno, plnId, company, directly after the
        // string returned by ApiUrl.DeleteVisitPhoto.
        String url = ApiUrl.DeleteVisitPhoto(mainFunction.GetCurrntApiUrl(context))
                + "sno=" + Sno
                + "&plnId=" + plnId
                + "&company=" + mainFunction.GetCurrntCompany(context);
        JsonArrayRequest req = new JsonArrayRequest(Request.Method.GET, url,
                new Response.Listener<JSONArray>() {
                    @Override
                    public void onResponse(JSONArray response) {
                        Log.d("Response", (response.toString()));
                        // Each object in the reply array is handled separately, so a reply with
                        // two objects can show two toasts or dialogs.
                        for (int i = 0; i < response.length(); i++) {
                            try {
                                JSONObject object = response.getJSONObject(i);
                                // result is compared as the text "true". A missing "result" key
                                // throws JSONException, which dismisses the dialog and only logs
                                // the error.
                                if (object.getString("result").equals("true")) {
                                    Toast.makeText(context, "تم الحذف بنجاح", Toast.LENGTH_SHORT).show();
                                    dialog.dismiss();
                                    // The row is removed at the captured position before the
                                    // adapter is notified.
                                    data.remove(position);
                                    notifyItemRemoved(position);
                                    notifyDataSetChanged();
                                } else {
                                    SweetAlertDialog sDialog = new SweetAlertDialog(context, SweetAlertDialog.ERROR_TYPE);
                                    sDialog.getProgressHelper().setBarColor(Color.parseColor("#F44336"));
                                    sDialog.setTitleText(object.getString("message"));
                                    sDialog.setCancelable(true);
                                    sDialog.setConfirmText(context.getString(R.string.ok));
                                    sDialog.show();
                                    dialog.dismiss();
                                    // The confirm button is fetched after show(), then recoloured
                                    // with Overcolor.
                                    Button btn = sDialog.getButton(SweetAlertDialog.BUTTON_CONFIRM);
                                    btn.setBackgroundColor(context.getResources().getColor(R.color.Overcolor));
                                }
                            } catch (JSONException c) {
                                dialog.dismiss();
                                c.printStackTrace();
                            }
                        }

                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                dialog.dismiss();
                Log.d("Error.Response", error.toString());
            }
        });
        // DefaultRetryPolicy takes (timeout in milliseconds, retry count, backoff multiplier), so
        // the request waits up to 500 seconds and is never retried.
        req.setRetryPolicy(new DefaultRetryPolicy(500000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // Adding the request starts it asynchronously. Volley delivers the callbacks on the main
        // thread, which is why they can change dialogs and the adapter.
        queue.add(req);
    }

}
