/*
 * Manages the photos of the visit named by the plnId extra. GetPhotos fetches the list and
 * replaces the contents of photos, which the RecyclerView adapter shows. A gallery pick or a
 * camera shot comes back in onActivityResult, where it is turned into a bitmap and then into a
 * Base64 JPEG. AddPhoto posts that JPEG with the remark, and after a successful upload it calls
 * GetPhotos again to refresh the list.
 */
package com.valrofen.az;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.valrofen.az.Adpater.AdpterPhotoOfVisit;
import com.valrofen.az.Items.Photos;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonArrayRequest;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The photos of one visit (extra "plnId"): lists them through GetVisitPhoto and adds one from the
 * gallery or the camera through AddVistPhotos.
 */
public class VisitPhotoView extends Activity {
    /**
     * These codes serve both as activity result codes and as the camera permission request code.
     * onActivityResult uses them to decide how to read the returned intent.
     */
    static final int GALLERY = 1, CAMERA = 2;
    String PlnId;
    MainFunction mainFunction;
    RecyclerView recyclerView;
    EditText Remark;
    ArrayList<Photos> photos = new ArrayList<>();
    ProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mainFunction = new MainFunction();
        mainFunction.FixedLanguage(this);
        setContentView(R.layout.visit_photo_view);
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            // Without extras, PlnId stays null, and that null is what goes into the request URL
            // and the post.
            PlnId = extras.getString("plnId");
        }
        Remark = (EditText) findViewById(R.id.Remark);
        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        // The adapter is built over the photos list object, which GetPhotos clears and refills in
        // place.
        recyclerView.setAdapter(new AdpterPhotoOfVisit(this, R.layout.photo_template, photos));

        ((TextView) findViewById(R.id.gallery)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                intent.setType("image/*");
                startActivityForResult(intent, GALLERY);
            }
        });
        ((TextView) findViewById(R.id.camera)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The manifest asks for CAMERA, so the capture intent needs it granted.
                if (ContextCompat.checkSelfPermission(VisitPhotoView.this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(VisitPhotoView.this, new String[]{Manifest.permission.CAMERA}, CAMERA);
                    // This tap ends after asking for the permission. Capture only starts on a
                    // later tap made once the permission is granted.
                    return;
                }
                // No output file is passed, so the result carries only a small bitmap in the
                // "data" extra, which onActivityResult reads.
                startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), CAMERA);
            }
        });
        GetPhotos();
    }

    private void GetPhotos() {
        // Unlike the other requests, this URL is not space-escaped.
        String url = ApiUrl.GetVisitPhoto(mainFunction.GetCurrntApiUrl(this)) + "plnId=" + PlnId
                + "&company=" + mainFunction.GetCurrntCompany(this);
        JsonArrayRequest request = new JsonArrayRequest(Request.Method.GET, url, new Response.Listener<JSONArray>() {
            @Override
            public void onResponse(JSONArray response) {
                // The list is cleared first, so a reload after an upload replaces the rows instead
                // of adding them twice.
                photos.clear();
                try {
                    // The loop runs inside a single try, so a bad entry stops the parse. Entries
                    // read before it are kept.
                    for (int i = 0; i < response.length(); i++) {
                        JSONObject o = response.getJSONObject(i);
                        photos.add(new Photos(o.getString("plnId"), o.getString("sno"), o.getString("filePath"),
                                o.getString("date"), o.getString("rmrk")));
                    }
                } catch (JSONException e) {
                    Log.e("VisitPhotoView", "onResponse: json error", e);
                }
                recyclerView.getAdapter().notifyDataSetChanged();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.d("Error.Response", error.toString());
            }
        });
        request.setRetryPolicy(new DefaultRetryPolicy(500000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        Volley.newRequestQueue(this).add(request);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick or a missing result intent is ignored, and nothing is uploaded.
        if (resultCode != RESULT_OK || data == null) return;
        Bitmap bitmap = null;
        try {
            if (requestCode == GALLERY && data.getData() != null) {
                bitmap = BitmapFactory.decodeStream(getContentResolver().openInputStream(data.getData()));
            } else if (requestCode == CAMERA && data.getExtras() != null) {
                bitmap = (Bitmap) data.getExtras().get("data");
            }
        } catch (Exception e) {
            Log.e("VisitPhotoView", "image", e);
        }
        if (bitmap != null) {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            // The image is compressed as a JPEG at quality 90. NO_WRAP then yields Base64 text on
            // a single line, with no line breaks inside the form value.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, bytes);
            AddPhoto(Base64.encodeToString(bytes.toByteArray(), Base64.NO_WRAP));
        }
    }

    private void AddPhoto(final String image) {
        // The progress dialog is indeterminate and is dismissed by both the success and the error
        // callback.
        progressDialog = ProgressDialog.show(this, getString(R.string.tasks_visit_photos), getString(R.string.tasks_uploading), true);
        StringRequest request = new StringRequest(Request.Method.POST, ApiUrl.AddVistPhotos(mainFunction.GetCurrntApiUrl(this)),
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.d("Response", response);
                        progressDialog.dismiss();
                        // After a successful upload, the list is fetched again to show the new
                        // photo.
                        GetPhotos();
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.d("Error.Response", error.toString());
                progressDialog.dismiss();
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("plnId", PlnId);
                params.put("rmrk", Remark.getText().toString());
                params.put("company", mainFunction.GetCurrntCompany(VisitPhotoView.this));
                params.put("image", image);
                return params;
            }
        };
        // The timeout is 500000 ms and there are 0 retries, so a large image is sent only once.
        request.setRetryPolicy(new DefaultRetryPolicy(500000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        Volley.newRequestQueue(this).add(request);
    }
}
