/*
 * Static helpers for a coin balance kept in default SharedPreferences, plus prefetching and
 * launching of the app list. loadCSAppsAds fetches the list in the background and leaves it in
 * appslist_response for AppListActivity to read at create time. saveInfo records a tapped app as
 * pending, and checkPackageandAddCoin later pays its coins once that package is installed, then
 * clears the pending record. deductCoin spends coins, and the balance counts as 10 while none has
 * been stored.
 */
package com.galdevex.CSlibrary;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

public class CS_Init {

    /**
     * JSON list shared with AppListActivity; null means it was never fetched or the last prefetch
     * failed, and AppListActivity then fetches it itself.
     */
    static String appslist_response = null;

    /** Base URL of the app-list server: the setting cslib.server, loopback by default. */
    static String server() {
        return System.getProperty("cslib.server", "http://127.0.0.1:8766/");
    }

    /**
     * The context is not kept; an instance is needed only to create the inner prefetch task.
     */
    public CS_Init(Context context) {

    }

    /**
     * Arguments reach the task in this order: package, application id, secret key, matching the
     * params indexes it reads.
     */
    public void loadCSAppsAds(String packagename, String application_id, String secret_key) {
        new MoreAppsAsyncTask().execute(packagename, application_id, secret_key);
    }

    public static void launchAppListActivicty(Context context, String application_id, String secret_key, String dev_name) {
        Intent intent = new Intent(context, AppListActivity.class);
        // NEW_TASK lets a context that is not an Activity start the screen.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("dev_name", dev_name);
        intent.putExtra("application_id", application_id);
        intent.putExtra("secret_key", secret_key);
        context.startActivity(intent);
    }

    /**
     * Overwrites any earlier pending app, so only the most recently tapped app can be rewarded.
     */
    public static void saveInfo(Context context, String packagename, String name, int value) {
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor ed = settings.edit();
        ed.putString("packagename", packagename);
        ed.putString("name", name);
        ed.putInt("value", value);
        ed.commit();
    }

    public static void checkPackageandAddCoin(Context context) {
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
        // With nothing pending, the sentinel no package is looked up, and when that is not
        // installed nothing happens.
        String packagename = settings.getString("packagename", "no package");
        boolean bool = isPackageInstalled(packagename, context.getPackageManager());
        if (bool) {
            SharedPreferences.Editor ed = settings.edit();
            // Example: a stored balance of 10 and a pending value of 25 give 35. The edit is
            // committed only at the end, so the reads below still see the old values, and txt3
            // shows this same sum.
            ed.putInt("coins", settings.getInt("coins", 10) + settings.getInt("value", 0));
            final Dialog dialog = new Dialog(context, android.R.style.Theme_DeviceDefault_Dialog_NoActionBar);
            dialog.setContentView(R.layout.dialog_layout);
            TextView txt1 = (TextView) dialog.findViewById(R.id.txt1);
            txt1.setText(Html.fromHtml(context.getResources().getString(R.string.thankyoufor) + " \"<b>" + settings.getString("name", "no name") + "</b>\""));
            txt1.setTypeface(Typeface.createFromAsset(context.getAssets(), "Aileron-Light.otf"), Typeface.NORMAL);
            TextView txt2 = (TextView) dialog.findViewById(R.id.txt2);
            txt2.setText(Html.fromHtml(context.getResources().getString(R.string.youearned) + " <b>" + settings.getInt("value", 0) + " " + context.getResources().getString(R.string.coins) + "</b>"));
            txt2.setTypeface(Typeface.createFromAsset(context.getAssets(), "Aileron-Light.otf"), Typeface.NORMAL);
            TextView txt3 = (TextView) dialog.findViewById(R.id.txt3);
            txt3.setText(Html.fromHtml(context.getResources().getString(R.string.youhavetotal) + " <b>" + (settings.getInt("coins", 10) + settings.getInt("value", 0)) + " " + context.getResources().getString(R.string.coins) + "</b>"));
            txt3.setTypeface(Typeface.createFromAsset(context.getAssets(), "Aileron-Light.otf"), Typeface.NORMAL);

            Button ok = (Button) dialog.findViewById(R.id.ok);
            ok.setTypeface(Typeface.createFromAsset(context.getAssets(), "Aileron-Light.otf"), Typeface.BOLD);
            ok.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            dialog.show();
            // Clearing the pending record in the same commit keeps one install from paying again
            // on later resumes.
            ed.putInt("value", 0);
            ed.putString("name", "no name");
            ed.putString("packagename", "no package");
            ed.commit();
        }
    }

