/*
 * Builds the app's home screen: a drawer whose header holds user details and link buttons, a grid
 * of buttons that open the other screens, and an options menu. Per-feature flags read through
 * mainFunction hide buttons and drawer items, and a security level above 100 shows two extra
 * buttons. Many buttons first require GPS to be on, and many then check for a stored location,
 * sending the user to ChangeBranch with a numeric InvoiceType extra when none is stored. A Handler
 * repeats a location request every minute. Each non-zero fix goes to mainFunction and the listener
 * is then removed, so the next poll registers it again until onDestroy stops both.
 */
package com.valrofen.az;

import static android.Manifest.permission.ACCESS_COARSE_LOCATION;
import static android.Manifest.permission.ACCESS_FINE_LOCATION;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Typeface;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.Spannable;
import android.text.SpannableString;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.SubMenu;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.material.navigation.NavigationView;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;

/**
 * Serves as its own drawer item listener and its own LocationListener, so requestLocationUpdates
 * and removeUpdates both pass this activity.
 */
public class MainActivity extends AppCompatActivity
        implements
        NavigationView.OnNavigationItemSelectedListener,
          LocationListener
{

    /**
     * Web address of the page opened from the header button; getFacebookPageURL either embeds it
     * in an app link or returns it unchanged.
     */
    public static String FACEBOOK_URL = "https://www.facebook.com/examplepage/";
    /**
     * Used only for the app link that getFacebookPageURL builds for lower installed version codes.
     */
    public static String FACEBOOK_PAGE_ID = "0000000";

    // Delays in ms
    private static final int HANDLER_DELAY = 60000;  // 1 min
    private static final int START_HANDLER_DELAY = 0; // 0 sec
    // Minimum time and distance interval between updates
    private static final int GPS_DISTANCE = 1000;    //1000 m
    /**
     * Passed to requestLocationUpdates as minTime, with GPS_DISTANCE as minDistance.
     * onLocationChanged removes the listener after the first fix, so these bounds only apply while
     * a registration is still waiting.
     */
    private static final int GPS_TIME_INTERVAL = 60000; // 1 min

 // Location permissions to ask the user for
  static final int PERMISSION_ALL = 1;
  /**
   * Both permissions are requested together under PERMISSION_ALL. onRequestPermissionsResult does
   * not check the request code and reads only grantResults[0], which is the fine-location result
   * because it comes first here.
   */
  static final String[] PERMISSIONS = {
                   ACCESS_FINE_LOCATION,
                   ACCESS_COARSE_LOCATION
          };
         Button LocationButton    ;
         /**
          * A single helper instance; every feature flag, the stored location, the security level
          * and the device and online-user calls in this activity go through it.
          */
         MainFunction mainFunction = new MainFunction();
     /**
      * Holds the most recent warning dialog; each of the four places that build one overwrites
      * this field.
      */
     SweetAlertDialog  pDialog;
         private ImageView imageCompany ;
         private ImageView imageValrofen ;
         private ImageView imageUser ;
         /**
          * Font loaded from assets in onCreate; it must be set before the buttons are styled and
          * before onCreateOptionsMenu applies it to titles.
          */
         Typeface tf;
         Button Items;
         Button Buy;
         Button Task;
         Button Receipt;
         Button NotificationBtn;
         Button changeBranch;
         Button visits;
         Button addNewVisit;
         Button print;
         Button AztrhView;
         Button ReceiptView;
         Button AboutUs;
         Button Phone,Website;
         Button qfitems;
         Button Users;
         Button Aboutapp;
         Button Invoice;
         Button AllBuy;
         Button Returned;
         Button schedule;
         TextView EmpName;
         TextView verision;
         /**
          * Header view of the drawer. The profile text, the three link buttons and the three
          * images are looked up inside it, not in the activity layout.
          */
         private View navHeader;
         TextView EmpNo;
         Button logout;
         Button AllReturned;
         Button FaceBook;
    private String urlCompany="https://cdn.example/uploads/company-logo.jpg";
    private String UserPhoto= "";
    private String ValrofenPhoto= "";
   LocationManager locationManager;
    /**
     * Coordinates of the last fix from onLocationChanged; both stay 0 until the first one arrives.
     */
    double Longitude=0 ;
    double Latitude=0;
    /**
     * Created on the main thread along with the activity, so its runnables, and therefore
     * requestLocation, run on the main thread.
     */
    private final Handler handler = new Handler();
             /**
              * Order matters here. The permission request and the location poll start first, views
              * are bound next, and ShowIcons runs last because it dereferences button fields that
              * are only set further down. The refresh gesture and the GPS dialogs recreate this
              * screen by calling finish and then startActivity(getIntent()).
              */
             @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_main);

    //********************* GPS Calling for user permission ***********************************************
                 if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                         // Runtime requests exist only from API 23. On older versions the manifest
                         // permissions are granted at install, so the poll can register right
                         // away.
                         requestPermissions(PERMISSIONS, PERMISSION_ALL);
                     }

        // Set before the poll is posted. CheckGPS, onDestroy and onRequestPermissionsResult use
        // this field without a null check, while requestLocation fetches it again if it is null.
        locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
             // START_HANDLER_DELAY is 0, so the first request runs right away. The runnable then
             // re-posts itself, so requestLocation runs once per HANDLER_DELAY (60000 ms) until
             // onDestroy removes it.
             // Request the location now and then once every HANDLER_DELAY
             handler.postDelayed(new Runnable() {
                   @Override
                   public void run() {
                         requestLocation();
                         handler.postDelayed(this, HANDLER_DELAY);
                       }
                 }, START_HANDLER_DELAY);
    //*************************************************
                 mainFunction.FixedLanguage( this );
        // The toolbar becomes the action bar, so onCreateOptionsMenu inflates R.menu.main into it.
        Toolbar toolbar = findViewById( R.id.toolbar );
        setSupportActionBar( toolbar );

        // createFromAsset throws here if the asset is missing; tf is then used for the buttons,
        // the header text and the menu titles.
        tf = Typeface.createFromAsset( getAssets(), "fonts/cairounbold.ttf" );
 //-------------- Notification Firebase FB
        FirebaseInstanceId.getInstance().getInstanceId()
                .addOnCompleteListener( new OnCompleteListener<InstanceIdResult>() {
                    @Override
                    public void onComplete(@NonNull Task<InstanceIdResult> task) {
                        // The token is fetched asynchronously and only logged. A failed task logs
                        // its exception and nothing else happens.
                        if (!task.isSuccessful()) {
                            Log.w( "getInstanceId failed", task.getException() );
                            return;
                        }

                        // Log the Instance ID token
                        Log.i( "onComplete:+token ", task.getResult().getToken() );

                    }

                } );
  //- ***************************************************

        final DrawerLayout drawer = findViewById( R.id.drawer_layout );

        // The toggle links the toolbar's home icon to the drawer; syncState makes the icon match
        // whether the drawer is currently open.
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close );
        drawer.addDrawerListener( toggle );
        toggle.syncState();

        NavigationView navigationView = findViewById( R.id.nav_view );
        Menu menu = navigationView.getMenu();

        // Taps on drawer items go to onNavigationItemSelected on this activity.
        navigationView.setNavigationItemSelectedListener( this );

