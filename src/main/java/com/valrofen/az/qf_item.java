/*
 * Collects filter choices for an item query and passes them on to ViewItems. onCreate loads a
 * font, fixes the spinner layouts, fills the status spinner from a string array and the supplier
 * spinner from the server, and wires the Query and SelectITEMS controls. Each spinner listener
 * stores the text before the first "-" of the chosen entry in a public static field, and
 * SelectITEMS stores the dialog's result in ITMES; these statics are the hand-off to ViewItems.
 * FillAnyCombo is the shared loader: it downloads a JSON array, turns each object into
 * "code-name", prepends the prompt for that spinner and sets a font-styled adapter.
 */
package com.valrofen.az;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.NetworkError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonArrayRequest;
import com.android.volley.toolbox.Volley;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class qf_item extends AppCompatActivity {
    private MainFunction mainFunction;
    LinearLayout layoutSpinnerSUPPLIER , layoutSpinnerSTAT,layoutSpinnerBRANSH
            ,layoutSpinnerPATCH,layoutSpinnerCATG_NO ;
    Spinner SpinnerSUPPLIER,SpinnerSTAT,SpinnerBRANSH,SpinnerPATCH,SpinnerCATG_NO;
    /**
     * Static so ViewItems can read them; as static fields they keep the last stored selection for
     * as long as the process lives.
     */
    public  static   String SPN_ITMES_SUPPLIER ="",
            SPN_ITMES_STAT=""  , SPN_ITMES_BRANSH ="",SPN_ITMES_PATCH ="" ,SPN_ITMES_CATG_NO ="";
    Button SelectITEMS;
    private OpenSelctItemDg openSelctItemDg ;
    /**
     * Holds the value openSelctItemDg.adddialog returns at the moment SelectITEMS is tapped; empty
     * until then.
     */
    public  static   String ITMES ="";
    /**
     * One font shared by every spinner adapter and the item dialog.
     */
    Typeface tf ;

    /**
     * Backing lists for the server-filled spinners; FillAnyCombo appends into them and never
     * clears them.
     */
    ArrayList<String> ITMES_SUPPLIER = new ArrayList<String>();
    ArrayList<String> ITMES_STAT = new ArrayList<String>();
    ArrayList<String> ITMES_BRANSH = new ArrayList<String>();
    ArrayList<String> ITMES_PATCH = new ArrayList<String>();
    ArrayList<String> ITMES_CATG_NO = new ArrayList<String>();


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.qfitem);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        // Must be loaded before FillSTAT and FillSUPPLIER run, because their adapters capture tf.
        tf = Typeface.createFromAsset(getAssets(),"fonts/cairounbold.ttf");
        openSelctItemDg= new OpenSelctItemDg();
        TextView Query = findViewById(R.id.Query);

        Query.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // ViewItems reads the SPN_ITMES_ choices and OpenSelctItemDg.SelectedItemss.
                Intent intent = new Intent(qf_item.this, ViewItems.class);
                intent.putExtra("FromQuery", true);
                startActivity(intent);
            }
        });



        layoutSpinnerSUPPLIER= findViewById(R.id.layoutSpinnerSUPPLIER);
        layoutSpinnerSTAT= findViewById(R.id.layoutSpinnerSTAT);
        layoutSpinnerBRANSH= findViewById(R.id.layoutSpinnerBRANSH);
        layoutSpinnerPATCH= findViewById(R.id.layoutSpinnerPATCH);
        layoutSpinnerCATG_NO= findViewById(R.id.layoutSpinnerCATG_NO);
        mainFunction = new MainFunction();
        mainFunction.FixLayout(this, layoutSpinnerSUPPLIER);
        mainFunction.FixLayout(this, layoutSpinnerSTAT);
        mainFunction.FixLayout(this, layoutSpinnerBRANSH);
        mainFunction.FixLayout(this, layoutSpinnerPATCH);
        mainFunction.FixLayout(this, layoutSpinnerCATG_NO);



        SelectITEMS = (Button)findViewById(R.id.SelectITEMS);
        SelectITEMS.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                  ITMES = openSelctItemDg.adddialog(qf_item.this , tf );
            }
        });


        mainFunction = new MainFunction();
        SpinnerSUPPLIER = (Spinner)findViewById(R.id.SpinnerSUPPLIER);
        SpinnerSTAT = (Spinner)findViewById(R.id.SpinnerSTAT);
        SpinnerBRANSH = (Spinner)findViewById(R.id.SpinnerBRANSH);
        SpinnerPATCH = (Spinner)findViewById(R.id.SpinnerPATCH);
        SpinnerCATG_NO = (Spinner)findViewById(R.id.SpinnerCATG_NO);


        // Only the status and supplier spinners are filled here.
        FillSTAT();
        FillSUPPLIER();


    }



    public   void FillSUPPLIER(){
       // The supplier list is requested per company; e.g. company "1" gives base + "company=1".
       String url = ApiUrl.GetSupplier(mainFunction.GetCurrntApiUrl(this)) +"company="+ mainFunction.GetCurrntCompany(this);

        // tr_Code becomes the part before the "-" and tr_Dscr_AR the shown name.
        FillAnyCombo(this, url, SpinnerSUPPLIER, ITMES_SUPPLIER,"tr_Code","tr_Dscr_AR",tf);
        // Selecting the prompt entry at index 0, which contains no "-", stores the whole prompt
        // text in SPN_ITMES_SUPPLIER.
        SpinnerSUPPLIER.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                SPN_ITMES_SUPPLIER = SpinnerSUPPLIER.getSelectedItem().toString();
                // Only the text before the first "-" is kept: "105-Name" gives "105", and a code
                // that itself holds a "-" is cut short, e.g. "A-1-Name" gives "A".
                SPN_ITMES_SUPPLIER = SPN_ITMES_SUPPLIER.split("-")[0];

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

    }

    public   void FillPatchs(){



        // No company parameter is added here; the code comes from seq and the name from Dscr_AR.
        FillAnyCombo(this, ApiUrl.GetPatchs(mainFunction.GetCurrntApiUrl(this)), SpinnerPATCH, ITMES_PATCH,"seq","Dscr_AR",tf);

        SpinnerPATCH.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                SPN_ITMES_PATCH = SpinnerPATCH.getSelectedItem().toString();
                SPN_ITMES_PATCH = SPN_ITMES_PATCH.split("-")[0];


            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

    }

    public   void FillBRANSH(){


        // Branch entries are built from loc and loC_NM_AR.
        FillAnyCombo(this, ApiUrl.GetAZLOCS(mainFunction.GetCurrntApiUrl(this)), SpinnerBRANSH, ITMES_BRANSH,"loc","loC_NM_AR",tf);

        SpinnerBRANSH.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                SPN_ITMES_BRANSH = SpinnerBRANSH.getSelectedItem().toString();
                SPN_ITMES_BRANSH = SPN_ITMES_BRANSH.split("-")[0];


            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

    }


    public   void FillSTAT(){
        // Filled locally from the item_St string array, so there is no request and no prompt
        // entry; index 0 is the first array value.
        List<String> items = Arrays.asList(getResources().getStringArray(R.array.item_St));

        ArrayAdapter<String> spn = new ArrayAdapter<String >(this,
                android.R.layout.simple_list_item_1, items) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                TextView v = (TextView) super.getView(position, convertView, parent);
                v.setTypeface(tf);
                v.setTextSize(12);
                return v;
            }

            @Override
            public View getDropDownView(int position, View convertView, ViewGroup parent) {
                // Calls getView rather than super.getDropDownView, so the drop-down rows use the
                // same simple_list_item_1 view with the same font and size.
                TextView v = (TextView) super.getView(position, convertView, parent);
                v.setTypeface(tf);
                v.setTextSize(12);
                return v;
            }

        };

        SpinnerSTAT.setAdapter(spn);

        SpinnerSTAT.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                SPN_ITMES_STAT = SpinnerSTAT.getSelectedItem().toString();
                // An entry without "-" is stored whole.
                SPN_ITMES_STAT = SPN_ITMES_STAT.split("-")[0];
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

    }





        // fill  combo
    private void FillAnyCombo(final Context context, String url,
                               final Spinner spinner  , final ArrayList<String> Itmes ,
                               final String Field1 ,  final String  Field2 , final Typeface tf) {

        // Asynchronous: it returns after queueing, and the spinner has no adapter until the
        // response arrives. Each call creates its own request queue.
        RequestQueue requestQueue = Volley.newRequestQueue(context);
         JsonArrayRequest jsArrayRequest = new JsonArrayRequest
                (Request.Method.GET, url, new Response.Listener<JSONArray>() {
                    @Override
                    public void onResponse(JSONArray response) {

                        Log.d("Response", response.toString());

                        // Appends to the caller's list without clearing it, so calling the same
                        // filler twice shows every entry twice and two prompts.
                        for(int i = 0 ; i < response.length() ; i++){
                            try {
                                JSONObject jsonObject =response.getJSONObject(i);
                                // getString throws for a missing field, which drops only that
                                // object.
                                Itmes.add(jsonObject.getString(Field1) + "-" +
                                        jsonObject.getString(Field2));
                            }catch (JSONException e) {
                                e.printStackTrace();
                            }

                        }

                       // Spinners are told apart by reference, so only these five fields get a
                       // prompt at index 0; any other spinner gets none.
                       if(spinner == SpinnerSUPPLIER){ Itmes.add(0, "إختر مورد ..");}
                       if(spinner == SpinnerSTAT){Itmes.add(0, "إختر الحالة ..");}
                       if(spinner == SpinnerBRANSH){ Itmes.add(0, "إختر الفرع ..");}
                       if(spinner == SpinnerPATCH){  Itmes.add(0, "إختر الباتش ..");}
                       if(spinner == SpinnerCATG_NO){ Itmes.add(0, "إختر الفئة ..");}

                        ArrayAdapter<String> spn = new ArrayAdapter<String >(context,
                                android.R.layout.simple_list_item_1, Itmes) {
                            @Override
                            public View getView(int position, View convertView, ViewGroup parent) {
                                TextView v = (TextView) super.getView(position, convertView, parent);
                                v.setTypeface(tf);
                                v.setTextSize(12);
                                return v;
                            }

                            @Override
                            public View getDropDownView(int position, View convertView, ViewGroup parent) {
                                TextView v = (TextView) super.getView(position, convertView, parent);
                                 v.setTypeface(tf);
                                v.setTextSize(12);
                                return v;
                            }

                        };

                        // Each response attaches a new adapter over the same list.
                        spinner.setAdapter(spn);

                        // Starts on the prompt, or on the first server entry if the spinner
                        // matched none of the five fields.
                        spinner.setSelection(0);



                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {

                        // A NetworkError gets one message and any other failure another; in both
                        // cases the spinner stays without an adapter.
                        if(error instanceof NetworkError ){
                            Toast.makeText(qf_item.this, "تأكد من إتصالك بالإنترنت",Toast.LENGTH_SHORT).show();
                        }else{
                            Toast.makeText(qf_item.this, "خطأ ما ",Toast.LENGTH_SHORT).show();

                        }
                        Log.d("Error.Response", error.toString());
                    }
                });
        requestQueue.add(jsArrayRequest);
    }






}