    public static boolean deductCoin(Context context) {
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
        boolean result = false;
        // Any positive balance allows spending, and each call takes 5; for example, 10 becomes 5.
        if (CS_Init.getCoins(context) > 0) {
            SharedPreferences.Editor ed = settings.edit();
            ed.putInt("coins", settings.getInt("coins", 10) - 5);
            ed.commit();
            result = true;
        } else {
            // No coins: show the youdonthave message and return false without touching the
            // balance.
            final Dialog dialog = new Dialog(context, android.R.style.Theme_DeviceDefault_Dialog_NoActionBar);
            dialog.setContentView(R.layout.dialog_layout);
            TextView txt1 = (TextView) dialog.findViewById(R.id.txt1);
            txt1.setText("");
            txt1.setTypeface(Typeface.createFromAsset(context.getAssets(), "Aileron-Light.otf"), Typeface.NORMAL);
            TextView txt2 = (TextView) dialog.findViewById(R.id.txt2);
            txt2.setText(context.getResources().getString(R.string.youdonthave));
            txt2.setTypeface(Typeface.createFromAsset(context.getAssets(), "Aileron-Light.otf"), Typeface.NORMAL);
            TextView txt3 = (TextView) dialog.findViewById(R.id.txt3);
            txt3.setText("");
            txt3.setTypeface(Typeface.createFromAsset(context.getAssets(), "Aileron-Light.otf"), Typeface.NORMAL);

            Button ok = (Button) dialog.findViewById(R.id.ok);
            ok.setTypeface(Typeface.createFromAsset(context.getAssets(), "Aileron-Light.otf"), Typeface.BOLD);
            ok.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
        return result;
    }

    public static int getCoins(Context context) {
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
        // 10 is the starting balance before any coins have been stored.
        return settings.getInt("coins", 10);
    }

    public static boolean isPackageInstalled(String packagename, PackageManager packageManager) {
        try {
            // Found means installed; NameNotFoundException means not installed.
            packageManager.getPackageInfo(packagename, 1);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Non-static inner task, so it needs a CS_Init instance, which loadCSAppsAds supplies.
     */
    class MoreAppsAsyncTask extends AsyncTask<String, String, Void> {

        String response = null;

        @Override
        protected Void doInBackground(String... params) {
            HttpClient httpClient = new DefaultHttpClient();
            try {
                String package_name = params[0];
                String application_id = params[1];
                String secret_key = params[2];
                // Same query as the activity's own fetch: up to 100 records sorted by Coins
                // descending, excluding the given package.
                HttpGet httpGet = new HttpGet(server() + application_id + "/" + secret_key + "/data/GaldeVex?pageSize=100&sortBy=Coins%20desc&where=Package_Name!%3D%27" + package_name + "%27");
                httpGet.addHeader("application-type", "REST");
                HttpResponse httpResponse = httpClient.execute(httpGet);
                if (httpResponse.getStatusLine().getStatusCode() == 200) {
                    response = EntityUtils.toString(httpResponse.getEntity());
                    Log.i("Interstitial response", response);
                } else {
                    Log.i("Interstitial response", "Failed to get Interstitial response");
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                httpClient.getConnectionManager().shutdown();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // Runs on the UI thread; a failed fetch leaves response null and so clears any earlier
            // cached list.
            appslist_response = response;
        }
    }

}