// _______________ Hide the menu items the user may not see _________________________________________

        for (int i = 0; i < menu.size(); i++) {
            // Only top-level items are checked. Each of the five ids is hidden when its
            // GetShowIcon flag is false and otherwise left as inflated. Several keys are shared
            // with ShowIcons, so ShowInvoiceView, for example, hides both nav_ViewInvoice and the
            // AztrhView button.
            MenuItem mitem = menu.getItem(i);

            if (mitem.getItemId()==R.id.nav_ViewInvoice){

                   if (!mainFunction.GetShowIcon( MainActivity.this,"ShowInvoiceView"))
                     {  mitem.setVisible(false);  }
                }

              if (mitem.getItemId()==R.id.nav_notification){

                   if (!mainFunction.GetShowIcon( MainActivity.this,"ShowNotification"))
                     {  mitem.setVisible(false);  }
                }

               if (mitem.getItemId()==R.id.nav_qfitems){

                   if (!mainFunction.GetShowIcon( MainActivity.this,"ShowItemsQuery"))
                     {  mitem.setVisible(false);  }
                }

               if (mitem.getItemId()==R.id.nav_items){

                   if (!mainFunction.GetShowIcon( MainActivity.this,"ShowItems"))
                     {  mitem.setVisible(false);  }
                }

               if (mitem.getItemId()==R.id.nav_Invoice){

                   if (!mainFunction.GetShowIcon( MainActivity.this,"ShowInvoice"))
                     {  mitem.setVisible(false);  }
                }


        }
//***************************** Swip to Refresh & Reloading the page *****************************************************************************
      final SwipeRefreshLayout swipeRefreshLayout = findViewById(R.id.swiperefresh);
        // Pulling down recreates the activity. That reruns onCreate, which rereads every flag and
        // stored value and asks for the permissions again.
        swipeRefreshLayout.setOnRefreshListener( new SwipeRefreshLayout.OnRefreshListener() {
                   @Override
                   public void onRefresh() {
                          Log.i("Fav ", "onRefresh called from SwipeRefreshLayout");
                                  finish();
                         startActivity(getIntent());
                        // Clears the spinner on the layout of the instance that is finishing.
                        swipeRefreshLayout.setRefreshing(false);
                   }
    });
  // *********************** Checking the device state ************************************************************************************************
        mainFunction.CheckCurrentDeviseState( MainActivity.this );
        // The device and online-user checks run on every creation, so they also run after each
        // refresh or GPS-dialog restart.
        mainFunction.CheckCurrentDeviseIsAllowed( MainActivity.this );
   //  *********************Check Online and offline users  *******************************************************************************************************************
     mainFunction.AddOnLineUsers( MainActivity.this );

     // **************************User information  ******************************************************************************************************************************************************************
        navHeader =   navigationView.getHeaderView( 0 );

        EmpNo=(TextView)navHeader.findViewById( R.id.EmpNo );
        EmpNo.setTypeface( tf );

        EmpName=(TextView)navHeader.findViewById( R.id.EmpName );
        EmpName.setTypeface( tf );
        // One preferences file feeds the header: UserId, UserNM, WebsiteUrl and CallNumber are all
        // read from userLogin, each with a fallback when the key is missing.
        final SharedPreferences sharedPref = getApplicationContext().getSharedPreferences( "userLogin", Context.MODE_PRIVATE );

        // *****  Show the application version   ***********************************************************************

        verision =(TextView)findViewById( R.id.verision );
        try {
            // Reads the versionName of this package and shows it after the Vcode label. If the
            // lookup throws, the stack trace is printed and the layout's own text stays.
            PackageInfo pInfo = getPackageManager().getPackageInfo( getPackageName(), 0 );
             String version = pInfo.versionName;
            verision.setText( getString( R.string.Vcode )+"  "+version);


        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

  //*******Onclick to FaceBook page Application ************************
     FaceBook=(Button)navHeader.findViewById( R.id.facebook );
        FaceBook.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // getFacebookPageURL picks an app link or the web address, and the ACTION_VIEW
                // intent goes to whichever app handles that link.
                Intent browserIntent = new Intent( Intent.ACTION_VIEW, Uri.parse( getFacebookPageURL( MainActivity.this ) ) );
                startActivity( browserIntent );
            }
        } );
  //****************************************************************
        Website=(Button)navHeader.findViewById( R.id.website );
        Website.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the literal text null triggers the search-page fallback. A missing key
                // yields default, which is passed to Uri.parse as is.
                String websiteUrl =   sharedPref.getString( "WebsiteUrl", "default" );
                if (websiteUrl.equals( "null" )) websiteUrl= "https://www.google.com/?hl=ar";

                Uri uri = Uri.parse( websiteUrl );
                Intent intent = new Intent( Intent.ACTION_VIEW, uri );
                startActivity( intent );
            }
        } );
  //****************************************************************
        Phone=(Button)navHeader.findViewById( R.id.Phone );
        Phone.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String callNumber =   sharedPref.getString( "CallNumber", "default" );
                // Follows the same rule as WebsiteUrl: the text null switches to the fixed prefix.
                // ACTION_DIAL only fills in the dialer; it places no call and needs no call
                // permission.
                if (callNumber.equals( "null" )) callNumber= "+20";

                Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:"+callNumber));
                startActivity(intent);

                  }
        } );
 // *****************************************************************************************************************

      EmpNo.setText(sharedPref.getString("UserId","default"));
      // Both header fields show default when the login values are missing.
      EmpName.setText(sharedPref.getString("UserNM","default"));

