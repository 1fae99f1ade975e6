/*
 * Shows a list of other apps, each with a coin reward, and opens the store page of a tapped app.
 * onResume first credits coins for an app tapped earlier and resets the views and lists. It then
 * either parses the cached JSON through MyAsyncTask or fetches it with MoreAppsAsyncTask.
 * MoreAppsAsyncTask stores the answer in the activity and in CS_Init.appslist_response before
 * handing it to MyAsyncTask. MyAsyncTask drops installed packages and fills the parallel lists
 * that ImageAdapter renders, and taps record the chosen app through CS_Init.saveInfo so a later
 * resume can pay out.
 */
package com.galdevex.CSlibrary;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.graphics.drawable.AnimationDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import java.util.ArrayList;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AppListActivity extends Activity {

    /**
     * Link opened on a tap; starts as the developer page built in onCreate and is replaced by the
     * tapped app's store URL whenever urls is non-empty.
     */
    String app_url = null;
    boolean ch = true;
    /**
     * Five parallel lists (icons, names, urls, packagenames, coins) hold one entry per kept app at
     * the same index; onResume replaces all of them with new empty lists.
     */
    ArrayList<String> icons;
    ArrayList<String> names;
    ArrayList<String> urls;
    ListView listview;
    RelativeLayout loadingPanel;
    Typeface ttf;
    TextView headertext, tryandreview;
    ArrayList<String> packagenames;
    ArrayList<Integer> coins;
    TextView noapps, totalcoin;
    ProgressBar progressbar;
    LinearLayout ll;
    /**
     * Raw JSON array of apps; a non-null value skips the network fetch in onResume. It is taken
     * from CS_Init at create time and written by MoreAppsAsyncTask after a successful fetch.
     */
    String server_response = null;
    String application_id = null;
    String secret_key = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView, so this order is required.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_applist);
        application_id = getIntent().getStringExtra("application_id");
        secret_key = getIntent().getStringExtra("secret_key");
        // Fallback target for taps when no per-app URL has been built.
        app_url = "https://play.google.com/store/apps/developer?id=" + getIntent().getStringExtra("dev_name");
        server_response = CS_Init.appslist_response;

        headertext = (TextView) findViewById(R.id.headertext);
        tryandreview = (TextView) findViewById(R.id.tryandreview);
        ll = (LinearLayout) findViewById(R.id.ll);
        listview = (ListView) findViewById(R.id.listview);
        loadingPanel = (RelativeLayout) findViewById(R.id.loadingPanel);
        progressbar = (ProgressBar) findViewById(R.id.progressbar);
        noapps = (TextView) findViewById(R.id.noapps);
        totalcoin = (TextView) findViewById(R.id.totalcoins);
        noapps.setVisibility(View.GONE);
        ttf = Typeface.createFromAsset(getAssets(), "Aileron-Light.otf");
        headertext.setTypeface(ttf);
        noapps.setTypeface(ttf);
        tryandreview.setTypeface(ttf);
        totalcoin.setTypeface(ttf, Typeface.NORMAL);

        Button back = (Button) findViewById(R.id.bck);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Records the tapped app as pending so CS_Init.checkPackageandAddCoin can award
                // its coins on a later resume if the package is installed by then. The position
                // lines up across names, coins and packagenames because MyAsyncTask adds to all of
                // them together.
                if (packagenames.size() > 0)
                    CS_Init.saveInfo(getApplicationContext(), packagenames.get(position), names.get(position), coins.get(position));
                if (urls.size() > 0)
                    app_url = urls.get(position);
                Intent i = new Intent(Intent.ACTION_VIEW);
                i.setData(Uri.parse(app_url));
                startActivity(i);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs before the coin label is set at the end of this method, so a reward paid out here
        // is already in the shown total.
        CS_Init.checkPackageandAddCoin(this);
        listview.setVisibility(View.GONE);
        loadingPanel.setVisibility(View.VISIBLE);
        noapps.setVisibility(View.GONE);
        progressbar.setVisibility(View.VISIBLE);
        // New lists on each resume mean a MyAsyncTask started on an earlier resume still holds the
        // old lists, and its onPostExecute returns early, so stale results never reach the view.
        icons = new ArrayList<>();
        names = new ArrayList<>();
        urls = new ArrayList<>();
        coins = new ArrayList<>();
        packagenames = new ArrayList<>();
        // Example: after one successful fetch the field holds the JSON, so coming back from the
        // store only re-parses it, which also re-checks which apps are now installed.
        if (server_response == null) {
            new MoreAppsAsyncTask().execute(getPackageName());
        } else {
            new MyAsyncTask().execute(server_response);
        }
        totalcoin.setText("" + CS_Init.getCoins(getApplicationContext()));
    }

    /**
     * Reports a failed or impossible fetch. txt1 and txt3 are cleared and their parent rows hidden
     * so only the message in txt2 shows, and OK also finishes the activity, since there is no list
     * to show.
     */
    public void noInternetDialog() {
        final Dialog dialog = new Dialog(this, android.R.style.Theme_DeviceDefault_Dialog_NoActionBar);
        dialog.setContentView(R.layout.dialog_layout);
        TextView txt1 = (TextView) dialog.findViewById(R.id.txt1);
        txt1.setText("");
        txt1.setTypeface(ttf, Typeface.NORMAL);
        ((RelativeLayout) txt1.getParent()).setVisibility(View.GONE);
        TextView txt2 = (TextView) dialog.findViewById(R.id.txt2);
        txt2.setGravity(Gravity.CENTER);
        txt2.setText(getResources().getString(R.string.check_internet));
        txt2.setTypeface(ttf, Typeface.NORMAL);
        TextView txt3 = (TextView) dialog.findViewById(R.id.txt3);
        txt3.setText("");
        txt3.setTypeface(ttf, Typeface.NORMAL);
        ((RelativeLayout) txt3.getParent()).setVisibility(View.GONE);
        Button ok = (Button) dialog.findViewById(R.id.ok);
        ok.setTypeface(ttf, Typeface.BOLD);
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                finish();
            }
        });
        dialog.show();
    }

    /**
     * Adapter over the lists MyAsyncTask filled; its size comes from names, so icons and coins
     * must hold at least as many entries.
     */
    public class ImageAdapter extends BaseAdapter {
        private Context mContext;
        private ArrayList<String> iconUrls;
        private ArrayList<String> names;
        private ArrayList<Integer> coins;

        public ImageAdapter(Context c, ArrayList<String> icons, ArrayList<String> name, ArrayList<Integer> coin) {
            mContext = c;
            iconUrls = icons;
            names = name;
            this.coins = coin;
        }

        public int getCount() {
            return names.size();
        }

        public Object getItem(int position) {
            return names.get(position);
        }

        /**
         * Every row reports id 0; the click listener works from position, not id.
         */
        public long getItemId(int position) {
            return 0;
        }

        public View getView(int position, View convertView, ViewGroup parent) {
            View grid;
            ImageView imageview;
            // Reuses a recycled row when the list offers one and inflates only when none is given.
            if (convertView == null) {
                LayoutInflater inflater = (LayoutInflater) mContext
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                grid = inflater.inflate(R.layout.applist_item, null);
            } else {
                grid = convertView;
            }
            TextView install = (TextView) grid.findViewById(R.id.install);
            install.setTypeface(ttf, Typeface.BOLD);
            // Reward label, for example +25 followed by the coins string for an entry of 25.
            install.setText("+" + String.valueOf(coins.get(position)) + " " + getResources().getString(R.string.coins));
            TextView textView = (TextView) grid.findViewById(R.id.appname);
            textView.setText(names.get(position));
            textView.setTypeface(ttf, Typeface.BOLD);
            TextView value = (TextView) grid.findViewById(R.id.value);
            value.setTypeface(ttf);
            imageview = (ImageView) grid.findViewById(R.id.appicon);
            // Placeholder while Glide loads: twelve frames at 60 ms each make a 720 ms cycle,
            // looped because one-shot is turned off. A new animation is built each time a row is
            // bound.
            AnimationDrawable newAnim = new AnimationDrawable();
            newAnim.addFrame(getResources().getDrawable(R.drawable.adloading12), 60);
            newAnim.addFrame(getResources().getDrawable(R.drawable.adloading11), 60);
            newAnim.addFrame(getResources().getDrawable(R.drawable.adloading10), 60);
            newAnim.addFrame(getResources().getDrawable(R.drawable.adloading9), 60);
            newAnim.addFrame(getResources().getDrawable(R.drawable.adloading8), 60);
            newAnim.addFrame(getResources().getDrawable(R.drawable.adloading7), 60);
            newAnim.addFrame(getResources().getDrawable(R.drawable.adloading6), 60);
            newAnim.addFrame(getResources().getDrawable(R.drawable.adloading5), 60);
            newAnim.addFrame(getResources().getDrawable(R.drawable.adloading4), 60);
            newAnim.addFrame(getResources().getDrawable(R.drawable.adloading3), 60);
            newAnim.addFrame(getResources().getDrawable(R.drawable.adloading2), 60);
            newAnim.addFrame(getResources().getDrawable(R.drawable.adloading1), 60);
            newAnim.start();
            newAnim.setOneShot(false);
            // Glide loads the icon URL into the row and shows error_image if loading fails.
            Glide.with(mContext).load(iconUrls.get(position))
                    .placeholder(newAnim)
                    .error(R.drawable.error_image)
                    .into(imageview);
            return grid;
        }
    }

    /**
     * Parses the JSON array and keeps only apps that are not installed. From the background thread
     * it fills the lists the activity held when the task was made, and onPostExecute shows them on
     * the UI thread unless a later resume has made new lists.
     */
    class MyAsyncTask extends AsyncTask<String, String, Void> {
        String server_response = null;
        /**
         * These fields shadow the activity's, so doInBackground and onPostExecute use the same
         * captured lists, and onPostExecute compares icons by identity against the activity's
         * current list.
         */
        final ArrayList<String> icons = AppListActivity.this.icons, names = AppListActivity.this.names,
                urls = AppListActivity.this.urls, packagenames = AppListActivity.this.packagenames;
        final ArrayList<Integer> coins = AppListActivity.this.coins;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(String... params) {
            server_response = params[0];
            if (server_response != null) {
                try {
                    JSONArray jsonArray = new JSONArray(server_response);
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jsonObject = jsonArray.getJSONObject(i);
                        // Installed apps are skipped. optString gives an empty string for a
                        // missing key and optInt gives 0 for a missing Coins.
                        if (!isPackageInstalled(jsonObject.optString("Package_Name"), getPackageManager())) {
                            icons.add(jsonObject.optString("App_Icon"));
                            names.add(jsonObject.optString("App_Name"));
                            packagenames.add(jsonObject.optString("Package_Name"));
                            // Per-app store link built from the package; for example, package a.b
                            // gives details?id=a.b.
                            urls.add("https://play.google.com/store/apps/details?id=" +
                                    jsonObject.optString("Package_Name"));
                            coins.add(jsonObject.optInt("Coins"));
                        }
                    }
                } catch (JSONException e) {
                    // A malformed element stops parsing there, and the apps already added stay in
                    // the lists.
                    e.printStackTrace();
                }
            } else {
                // A cancelled task gets onCancelled instead of onPostExecute, so the loading panel
                // stays up.
                cancel(true);
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            if (icons != AppListActivity.this.icons)
                return;
            // With no uninstalled apps the message shows and only the spinner is hidden; the list
            // itself stays gone.
            if (icons.size() > 0) {
                listview.setAdapter(new ImageAdapter(getApplicationContext(), icons, names, coins));
                listview.setVisibility(View.VISIBLE);
                loadingPanel.setVisibility(View.GONE);
            } else {
                noapps.setVisibility(View.VISIBLE);
                progressbar.setVisibility(View.GONE);
            }
        }
    }

    private boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager
                = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        // Offline when there is no active network or when it is not connected.
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

    private boolean isPackageInstalled(String packagename, PackageManager packageManager) {
        try {
            // Only existence matters here, since a missing package throws NameNotFoundException.
            packageManager.getPackageInfo(packagename, PackageManager.GET_ACTIVITIES);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    class MoreAppsAsyncTask extends AsyncTask<String, String, Void> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Runs on the UI thread before the request; the request is still sent even when the
            // dialog has been shown.
            if (!isNetworkAvailable())
                noInternetDialog();
        }

        @Override
        protected Void doInBackground(String... params) {
            HttpClient httpClient = new DefaultHttpClient();
            try {
                String package_name = params[0];
                // Asks for up to 100 records sorted by Coins descending, leaving out the row whose
                // Package_Name is this app's own package.
                HttpGet httpGet = new HttpGet(CS_Init.server() + application_id + "/" + secret_key + "/data/GaldeVex?pageSize=100&sortBy=Coins%20desc&where=Package_Name!%3D%27" + package_name + "%27");
                httpGet.addHeader("application-type", "REST");
                HttpResponse httpResponse = httpClient.execute(httpGet);
                if (httpResponse.getStatusLine().getStatusCode() == 200) {
                    // Writes the activity's server_response field, so later resumes parse this
                    // answer without fetching again.
                    server_response = EntityUtils.toString(httpResponse.getEntity());
                    Log.i("Interstitial response", server_response);
                } else {
                    Log.i("Interstitial response", "Failed to get Interstitial response");
                    // dialogs must be created on the UI thread
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            noInternetDialog();
                        }
                    });
                }
            } catch (Exception e) {
                e.printStackTrace();
                // No server answered: the same dialog as a failed answer.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        noInternetDialog();
                    }
                });
            } finally {
                // Closes connections whether the request succeeded or threw.
                httpClient.getConnectionManager().shutdown();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // On failure the field stays null and nothing is parsed; the dialog has been shown.
            if (server_response != null) {
                // Also cached in CS_Init so a later AppListActivity instance starts without a
                // fetch.
                CS_Init.appslist_response = server_response;
                new MyAsyncTask().execute(server_response);
            }
        }
    }

}
