/*
 * Lists twelve world files bundled as assets and installs the chosen one after a full-screen ad
 * has been shown and closed. A click stores its map number in a fresh ad listener and then tries
 * to show the ad. Only when that ad closes is `map_N.mcworld` copied to a folder on external
 * storage and opened through an `ACTION_VIEW` intent. The single `mInterstitialAd` is shared by
 * every button, so the listener set by the latest click decides which file is copied. A banner is
 * loaded at creation and on each resume, write permission is requested at startup, and a timer
 * keeps calling a rating prompt until the activity is destroyed.
 */
package com.belvarel.mcpe_maps;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.StrictMode;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.flurry.android.FlurryAgent;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Timer;
import java.util.TimerTask;

public class  MainActivity extends AppCompatActivity {

    /**
     * One instance serves all twelve buttons. Each click replaces its listener, and it is reloaded
     * after every close and whenever a show finds it not loaded.
     */
    private InterstitialAd mInterstitialAd;
    private AdView mAdView;
    /**
     * Created in `showRateUs` during `onCreate` and cancelled in `onDestroy`, so it is non-null
     * for the activity's whole life.
     */
    private Timer mTimer;
    /**
     * Passed to `requestPermissions` and matched again in `onRequestPermissionsResult`. Any int
     * works as long as both places use this same constant.
     */
    private static final int MY_PERMISSION_REQUEST_STORAGE = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        ActionBar actionBar = getSupportActionBar();
        // Assumes the theme supplies an action bar. `getSupportActionBar` returns null when it
        // does not, and this call would then throw.
        actionBar.setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.map_name_background)));

        // Empty VM policy so file:// URIs can be handed to other apps
        StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().build());

        // The request is asynchronous: `onCreate` goes on to set up ads and buttons at once, and
        // the answer arrives later in `onRequestPermissionsResult`.
        if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {

            if (ActivityCompat.shouldShowRequestPermissionRationale(this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE)) {

                // Both branches send the same single-permission request with the same code.
                ActivityCompat.requestPermissions(this, new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE}, MY_PERMISSION_REQUEST_STORAGE);
            } else {
                ActivityCompat.requestPermissions(this, new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE}, MY_PERMISSION_REQUEST_STORAGE);
            }
        }
        //Ads section

        MobileAds.initialize(this, "YOUR_ADMOB_APP_ID");

        showBanner();

        mInterstitialAd = new InterstitialAd(this);
        mInterstitialAd.setAdUnitId("YOUR_INTERSTITIAL_AD_UNIT_ID");
        // Loads the first ad now so that one may be ready by the first click. Later loads happen
        // in `onAdClosed` and in `showInterstitial`.
        mInterstitialAd.loadAd(new AdRequest.Builder().build());
        //End Ads section

        //Analytics section
        new FlurryAgent.Builder()
                .withLogEnabled(true)
                .build(this, "YOUR_FLURRY_API_KEY");
        //End Analytics section