//**************** images *********************************************************************************

        imageCompany = (ImageView) navHeader.findViewById( R.id.imageCompany );
        // Bound here; the Glide calls at the end of onCreate fill these three views.
        imageValrofen = (ImageView) navHeader.findViewById( R.id.imageValrofen );
        imageUser = (ImageView) navHeader.findViewById( R.id.imageUser );

      //*******************Create Receipt  *****************************************
        Receipt = (Button) findViewById( R.id.Receipt );
        Receipt.setTypeface( tf );
        // Receipt opens without the GPS or stored-location checks that many other buttons run.
        Receipt.setOnClickListener( new View.OnClickListener() {
            public void onClick(View view) {

                // In a class literal the name must be a type, so Receipt.class here is the
                // activity class, not the button field of the same name; the same holds for
                // ReceiptView.class and AztrhView.class below.
                Intent intent = new Intent( MainActivity.this, Receipt.class );
                startActivity( intent );
            }
        } );


        //*******************Add New Visit  *****************************************
        Task = (Button) findViewById( R.id.Task );
        Task.setTypeface( tf );
        Task.setOnClickListener( new View.OnClickListener() {
            public void onClick(View view) {
                // When GPS is off, CheckGPS shows its own dialog, so the click just returns.
                if (!CheckGPS()) return;
                // An empty GetLoc result routes through ChangeBranch first. The InvoiceType extra
                // tells that screen which one to open next.
                if (mainFunction.GetLoc( MainActivity.this ).equals( "" )) {
                    Intent intent = new Intent( MainActivity.this, ChangeBranch.class );
                    intent.putExtra( "InvoiceType", 7 );
                    startActivity( intent );
                } else {
                    // With a stored location the task screen opens directly. The addNewVisit
                    // button and the nav_NewVisit drawer item take the same two routes with the
                    // same extras.
                    Intent intent = new Intent( MainActivity.this, tasks_h.class );
                    intent.putExtra( "FromVisit", true );
                   startActivity( intent );
                }
            }
        } );

 //**************************** Visit Result *************************************************************

        schedule = (Button) findViewById( R.id.schedule );
        schedule.setTypeface( tf );
        schedule.setOnClickListener( new View.OnClickListener() {
            public void onClick(View view) {

                // Opens TaskView with FromVisit false and no location check, unlike the visits
                // button, which sends true and goes through ChangeBranch when no location is
                // stored.
                if (!CheckGPS()) return;
                   Intent intent = new Intent( MainActivity.this,TaskView.class    );
                 intent.putExtra( "FromVisit",false );
                startActivity( intent );

            }
        } );
       //****************  AztrhInvioce **************************************
        Buy = (Button) findViewById( R.id.buy );
        Buy.setTypeface( tf );
          Buy.setOnClickListener( new View.OnClickListener() {
            public void onClick(View view) {

                if (!CheckGPS()) return;
                // Each invoice button pairs a ChangeBranch InvoiceType with a TRDS for its target.
                // Buy uses 1 and AztrhInvioce TRDS 2, Invoice 2 and TRDS 102, Returned 3 and TRDS
                // 5, AllBuy 4 and AztrhView TRDS 2, AztrhView 5 and TRDS 102, AllReturned 6 and
                // TRDS 5.
                if (mainFunction.GetLoc( MainActivity.this ).equals( "" )) {
                    Intent intent = new Intent( MainActivity.this, ChangeBranch.class );
                    intent.putExtra( "InvoiceType", 1 );
                    startActivity( intent );
                } else {
                    Intent intent = new Intent( MainActivity.this, AztrhInvioce.class );
                    intent.putExtra( "TRDS", 2 );
                    startActivity( intent );
                }
            }
        } );

  //****************   Invoice **************************************
        Invoice = (Button) findViewById( R.id.Invoice );
        Invoice.setTypeface( tf );
        Invoice.setOnClickListener( new View.OnClickListener() {
            public void onClick(View view) {

                if (!CheckGPS()) return;
                if (mainFunction.GetLoc( MainActivity.this ).equals( "" )) {
                    Intent intent = new Intent( MainActivity.this, ChangeBranch.class );
                    intent.putExtra( "InvoiceType", 2 );
                    startActivity( intent );
                } else {
                    Intent intent = new Intent( MainActivity.this, AztrhInvioce.class );
                    intent.putExtra( "TRDS", 102 );
                    startActivity( intent );
                }
            }
        } );

 //*******All Buying invoices *****************************************************************

        AllBuy = (Button) findViewById( R.id.Allbuy );
        AllBuy.setTypeface( tf );
        AllBuy.setOnClickListener( new View.OnClickListener() {
            public void onClick(View view) {

                if (!CheckGPS()) return;
                if (mainFunction.GetLoc( MainActivity.this ).equals( "" )) {
                    Intent intent = new Intent( MainActivity.this, ChangeBranch.class );
                    intent.putExtra( "InvoiceType", 4 );
                    startActivity( intent );
                } else {
                    Intent intent = new Intent( MainActivity.this, AztrhView.class );
                    // Uses the same TRDS as Buy, but opens the list screen AztrhView rather than
                    // AztrhInvioce.
                    intent.putExtra( "TRDS", 2 );

                      startActivity( intent );
                }

            }
        } );

        //*******************   Returned InvoiceReturn *****************************************

        Returned = (Button) findViewById( R.id.Returned );
        Returned.setTypeface( tf );
        Returned.setOnClickListener( new View.OnClickListener() {
            public void onClick(View view) {

                if (!CheckGPS()) return;
                if (mainFunction.GetLoc( MainActivity.this ).equals( "" )) {
                    Intent intent = new Intent( MainActivity.this, ChangeBranch.class );
                    intent.putExtra( "InvoiceType", 3 );
                    startActivity( intent );
                } else {
                   Intent intent = new Intent( MainActivity.this, AztrhInvioce.class );
                    intent.putExtra( "TRDS", 5 );
                    startActivity( intent );
                }

            }
        } );


//******************* Notification *****************************************

      NotificationBtn = (Button) findViewById( R.id.Notification );
        NotificationBtn.setTypeface( tf );
        NotificationBtn.setOnClickListener( new View.OnClickListener() {
            public void onClick(View view) {

                Intent intent = new Intent( MainActivity.this, Notification.class );
                startActivity( intent );
            }
        } );

      //******************* Icon Visits Result *****************************************

        visits = (Button) findViewById( R.id.visits );
        visits.setTypeface( tf );
        visits.setOnClickListener( new View.OnClickListener() {
            public void onClick(View view) {
                if (!CheckGPS()) return;

                // This route sends four boolean From extras and no InvoiceType, unlike the invoice
                // buttons.
                if (mainFunction.GetLoc( MainActivity.this ).equals( "" )) {
                    Intent intent = new Intent( MainActivity.this, ChangeBranch.class );
                    intent.putExtra( "FromInvoice", false );
                    intent.putExtra( "FromReturned", false );
                    intent.putExtra( "FromAztrh", false );
                    intent.putExtra( "FromVisit", true );
                    startActivity( intent );
                } else {
                   Intent intent = new Intent( MainActivity.this, TaskView.class );
                    intent.putExtra( "FromVisit", true );
                    startActivity( intent );
                }
            }
        } );

        //******************* Icon Add Visits *****************************************
        addNewVisit = (Button) findViewById( R.id.addNewVisit );
        addNewVisit.setTypeface( tf );
        addNewVisit.setOnClickListener( new View.OnClickListener() {
            public void onClick(View view) {
                if (!CheckGPS()) return;

                if (mainFunction.GetLoc( MainActivity.this ).equals( "" )) {
                    Intent intent = new Intent( MainActivity.this, ChangeBranch.class );
                    intent.putExtra( "InvoiceType", 7 );
                    startActivity( intent );
                } else {
                    Intent intent = new Intent( MainActivity.this, tasks_h.class );
                                        intent.putExtra( "FromVisit", true );
                   startActivity( intent );
                }
            }
        } );

        //******************* Icon changebranch *****************************************
        changeBranch = (Button) findViewById( R.id.changebranch );
        changeBranch.setTypeface( tf );
        changeBranch.setOnClickListener( new View.OnClickListener() {
            public void onClick(View view) {

                if (!CheckGPS()) return;
                    // Opens ChangeBranch with no extras, so unlike the location-gated routes it
                    // carries no InvoiceType.
                    Intent intent = new Intent( MainActivity.this, ChangeBranch.class );
                startActivity( intent );
            }
        } );

        //******************* ReceiptView  *****************************************
        ReceiptView = (Button) findViewById( R.id.ReceiptView );
        ReceiptView.setTypeface( tf );
        ReceiptView.setOnClickListener( new View.OnClickListener() {
            public void onClick(View view) {

                if (!CheckGPS()) return;
                Intent intent = new Intent( MainActivity.this, ReceiptView.class );
                startActivity( intent );
            }
        } );

        //*******************print *****************************************
        print = (Button) findViewById( R.id.Print );
        print.setTypeface( tf );
        print.setVisibility( View.GONE );
        print.setOnClickListener( new View.OnClickListener() {
            public void onClick(View view) {

             }
        } );



        //******************* Icon Location, only for security level above 100   *****************************************

        LocationButton = (Button) findViewById( R.id.LocationButton );
        LocationButton.setOnClickListener( new View.OnClickListener() {
            public void onClick(View view) {
                Intent intent = new Intent( MainActivity.this, UsersMapsActivity.class );
                startActivity( intent );
            }
        } );
        // The test is strictly greater than 100: a level of 100 hides the map button and 101 shows
        // it. The Users button below uses the same test but also requires GPS when clicked.
        if (mainFunction.GetSecLvl( MainActivity.this ) > 100)
            LocationButton.setVisibility( View.VISIBLE );
        else
            LocationButton.setVisibility( View.GONE );



        //******************* Icon Users   *****************************************

        Users = (Button) findViewById( R.id.Users );
        Users.setOnClickListener( new View.OnClickListener() {
            public void onClick(View view) {
                if (!CheckGPS()) return;
                Intent intent = new Intent( MainActivity.this, UsersResult.class );
                startActivity( intent );
            }
        } );
        if (mainFunction.GetSecLvl( MainActivity.this ) > 100)
            Users.setVisibility( View.VISIBLE );
        else
            Users.setVisibility( View.GONE );


 //*******************  Invoice View  *****************************************
        AztrhView = (Button) findViewById( R.id.AztrhView );
        AztrhView.setTypeface( tf );
        AztrhView.setOnClickListener( new View.OnClickListener() {
            public void onClick(View view) {

                if (!CheckGPS()) return;
                if (mainFunction.GetLoc( MainActivity.this ).equals( "" )) {
                    Intent intent = new Intent( MainActivity.this, ChangeBranch.class );
                    intent.putExtra( "InvoiceType", 5 );
                    startActivity( intent );
                } else {
                    Intent intent = new Intent( MainActivity.this, AztrhView.class );
                    intent.putExtra( "TRDS", 102 );
                    startActivity( intent );
                }

            }
        } );
 //*******************  AllReturned  *****************************************
        AllReturned = (Button) findViewById( R.id.AllReturned );
        AllReturned.setTypeface( tf );
        AllReturned.setOnClickListener( new View.OnClickListener() {
            public void onClick(View view) {

                if (!CheckGPS()) return;
                if (mainFunction.GetLoc( MainActivity.this ).equals( "" )) {
                    Intent intent = new Intent( MainActivity.this, ChangeBranch.class );
                    intent.putExtra( "InvoiceType", 6 );
                    startActivity( intent );
                } else {
                    Intent intent = new Intent( MainActivity.this, AztrhView.class );
                    intent.putExtra( "TRDS", 5 );

                    startActivity( intent );
                }

            }
        } );

        //*******************  AboutUs  *****************************************

        AboutUs = (Button) findViewById( R.id.AboutUs );
        AboutUs.setTypeface( tf );
        AboutUs.setOnClickListener( new View.OnClickListener() {
            public void onClick(View view) {
                Intent intent = new Intent( MainActivity.this, About.class );
                startActivity( intent );
            }
        } );

 //*******************  AboutApp  *****************************************

        Aboutapp = (Button) findViewById( R.id.AboutApp );
        Aboutapp.setTypeface( tf );
        Aboutapp.setOnClickListener( new View.OnClickListener() {
            public void onClick(View view) {
                Intent intent = new Intent( MainActivity.this, AboutApp.class );
                startActivity( intent );
            }
        } );


        //******************* Items   *****************************************
     Items = (Button) findViewById( R.id.items );
        Items.setTypeface( tf );
        Items.setOnClickListener( new View.OnClickListener() {
            public void onClick(View view) {

                   Intent intent = new Intent( MainActivity.this, ViewItems.class );
                startActivity( intent );
            }
        } );

        //*******************logout *****************************************

           logout= (Button) findViewById( R.id.logout );
          logout.setTypeface( tf );
         // Removes key Loc from the Loc file and key userLogin from the userLogin file using
         // commit, which writes synchronously, so both removals finish before Login starts.
         // action_LogOut runs the same steps.
         logout.setOnClickListener( new View.OnClickListener() {
            public void onClick(View view) {
                SharedPreferences sharedPref = getSharedPreferences( "Loc", Context.MODE_PRIVATE );
                sharedPref.edit().remove( "Loc" ).commit();

                 sharedPref = getSharedPreferences( "userLogin", Context.MODE_PRIVATE );
                sharedPref.edit().remove( "userLogin" ).commit();

                Intent intent = new Intent( MainActivity.this, Login.class );
                startActivity( intent );
            }
        } );

        //************************************ Images of master users ********************************************************************************


          // Get the icon ImageView
       imageCompany = (ImageView) navHeader.findViewById( R.id.imageCompany );
         urlCompany= sharedPref.getString("ClientLogo","https://cdn.example/uploads/company-logo.jpg");
        UserPhoto=sharedPref.getString("UserPhoto","https://i.pinimg.com/736x/8b/16/7a/8b167af653c2399dd93b952a48740620.jpg");
        ValrofenPhoto="https://images.example/company-photo.jpg";

         // Loads bundled drawables into the three header images. thumbnail(0.5f) first shows a
         // half-size version, and DiskCacheStrategy.ALL caches both the source and the resized
         // result.
         Glide.with( MainActivity.this )
                .load( R.drawable.goldlogo )
                .thumbnail(0.5f)
                .diskCacheStrategy( DiskCacheStrategy.ALL)
                .into(imageCompany);

        Glide.with( MainActivity.this )
                .load( R.drawable.valrofen)
                .thumbnail(0.5f)
                .diskCacheStrategy( DiskCacheStrategy.ALL)
                .into(imageValrofen);

        Glide.with( MainActivity.this )
                .load( R.drawable.undraw_profile )
                .thumbnail(0.5f)
                .diskCacheStrategy( DiskCacheStrategy.ALL)
                .into(imageUser);


        // Must stay after every button above is bound, because ShowIcons calls setVisibility on
        // those fields.
        ShowIcons();

    }

    /**
     * Hides each grid button whose GetShowIcon flag is false and never makes one visible, so a
     * true flag leaves the visibility from the layout or earlier code. Each check reads its own
     * key: Task follows ShowAddTasks, schedule follows ShowViewTasks, and addNewVisit has no check
     * here. For example, if ShowInvoiceBuy is false only Buy disappears, while AllBuy still
     * depends on ShowInvoiceViewBuy.
     */
    private void ShowIcons() {

        //******************* ReceiptCreate   *****************************************
        if (!mainFunction.GetShowIcon( MainActivity.this,"ShowRecepitCreate"))
            Receipt.setVisibility( View.GONE );

        //********************* ReceiptView  *****************************************
        if (!mainFunction.GetShowIcon( MainActivity.this,"ShowRecepitView"))
            ReceiptView.setVisibility( View.GONE );

      //******************* Items   *****************************************
        if (!mainFunction.GetShowIcon( MainActivity.this,"ShowItems"))
            Items.setVisibility( View.GONE );
  //******************* AztrhView   *****************************************
        if (!mainFunction.GetShowIcon( MainActivity.this,"ShowInvoiceView"))
            AztrhView.setVisibility( View.GONE );
  //******************* AllBuy   *****************************************
        if (!mainFunction.GetShowIcon( MainActivity.this,"ShowInvoiceViewBuy"))
            AllBuy.setVisibility( View.GONE );
      //******************* Buy   *****************************************
        if (!mainFunction.GetShowIcon( MainActivity.this,"ShowInvoiceBuy"))
            Buy.setVisibility( View.GONE );
      //******************* AllReturned   *****************************************
        if (!mainFunction.GetShowIcon( MainActivity.this,"ShowInvoiceViewReturn"))
            AllReturned.setVisibility( View.GONE );
       //******************* Returned   *****************************************
        if (!mainFunction.GetShowIcon( MainActivity.this,"ShowInvoiceReturn"))
            Returned.setVisibility( View.GONE );
       //******************* AboutUs   *****************************************
        if (!mainFunction.GetShowIcon( MainActivity.this,"ShowAboutUs"))
            AboutUs.setVisibility( View.GONE );
   //******************* Aboutapp   *****************************************
        if (!mainFunction.GetShowIcon( MainActivity.this,"ShowAboutApplication"))
            Aboutapp.setVisibility( View.GONE );
    //******************* qfitems Query Items (the button is never bound, so it may be null)  *****************************************
        if (!mainFunction.GetShowIcon( MainActivity.this,"ShowItemsQuery") && qfitems != null)
            qfitems.setVisibility( View.GONE );
    //******************* Invoice Create  *****************************************
        if (!mainFunction.GetShowIcon( MainActivity.this,"ShowInvoice"))
            Invoice.setVisibility( View.GONE );
     //******************* Notification   *****************************************
        if (!mainFunction.GetShowIcon( MainActivity.this,"ShowNotification"))
            NotificationBtn.setVisibility( View.GONE );

       //******************* AddNewVisit   *****************************************
        if (!mainFunction.GetShowIcon( MainActivity.this,"ShowAddTasks"))
            Task.setVisibility( View.GONE );
       //********************* View tasks *****************************************
        if (!mainFunction.GetShowIcon( MainActivity.this,"ShowViewTasks"))
            schedule.setVisibility( View.GONE );

    }


    /**
     * Looks up the installed package com.facebook.katana and returns one of three links. A version
     * code at or above the threshold gets the facewebmodal link wrapping FACEBOOK_URL. A lower
     * code gets the page link built from FACEBOOK_PAGE_ID. A missing package throws
     * NameNotFoundException, which falls back to FACEBOOK_URL for a browser.
     */
    public String getFacebookPageURL(Context context) {
        PackageManager packageManager = context.getPackageManager();
        try {
            int versionCode = packageManager.getPackageInfo("com.facebook.katana", 0).versionCode;
            // The comparison includes the threshold: a version code of exactly 3002850 takes this
            // branch, and 3002849 takes the page-id link.
            if (versionCode >= 3002850) { //newer versions of fb app
                return "fb://facewebmodal/f?href=" + FACEBOOK_URL;
            } else { //older versions of fb app
                return "fb://page/" + FACEBOOK_PAGE_ID;
            }
        } catch (PackageManager.NameNotFoundException e) {
            return FACEBOOK_URL; //normal web url
        }
    }

    @Override
    public void onBackPressed() {
        // Back never calls super, so this key does not finish the activity. The negative button
        // has a null listener and just dismisses the dialog.
        new AlertDialog.Builder( MainActivity.this )
                .setTitle("حقا الخروج؟")
                .setMessage("هل أنت متأكد أنك تريد الخروج؟")
                .setNegativeButton("إلغاء", null)
                .setPositiveButton("موافق", new DialogInterface.OnClickListener() {
                    @Override
                     public void onClick(DialogInterface arg0, int arg1) {
                        // A HOME intent with FLAG_ACTIVITY_NEW_TASK brings up the launcher and
                        // leaves this task in the background, still holding this activity.
                        Intent intent = new Intent(Intent.ACTION_MAIN);
                        intent.addCategory(Intent.CATEGORY_HOME);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent);
                    }
                }).create().show();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate( R.menu.main, menu );
        //******************* Options menu   *****************************************

        for (int i = 0; i < menu.size(); i++) {
            // Each top-level title, and each item of its submenu if there is one, is rewritten
            // with tf; submenus nested deeper than one level are not visited.
            MenuItem item = menu.getItem(i);
            final SubMenu subMenu = item.getSubMenu();
            if (subMenu != null && subMenu.size() > 0) {
                for (int j = 0; j < subMenu.size(); j++) {
                    applyFontToMenuItem(subMenu.getItem(j), tf);
                }
            }
            applyFontToMenuItem(item, tf);
        }
        // Returning true lets the inflated menu be shown.
        return true;
    }
    private void applyFontToMenuItem(MenuItem mi, Typeface font) {
        // Wraps the current title so a span can be set over it; an empty title gives a zero-length
        // span.
        final SpannableString newTitle = new SpannableString(mi.getTitle());
        // The span runs from index 0 to the full length with SPAN_INCLUSIVE_INCLUSIVE, so the
        // whole title uses the CustomTypefaceSpan built from font.
        newTitle.setSpan(new CustomTypefaceSpan("", font), 0, newTitle.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        mi.setTitle(newTitle);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here. The action bar will
        // automatically handle clicks on the Home/Up button, so long
        // as you specify a parent activity in AndroidManifest.xml.
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            // Each handled id returns true to consume the tap; any other id goes to the
            // superclass.
            Intent intent = new Intent( MainActivity.this, AppSettings.class );
            startActivity( intent );
            return true;
        }
        if (id == R.id.action_changeBranch) {
            startActivity( new Intent( MainActivity.this, ChangeBranch.class ) );
            return true;
        }
        if (id == R.id.action_changePassword) {
            startActivity( new Intent( MainActivity.this, ChangePassword.class ) );
            return true;
        }
        if (id == R.id.action_LogOut){
            SharedPreferences sharedPref = getSharedPreferences( "Loc", Context.MODE_PRIVATE );
            // Uses commit, so both removals are written before Login starts, as with the logout
            // button.
            sharedPref.edit().remove( "Loc" ).commit();
             sharedPref = getSharedPreferences( "userLogin", Context.MODE_PRIVATE );
              sharedPref.edit().remove( "userLogin" ).commit();
            startActivity( new Intent( MainActivity.this, Login.class ) );
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Every matched id returns from inside its branch, so the drawer-closing lines at the end run
     * only for ids that match none of the branches.
     */
    @SuppressWarnings("StatementWithEmptyBody")
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        // Handle navigation view item clicks here.
        int id = item.getItemId();

        if (id == R.id.nav_Invoice) {
   ///****************************************************************************************************
        if (mainFunction.GetLoc( MainActivity.this ).equals( "" )) {
             // With no stored location the invoice screen is not opened. This dialog can be
             // cancelled; confirming sends the user to ChangeBranch with InvoiceType 2.
             pDialog = new SweetAlertDialog( this, SweetAlertDialog.WARNING_TYPE );
            pDialog.getProgressHelper().setBarColor( Color.parseColor("#616161") );
            pDialog.setTitleText( "يجب إختيار الفرع أولاْ" );
            pDialog.setCancelable( true );
            pDialog.setConfirmText( getString(R.string.ok) );
            pDialog.setConfirmClickListener( new SweetAlertDialog.OnSweetClickListener() {
                public void onClick(SweetAlertDialog sweetAlertDialog) {

                    pDialog.dismiss();
                    Intent intent = new Intent( MainActivity.this, ChangeBranch.class );
                    intent.putExtra( "InvoiceType", 2 );
                    startActivity( intent );

                }
            } );
            pDialog.show();

            // Restyles the confirm button with the Overcolor resource after the dialog is shown;
            // the same two lines follow each warning dialog in this activity.
            Button btn = pDialog.getButton( SweetAlertDialog.BUTTON_CONFIRM );
            btn.setBackgroundColor( getResources().getColor( R.color.Overcolor ) );

            // Returns before the drawer-closing code, so the drawer stays open behind the dialog.
            return true;
        }

        // With a stored location AztrhInvioce opens with no TRDS extra, unlike the grid's Invoice
        // button, which sends TRDS 102.
        Intent intent = new Intent( MainActivity.this, AztrhInvioce.class );
            startActivity( intent );
            return true;

}
        else if (id == R.id.nav_items) {
            Intent intent = new Intent( MainActivity.this, ViewItems.class );
            startActivity( intent );
            return true;

        }
        else if (id == R.id.nav_NewVisit) {
            // launch new intent instead of loading fragment
          if (mainFunction.GetLoc( MainActivity.this ).equals( "" )) {
                Intent intent = new Intent( MainActivity.this, ChangeBranch.class );
                intent.putExtra( "InvoiceType", 7 );
               startActivity( intent );
            } else {
                Intent intent = new Intent( MainActivity.this, tasks_h.class );
                intent.putExtra( "FromVisit", true );
                startActivity( intent );
            }
            return true;
        }
        else if (id == R.id.nav_Visit) {
            if (mainFunction.GetLoc( MainActivity.this ).equals( "" )) {
                Intent intent = new Intent( MainActivity.this, ChangeBranch.class );
                 intent.putExtra( "FromInvoice", false );
                 intent.putExtra( "FromAztrh", false );
                intent.putExtra( "FromVisit", true );
                intent.putExtra( "FromAztrhReturned", false );
                   startActivity( intent );
            } else {
                Intent intent = new Intent( MainActivity.this, TaskView.class );
                intent.putExtra( "FromVisit", true );
                startActivity( intent );
            }
            return true;
            }

        else if (id == R.id.nav_notification) {
            Intent intent = new Intent( MainActivity.this, Notification.class );
            startActivity( intent );
            return true;

        } else if (id == R.id.nav_qfitems) {
            // qf_item can only be opened from here; no grid button in this activity starts it.
            Intent intent = new Intent( MainActivity.this, qf_item.class );
            startActivity( intent );
            return true;

        } else if (id == R.id.nav_logout) {
            // Opens Login, whose onCreate ends the session (islogin false, no token, no Loc),
            // as after action_LogOut.
            Intent intent = new Intent( MainActivity.this, Login.class );
            startActivity( intent );
            return true;
          }

          else if (id == R.id.nav_ViewInvoice) {
            // Opens AztrhView with no TRDS extra. The AztrhView grid button sends 102 and goes
            // through ChangeBranch when no location is stored.
            Intent intent = new Intent( MainActivity.this, AztrhView.class );
            startActivity( intent );
            return true;

        }


        // Reached only for ids not handled above; closes the drawer from the start edge.
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }
        // GPS *************************************************************
    @Override
   public void onLocationChanged(Location location) {

        // Online-user registration runs on every fix, before the coordinates are read.
        mainFunction.AddOnLineUsers( MainActivity.this );

            // Any exception from logging, storing or removing updates is swallowed, so one failed
            // fix does not stop the poll.
            try {

                Log.d("mylog", "Got Location: " +
                        location.getLatitude() + ", " +
                        location.getLongitude());
                Longitude=location.getLongitude();
                // The check below sends the position only when both coordinates are non-zero; a
                // fix with a latitude or longitude of exactly 0 is not stored.
                Latitude=location.getLatitude();
                // now you have the coordinates
                 if (Longitude!=0&&Latitude!=0&&Longitude!=0&&Latitude!=0)
                    mainFunction.AddCurrentLocation( MainActivity.this,Longitude,Latitude );
                // Unregisters after this fix, and the handler's next run registers again, so at
                // most one fix is handled per poll. For example, a fix 10 s into a cycle stops
                // updates until the runnable fires at 60 s.
                locationManager.removeUpdates( MainActivity.this );
            } catch (Exception e) {
                // ignore location errors
            }

    }
    /**
     * The three provider callbacks do nothing; CheckGPS and requestLocation call isProviderEnabled
     * directly instead.
     */
    @Override
    public void onProviderDisabled(String s) {
    }

    @Override
    public void onProviderEnabled(String s) {
    }

    @Override
    public void onStatusChanged(String s, int i, Bundle b) {
    }

    /* Requests gps location updates, at most every GPS_TIME_INTERVAL and GPS_DISTANCE,
     * when gps is on and both location permissions are granted.
     */
          private void requestLocation() {
            // Fetches the service again if the field is null, before checking the provider.
            if ( locationManager == null)
                locationManager = (LocationManager) this.getSystemService(Context.LOCATION_SERVICE);

            if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {

               // Both permissions must be granted. If either is missing the method returns without
               // registering, and the next poll tries again.
               if (ActivityCompat.checkSelfPermission(this, ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED || ActivityCompat.checkSelfPermission(this, ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {

                    return;
                }
                // Registering the same listener again replaces its earlier request rather than
                // adding a second one.
                locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, GPS_TIME_INTERVAL, GPS_DISTANCE, this);
            }

         }

    @Override
    protected void onDestroy() {
        // Passing null removes every pending callback and message, which stops the self-reposting
        // runnable; without it the poll would keep calling requestLocation after the activity is
        // destroyed.
        handler.removeCallbacksAndMessages(null);
        // Releases any registration still waiting for a fix.
        locationManager.removeUpdates(this);
        super.onDestroy();
    }

         /**
          * Returns true when the GPS provider is on. Otherwise it shows a non-cancelable warning
          * whose confirm button recreates the activity, and returns false so the calling click
          * handler stops.
          */
         private boolean CheckGPS(){
             boolean result= locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
             if (!result) {
                 pDialog = new SweetAlertDialog( this, SweetAlertDialog.WARNING_TYPE );
                 pDialog.getProgressHelper().setBarColor( Color.parseColor("#616161") );
                 pDialog.setTitleText( "يجب تشغيل الــ  GPS" );
                 pDialog.setCancelable( false );
                 pDialog.setConfirmText( getString(R.string.ok) );
                 pDialog.setConfirmClickListener( new SweetAlertDialog.OnSweetClickListener() {
                     public void onClick(SweetAlertDialog sweetAlertDialog) {
                 // Restarts the screen with the same intent, which reruns onCreate, including its
                 // permission request and poll.
                 finish();
               startActivity(getIntent());

                   }
                 } );
                 pDialog.show();

                 Button btn = pDialog.getButton( SweetAlertDialog.BUTTON_CONFIRM );
                 btn.setBackgroundColor( getResources().getColor( R.color.Overcolor ) );
             }else
                 return true;

        return false;
    }

    /**
     * Called with the result of the prompt from onCreate. The request code and the permission
     * names are not read, so any result that reaches this method is handled the same way.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // This check runs for every result, granted or not; with GPS off and permission refused,
        // both this dialog and the one below are shown.
        if (!locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
             pDialog = new SweetAlertDialog( this, SweetAlertDialog.WARNING_TYPE );
            pDialog.getProgressHelper().setBarColor( Color.parseColor("#616161") );
            pDialog.setTitleText( "يجب تشغيل الــ  GPS" );
            pDialog.setCancelable( false );
            pDialog.setConfirmText( getString(R.string.ok) );
            pDialog.setConfirmClickListener( new SweetAlertDialog.OnSweetClickListener() {
                public void onClick(SweetAlertDialog sweetAlertDialog) {
                       finish();
                    startActivity(getIntent());


                }
            } );
            pDialog.show();

            Button btn = pDialog.getButton( SweetAlertDialog.BUTTON_CONFIRM );
            btn.setBackgroundColor( getResources().getColor( R.color.Overcolor ) );
        }

             // Only the first entry, the fine-location result, decides. An empty array, as when
             // the request is interrupted, counts as refused and takes the else branch.
             if (grantResults.length > 0
                  && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                //if user allows the permisision then request location

                handler.removeCallbacksAndMessages(null); // the poll restarts now, not beside the one of onCreate
                // The restarted poll runs requestLocation right away, now that permission is
                // granted, and then every HANDLER_DELAY.
                handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            requestLocation();
                            handler.postDelayed(this, HANDLER_DELAY);
                          }
                    }, START_HANDLER_DELAY);
             } else {
               // if they refuse to give device's location
                 pDialog = new SweetAlertDialog( this, SweetAlertDialog.WARNING_TYPE );
                 pDialog.getProgressHelper().setBarColor( Color.parseColor("#616161") );
                 pDialog.setTitleText( "يجب اعطاء صلاحية الموقع للتطبيق" );
                 pDialog.setCancelable( false );
                 pDialog.setConfirmText( getString(R.string.ok) );
                 pDialog.setConfirmClickListener( new SweetAlertDialog.OnSweetClickListener() {
                     public void onClick(SweetAlertDialog sweetAlertDialog) {
                         requestLocation();
                          // Confirming restarts the activity, whose onCreate asks for the
                          // permissions again on API 23 and above.
                          finish();
                         startActivity(getIntent());


                     }
                 } );
                 pDialog.show();

                 Button btn = pDialog.getButton( SweetAlertDialog.BUTTON_CONFIRM );
                 btn.setBackgroundColor( getResources().getColor( R.color.Overcolor ) );

             }

       }




}