showRateUs();

        // Button k maps to number k, and number k maps to the asset `map_k.mcworld` in the switch
        // inside `interstitialCallbacks`.
        Button button1 = findViewById(R.id.map1_install);
        Button button2 = findViewById(R.id.map2_install_button);
        Button button3 = findViewById(R.id.map3_install_button);
        Button button4 = findViewById(R.id.map4_install_button);
        Button button5 = findViewById(R.id.map5_install_button);
        Button button6 = findViewById(R.id.map6_install_button);
        Button button7 = findViewById(R.id.map7_install_button);
        Button button8 = findViewById(R.id.map8_install_button);
        Button button9 = findViewById(R.id.map9_install_button);
        Button button10 = findViewById(R.id.map10_install_button);
        Button button11 = findViewById(R.id.map11_install_button);
        Button button12 = findViewById(R.id.map12_install_button);

        // The listener must be set before showing, because the copy runs from `onAdClosed`. For
        // example, tapping the third button sets a listener holding 3, then shows the ad; closing
        // it copies `map_3.mcworld`.
        button1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int map = 1;
                interstitialCallbacks(map);

                showInterstitial();
            }
        });

        button2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int map = 2;
                interstitialCallbacks(map);

                showInterstitial();
            }
        });

        button3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int map = 3;
                interstitialCallbacks(map);

                showInterstitial();
            }
        });

        button4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int map = 4;
                interstitialCallbacks(map);

                showInterstitial();
            }
        });

        button5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int map = 5;
                interstitialCallbacks(map);

                showInterstitial();
            }
        });

        button6.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int map = 6;
                interstitialCallbacks(map);

                showInterstitial();
            }
        });

        button7.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int map = 7;
                interstitialCallbacks(map);

                showInterstitial();
            }
        });

        button8.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int map = 8;
                interstitialCallbacks(map);

                showInterstitial();
            }
        });

        button9.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int map = 9;
                interstitialCallbacks(map);

                showInterstitial();
            }
        });

        button10.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int map = 10;
                interstitialCallbacks(map);

                showInterstitial();
            }
        });

        button11.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int map = 11;
                interstitialCallbacks(map);

                showInterstitial();
            }
        });

        // Same pattern as the other buttons: set the listener for map 12, then try to show the ad.
        button12.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int map = 12;
                interstitialCallbacks(map);

                showInterstitial();
            }
        });

    }//End OnCreate

    /**
     * Looks up the layout's banner view and requests a new ad each time it is called. The first
     * start calls it from both `onCreate` and `onResume`.
     */
    private void showBanner() {

        mAdView = findViewById(R.id.adView);
        mAdView.loadAd(new AdRequest.Builder().build());
    }

    /**
     * `setAdListener` replaces whatever listener an earlier click installed, so only the latest
     * map number survives. The number is `final` so the anonymous listener can capture it. Only
     * `onAdClosed` does any work; the other callbacks are empty.
     */
    private void interstitialCallbacks(final int mapNumber){
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdOpened() {
            }

            @Override
            public void onAdLoaded() {
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
            }

            @Override
            public void onAdClicked() {
            }

            @Override
            public void onAdLeftApplication() {
            }

            @Override
            public void onAdClosed() {
                // Requests the next ad before copying, so a later click may find one already
                // loaded.
                mInterstitialAd.loadAd(new AdRequest.Builder().build());

                // A value from 1 to 12 picks the matching asset name. The shown buttons pass only
                // those values.
                switch (mapNumber) {

                    case 1:
                        copyAsset("map_1.mcworld");
                        break;

                    case 2:
                        copyAsset("map_2.mcworld");
                        break;

                    case 3:
                        copyAsset("map_3.mcworld");
                        break;

                    case 4:
                        copyAsset("map_4.mcworld");
                        break;

                    case 5:
                        copyAsset("map_5.mcworld");
                        break;

                    case 6:
                        copyAsset("map_6.mcworld");
                        break;

                    case 7:
                        copyAsset("map_7.mcworld");
                        break;

                    case 8:
                        copyAsset("map_8.mcworld");
                        break;

                    case 9:
                        copyAsset("map_9.mcworld");
                        break;

                    case 10:
                        copyAsset("map_10.mcworld");
                        break;

                    case 11:
                        copyAsset("map_11.mcworld");
                        break;

                    case 12:
                        copyAsset("map_12.mcworld");
                        break;


                    // Any other number copies nothing and shows the `card_not_load` toast.
                    default:
                        cardNotLoad();
                        break;
                }
            }
        });

    }

    /**
     * Nothing is copied unless there is a connection and a loaded ad. Otherwise only a toast
     * appears and no map is installed; a missing ad is requested again for the next click.
     */
    private void showInterstitial() {

        // With no connection, neither a show nor a reload is attempted; only the connection-lost
        // toast appears.
        if (hasConnection(this)) {

            if (mInterstitialAd.isLoaded()) {
                // Showing only opens the ad. The file copy waits for the close event in the
                // listener.
                mInterstitialAd.show();
            } else {
                mInterstitialAd.loadAd(new AdRequest.Builder().build());
                Toast.makeText(this, getString(R.string.card_not_load), Toast.LENGTH_SHORT).show();
            }
        }else
            Toast.makeText(this, getString(R.string.internet_connection_lost), Toast.LENGTH_SHORT).show();

    }

    public void showRateUs() {
        // rating() first runs after 60000 ms and then every 120000 ms on the Timer's own thread,
        // not the UI thread, until onDestroy cancels the Timer.
        mTimer = new Timer();
        // Arguments are the delay and the period in milliseconds; the first run is at 60 s, then
        // 180 s, 300 s and so on.
        mTimer.schedule(new TimerTask() {
            @Override
            public void run() {

                rating();
            }
        }, 60000, 120000);

    }

    private void rating(){

        // Builds a fresh helper on every tick, passing this activity both to `build` and to
        // `appLaunched`.
        new RateMyAppBuild().build(this).appLaunched(this);

    }

    private void cardNotLoad(){

        Toast.makeText(this, getString(R.string.card_not_load), Toast.LENGTH_SHORT).show();
    }

    /**
     * Tries Wi-Fi, then mobile, then the active network, and returns true at the first one that
     * reports connected. A null `NetworkInfo`, such as for a radio the device lacks, is skipped.
     * For example, a Wi-Fi-only tablet with Wi-Fi off gets null for mobile, so the result rests on
     * the active-network check.
     */
    public static boolean hasConnection(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        if (networkInfo != null && networkInfo.isConnected()) {
            return true;
        }
        networkInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        if (networkInfo != null && networkInfo.isConnected()) {
            return true;
        }
        networkInfo = cm.getActiveNetworkInfo();
        if (networkInfo != null && networkInfo.isConnected()) {
            return true;
        }
        return false;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {

        switch (requestCode) {

            case MY_PERMISSION_REQUEST_STORAGE:

                // An empty `grantResults` is treated like a refusal and goes to the `else` branch,
                // which shows the `permission_granted` string as a toast. Only the first result is
                // read, since a single permission was requested.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {

                    }

                } else {
                    Toast.makeText(this, getString(R.string.permission_granted), Toast.LENGTH_SHORT).show();
                }

                break;
            default:
                break;
        }
    }

    private void copyAsset(final String file) {

        // The target is a fixed `MyFiles` folder under the external storage root. `mkdirs` also
        // creates any missing parent folders.
        final String path = Environment.getExternalStorageDirectory().getAbsolutePath() + "/MyFiles";
        File folder = new File(path);
        if (!folder.exists()) {
            folder.mkdirs();
        }

        AssetManager mngr = getAssets();

        InputStream in = null;
        OutputStream out = null;
        File outfile = null;
        try {
            in = mngr.open(file);

            // The output keeps the asset's name, so `map_3.mcworld` becomes `<external
            // root>/MyFiles/map_3.mcworld`. `FileOutputStream` truncates an existing file, so
            // installing again overwrites the earlier copy.
            outfile = new File(path, file);
            out = new FileOutputStream(outfile);

            copyFile(in, out);
            Toast.makeText(this, "Saved!", Toast.LENGTH_SHORT).show();
        } catch (IOException e) {
            e.printStackTrace();
            Toast.makeText(this, "Failed!", Toast.LENGTH_SHORT).show();
            return;
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        // Reached only after a successful copy, so `outfile` is non-null here.
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // The generic `application/octet-stream` type means the launch depends on some installed
        // app accepting a file URI of that type.
        intent.setDataAndType(Uri.fromFile(outfile), "application/octet-stream");
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            // Thrown when no installed activity handles the intent. The copied file stays in
            // `MyFiles`.
            Toast.makeText(this, getString(R.string.mcpe_not_installed), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Moves the data in 1024-byte chunks and writes only the count read, so a final partial chunk
     * is not padded. For example, 2500 bytes go out as 1024, 1024 and 452. The caller closes both
     * streams.
     */
    private void copyFile(InputStream in, OutputStream out) throws IOException {

        byte[] buffer = new byte[1024];
        int read;
        while ((read = in.read(buffer)) != -1) {
            out.write(buffer, 0, read);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Requests a new banner each time the activity returns to the foreground.
        showBanner();
    }

    @Override
    protected void onDestroy() {
        // Stops further rating ticks. A run already in progress on the timer thread is not
        // interrupted.
        mTimer.cancel();
        super.onDestroy();
    }
}
