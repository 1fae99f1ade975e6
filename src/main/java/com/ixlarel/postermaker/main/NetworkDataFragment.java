/*
 * Shows one category's poster templates in a two-column grid and gates opening them behind
 * purchase state kept in shared preferences. onCreateView picks the grid's source: local database
 * rows when the category is marked loaded-from-DB, a server response already parsed in this
 * fragment, or a fresh Volley request that ends in loadServerData. A tap goes through onItemClick,
 * which either raises the slide-up in-app panel with a price or download prompt, or launches
 * PosterActivity. The panel button opens the premium dialog backed by four billing objects, or
 * runs downloadAndSaveData. That download rescales each template to this screen on a worker
 * thread, stores thumbnails and rows, and on dialog dismissal switches the grid to database data,
 * while billing results arrive through onUpdateBilling.
 */
package com.ixlarel.postermaker.main;

import android.app.Dialog;
import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.ixlarel.postermaker.R;
import com.ixlarel.postermaker.adapter.DBFramesRecyclerAdapter;
import com.ixlarel.postermaker.adapter.NetworkFramesRecyclerAdapter;
import com.ixlarel.postermaker.create.DatabaseHandler;
import com.ixlarel.postermaker.create.NetworkQueryHelper;
import com.ixlarel.postermaker.create.OnDataChanged;
import com.ixlarel.postermaker.create.TemplateInfo;
import com.ixlarel.postermaker.util.IabHelper;
import com.ixlarel.postermaker.utility.ImageUtils;
import com.fennotro.demo.view.ComponentInfo;
import com.fennotro.textmodule.TextInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import base.RefreshableFragment;
import l2.GlResourceCleaner;
import r2.DisplayUtils;

public class NetworkDataFragment extends Fragment implements OnDataChanged, BillingUpdateInterface, RefreshableFragment {

    private RecyclerView recyclerView;
    private NetworkFramesRecyclerAdapter networkFrameAdapter;
    private DBFramesRecyclerAdapter dbFrameAdapter;
    /**
     * Backs dbFrameAdapter. refreshContent clears and refills this same list so the adapter sees
     * the change, while a finished download replaces both the list and the adapter.
     */
    private ArrayList<TemplateInfo> dbTemplateList = null;
    /**
     * Raw JSON items from the last parsed server response, rebuilt from scratch on every
     * loadServerData call.
     */
    private ArrayList<JSONObject> netTemplateList = null;
    /**
     * Replaced through setCategoryInfoObject, which must happen before onCreateView, since that
     * method reads the name, SKU and load flags straight away.
     */
    CategoryInfo categoryInfo = new CategoryInfo();
    /**
     * Display size in pixels, with the height reduced by 105 dp. It sizes the adapters' cells and
     * is the target size when downloaded templates are rescaled.
     */
    private float screenWidth, screenHeight;
    Typeface ttf;
    TextView txt_dialog, txt_inappdialog, ttxt;
    RelativeLayout lay_dialog, lay_InAppdialog, lay_tryagain;
    ProgressBar progress_bar;
    /**
     * Four billing helpers. All are created in onCreateView with this fragment as the callback,
     * receive every onActivityResult, and are shut down in onDestroy.
     */
    NetworkCategoryBilling networkCategoryBilling;
    MyBilling myBilling;
    MonthlySubscriptionBilling monthlySubscriptionBilling;
    YearlySubscriptionBilling yearlySubscriptionBilling;
    private Animation animSlideUp, animSlideDown;
    /**
     * Default shared preferences. Purchase flags and prices are stored per category under the
     * category name plus a suffix such as "isItemPurchased" or "price".
     */
    private SharedPreferences preferences;
    LinearLayout btn_inApp;
    /**
     * Set once a server response has been parsed, so a recreated view reuses requestedResponse
     * instead of requesting again.
     */
    private boolean isResponseLoaded = false;
    /**
     * Written true by the download worker thread only after every template was stored. The
     * progress dialog's dismiss listener reads it to choose between showing the database grid and
     * deleting partial data.
     */
    private boolean isServerDataStored = false;
    private JSONObject requestedResponse = null;
    /**
     * The template last tapped in the database grid, or null after a server-grid tap. After a
     * download or purchase it is replayed through onItemClick(0, ...).
     */
    TemplateInfo curTemplateInfo = null;
    /**
     * Tap guard for database items. The click listener clears it before calling onItemClick, which
     * sets it back on entry; launching PosterActivity clears it again until onResume resets it.
     */
    boolean isRecyclerClickable = true;

    public void setCategoryInfoObject(CategoryInfo categoryInfo) {
        this.categoryInfo = categoryInfo;
    }

    /**
     * Creates the billing helpers, measures the screen, wires views and listeners, then fills the
     * grid from one of three sources in priority order.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_my_template, container, false);

        // Each billing object is started with onCreate here, before any purchase button that calls
        // it can be shown.
        networkCategoryBilling = new NetworkCategoryBilling(getActivity(),
                categoryInfo.getCatName(), categoryInfo.getSku(), this);
        networkCategoryBilling.onCreate();

        myBilling = new MyBilling(getActivity(), this);
        myBilling.onCreate();

        monthlySubscriptionBilling = new MonthlySubscriptionBilling(getActivity(), this);
        monthlySubscriptionBilling.onCreate();

        yearlySubscriptionBilling = new YearlySubscriptionBilling(getActivity(), this);
        yearlySubscriptionBilling.onCreate();


        DisplayMetrics metrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
        screenWidth = metrics.widthPixels;
        // Subtracts 105 dp, converted to pixels by DisplayUtils.dpToPx, from the full display
        // height. For a 1920-pixel-high display where that conversion gives 315, the working
        // height is 1605.
        screenHeight = metrics.heightPixels - DisplayUtils.dpToPx(getActivity(), 105.0f);

        // Copies the working size into static fields of GlResourceCleaner, truncating the floats
        // to int.
        GlResourceCleaner.currentScreenWidth = (int) screenWidth;
        GlResourceCleaner.currentScreenHeight = (int) screenHeight;

        recyclerView = (RecyclerView) v.findViewById(R.id.recyclerView);
        // Two columns, which is why the server adapter is later given half the screen width as its
        // cell size.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(getActivity(), 2);
        recyclerView.setLayoutManager(gridLayoutManager);

        lay_tryagain = (RelativeLayout) v.findViewById(R.id.lay_tryagain);
        progress_bar = (ProgressBar) v.findViewById(R.id.progress_bar);
        // The spinner starts visible and is hidden by whichever loading path finishes, on success
        // or failure.
        progress_bar.setVisibility(View.VISIBLE);
        lay_dialog = (RelativeLayout) v.findViewById(R.id.lay_dialog);
        lay_InAppdialog = (RelativeLayout) v.findViewById(R.id.lay_InAppdialog);
        txt_dialog = (TextView) v.findViewById(R.id.txt_dialog);
        btn_inApp = (LinearLayout) v.findViewById(R.id.lay_inApp);
        animSlideUp = GlResourceCleaner.getAnimUp(getActivity());
        animSlideDown = GlResourceCleaner.getAnimDown(getActivity());
        ttf = GlResourceCleaner.getTextTypeface(getActivity());
        txt_inappdialog = (TextView) v.findViewById(R.id.txt_inappdialog);
        txt_dialog.setTypeface(ttf);
        txt_inappdialog.setTypeface(ttf);
        ttxt = (TextView) v.findViewById(R.id.ttxt);
        ttxt.setTypeface(ttf);

        preferences = PreferenceManager.getDefaultSharedPreferences(getActivity());

        // Retry hides the error layout and repeats the image-list request. Only the two server
        // paths, a failed request or an empty or unparsable response, ever show lay_tryagain.
        v.findViewById(R.id.btn_retry).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                progress_bar.setVisibility(View.VISIBLE);
                lay_tryagain.setVisibility(View.GONE);
                requestData();
            }
        });

        // An unpurchased category opens the premium dialog, and a purchased one downloads the full
        // templates. onUpdateBilling may later replace this listener with one that always
        // downloads.
        btn_inApp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!categoryInfo.isPurchased()){
                    showPremiumDialog(categoryInfo.getCatName());
                } else {
                    downloadAndSaveData();
                }
            }
        });

        // The root view must be focusable and focused to receive key events through the
        // OnKeyListener below.
        v.setFocusableInTouchMode(true);
        v.requestFocus();
        v.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {

                // Back closes the in-app panel when it is visible and consumes the event.
                // Returning false in every other case leaves back handling to the activity.
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    if (lay_InAppdialog.getVisibility() == View.VISIBLE) {

                        lay_InAppdialog.startAnimation(animSlideDown);
                        lay_InAppdialog.setVisibility(View.GONE);

                        return true;
                    }
                }
                return false;
            }
        });

        // Local rows win, then a response parsed earlier in this fragment's life, and only then a
        // network request.
        if (categoryInfo.isLoadFromDB()) {
            DatabaseHandler dbHandler = DatabaseHandler.getDbHandler(getActivity());
            dbTemplateList = dbHandler.getTemplateList(categoryInfo.getCatName());
            dbFrameAdapter = new DBFramesRecyclerAdapter(getActivity(), dbTemplateList, categoryInfo.getCatName(), (int) screenWidth, (int) screenHeight);
            dbFrameAdapter.setClickListeners(new DBFramesRecyclerAdapter.OnItemClickListener() {
                @Override
                public void onImageClick(int pos, TemplateInfo templateInfo) {
					// The flag is cleared before dispatching, so a second tap during handling is
					// dropped; onItemClick restores it on its first line.
					if (isRecyclerClickable) {
						isRecyclerClickable = false;
						onItemClick(pos, templateInfo);
					}
                }

                @Override
                public void onImageLongClick(int pos, TemplateInfo templateInfo) {}
            });
            recyclerView.setAdapter(dbFrameAdapter);
            // Database rows are read synchronously above, so the spinner can be hidden right away.
            progress_bar.setVisibility(View.GONE);
        } else if (isResponseLoaded && requestedResponse != null) {
            loadServerData(requestedResponse);
        } else {
            requestData();
        }

        return v;
    }

    /**
     * Fetches the category's template list with a GET and hands the JSON to loadServerData. On a
     * network error the spinner is replaced by the retry layout.
     */
    private void requestData() {
        // A new queue is created for each request, and either callback stops it once the single
        // request has finished.
        RequestQueue requestQueue = Volley.newRequestQueue(getActivity().getApplicationContext());
        // Only spaces are percent-encoded, so a category "Sale Offers" is sent as "Sale%20Offers".
        String folder_name = categoryInfo.getCatName().replace(" ", "%20");
        String url = GlResourceCleaner.templateServer() + "webservices/PosterMaker/getTemplateImages.php?TemplateCategory=" + folder_name;

        Response.Listener reqListener = new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                requestQueue.stop();
                loadServerData(response);
            }
        };
        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                requestQueue.stop();
                progress_bar.setVisibility(View.GONE);
                lay_tryagain.setVisibility(View.VISIBLE);
            }
        };
        JsonObjectRequest jsonRequest = new JsonObjectRequest(com.android.volley.Request.Method.GET
                , url, null, reqListener, errorListener);
        // Caching is off so every call reaches the server. The timeout is 5000 ms, with Volley's
        // default retry count and backoff multiplier.
        jsonRequest.setShouldCache(false);
        jsonRequest.setRetryPolicy(new DefaultRetryPolicy(5000,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        requestQueue.add(jsonRequest);
    }

    /**
     * Copies the "data" array into netTemplateList and shows it through
     * NetworkFramesRecyclerAdapter. An empty array or a JSON error shows the retry layout instead.
     */
    private void loadServerData(JSONObject response) {
        try {
            JSONArray array = response.getJSONArray("data");
            netTemplateList = new ArrayList<>();
            for (int i = 0; i < array.length(); i++) {
                netTemplateList.add(array.getJSONObject(i));
            }
            // An empty list is shown as a failure, but the response is still cached below, so a
            // recreated view shows the retry layout again without a new request.
            if (netTemplateList.size() != 0) {
                networkFrameAdapter = new NetworkFramesRecyclerAdapter(getActivity(), netTemplateList,
                        categoryInfo.getCatName(), (int) screenWidth / 2);
                networkFrameAdapter.setClickListeners(new NetworkFramesRecyclerAdapter.OnItemClickListener() {
                    @Override
                    public void onImageClick(int pos, JSONObject tempJsonInfo) {
                        // Server items carry no TemplateInfo, so null is passed and onItemClick
                        // ends in a price or download prompt rather than opening the editor.
                        onItemClick(pos, null);
                    }

                    @Override
                    public void onImageLongClick(int pos, JSONObject tempJsonInfo) {}
                });
                recyclerView.setAdapter(networkFrameAdapter);
                progress_bar.setVisibility(View.GONE);
            } else {
                progress_bar.setVisibility(View.GONE);
                lay_tryagain.setVisibility(View.VISIBLE);
            }
            // Cached only after a successful parse; the catch branch leaves any earlier cache as
            // it was.
            isResponseLoaded = true;
            requestedResponse = response;
        } catch (JSONException e) {
            e.printStackTrace();
            progress_bar.setVisibility(View.GONE);
            lay_tryagain.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Decides what a tap shows. If neither the category flag nor the per-category preference marks
     * a purchase, the price panel appears. Otherwise, for database data, the editor opens when the
     * stored count matches, and a download prompt worded for changed or incomplete data appears
     * when it does not. For server data it shows a price panel or a download prompt.
     */
    private void onItemClick(int pos, TemplateInfo templateInfo) {
		curTemplateInfo = templateInfo;
		// Taps are re-enabled as soon as handling starts; only the editor launch below disables
		// them again.
		isRecyclerClickable = true;
        // Keys are built from the category name. For category "Party" the flag is
        // "PartyisItemPurchased" and the price is "Partyprice", whose fallback shown in ttxt is
        // "$2.99".
        if (!categoryInfo.isPurchased() && !preferences.getBoolean(categoryInfo.getCatName() + "isItemPurchased", false)) {

            ttxt.setText(preferences.getString(categoryInfo.getCatName() + "price", "$2.99"));
            Resources resources = getActivity().getResources();
            // The panel text is the get string, the template count, the premium string, the quoted
            // category name and the txt_defalut string, joined by spaces.
            String str = resources.getString(R.string.get) + " " + categoryInfo.getTemplateCount() + " " +
                    resources.getString(R.string.premium) + " \"" + categoryInfo.getCatName() + "\" " +
                    resources.getString(R.string.txt_defalut);
            txt_inappdialog.setText(str);
            lay_InAppdialog.setVisibility(View.VISIBLE);
            lay_InAppdialog.startAnimation(animSlideUp);

        } else {
            if (categoryInfo.isLoadFromDB()) {
                if (categoryInfo.isTemplateCountMatch()) {
                    Intent i = new Intent(getActivity(), PosterActivity.class);
                    // A non-null template passes its TEMPLATE_ID; only a null curTemplateInfo
                    // falls back to the grid position.
                    i.putExtra("resourceName",
							curTemplateInfo != null ? curTemplateInfo.getTEMPLATE_ID():pos);
                    i.putExtra("loadUserFrame", false);
                    i.putExtra("Temp_Type", categoryInfo.getCatName());
                    // Blocks further taps until onResume runs, for example on returning from
                    // PosterActivity.
                    isRecyclerClickable = false;
                    // Started through the activity, so the result is delivered to the activity's
                    // onActivityResult first.
                    getActivity().startActivityForResult(i, 1124);
                } else if (categoryInfo.isStatusChange()) {
                    ttxt.setText(getResources().getString(R.string.download));
                    txt_inappdialog.setText(getResources().getString(R.string.download_changed_data));
                    lay_InAppdialog.setVisibility(View.VISIBLE);
                    lay_InAppdialog.startAnimation(animSlideUp);
                } else {
                    ttxt.setText(getResources().getString(R.string.download));
                    txt_inappdialog.setText(getResources().getString(R.string.download_uncompleted_data));
                    lay_InAppdialog.setVisibility(View.VISIBLE);
                    lay_InAppdialog.startAnimation(animSlideUp);
                }
            } else {
                // Reached only when isPurchased() is true but the preference flag is unset,
                // because the outer else runs when either of the two holds.
                if (!preferences.getBoolean(categoryInfo.getCatName() + "isItemPurchased", false)) {
                    ttxt.setText(preferences.getString(categoryInfo.getCatName() + "price", "$2.99"));
                    txt_inappdialog.setText(getActivity().getResources().getString(R.string.inapp_temp2));
                    lay_InAppdialog.setVisibility(View.VISIBLE);
                    lay_InAppdialog.startAnimation(animSlideUp);
                } else {
                    ttxt.setText(getResources().getString(R.string.download));
                    txt_inappdialog.setText(getResources().getString(R.string.download_template));
                    lay_InAppdialog.setVisibility(View.VISIBLE);
                    lay_InAppdialog.startAnimation(animSlideUp);
                }
            }
        }
    }

	/**
	 * Re-enables grid taps whenever the fragment returns to the foreground, such as after
	 * PosterActivity closes.
	 */
	@Override
	public void onResume() {
		super.onResume();
		isRecyclerClickable = true;
	}

    /**
     * Refills the existing list in place so the current database adapter updates. It does nothing
     * while the grid is server-backed and dbFrameAdapter is still null.
     */
    @Override
    public void refreshContent() {
        if (dbFrameAdapter != null) {
            dbTemplateList.clear();
            dbTemplateList.addAll(DatabaseHandler.getDbHandler(getActivity()).getTemplateList(categoryInfo.getCatName()));
            dbFrameAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Only logs; the grid is left unchanged.
     */
    @Override
    public void updateAdapter() {
        Log.i("testing", "Frame Updated");
    }

    /**
     * Every activity result is forwarded to all four billing objects with the same arguments.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        networkCategoryBilling.onActivityResult(requestCode, resultCode, data);
        myBilling.onActivityResult(requestCode, resultCode, data);
        monthlySubscriptionBilling.onActivityResult(requestCode, resultCode, data);
        yearlySubscriptionBilling.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Shuts the billing objects down in a fixed order. An exception from one is logged, and the
     * ones after it in the sequence are not called.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            networkCategoryBilling.onDestroy();
            myBilling.onDestroy();
            monthlySubscriptionBilling.onDestroy();
            yearlySubscriptionBilling.onDestroy();
        } catch (IabHelper.IabAsyncInProgressException e) {
            e.printStackTrace();
        } catch (NullPointerException e) {
            e.printStackTrace();
        } catch (RuntimeException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds the purchase dialog with a general purchase through myBilling, this category's
     * purchase and the monthly and yearly subscriptions. Each button starts its billing flow and
     * dismisses the dialog, and the outcome comes back through onUpdateBilling.
     */
    private void showPremiumDialog(final String catName) {
        final Dialog dialog = new Dialog(getActivity());
        // The no-title feature has to be requested before setContentView; Android throws if it is
        // requested afterwards.
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.premium_dialog);

        TextView text_headername = (TextView) dialog.findViewById(R.id.headerText);
        text_headername.setTypeface(ttf);
        TextView textRWA = ((TextView) dialog.findViewById(R.id.text_rwa));
        textRWA.setTypeface(ttf);
        TextView textSales = ((TextView) dialog.findViewById(R.id.text_sales));
        textSales.setTypeface(ttf);
        TextView textSports = ((TextView) dialog.findViewById(R.id.text_sports));
        textSports.setTypeface(ttf);
        TextView texteverything = (TextView) dialog.findViewById(R.id.getEverything);
        texteverything.setTypeface(ttf);

        ((TextView) dialog.findViewById(R.id.text_monthlysub)).setTypeface(ttf);
        ((TextView) dialog.findViewById(R.id.text_yearlysub)).setTypeface(ttf);

        // Hides the rel_rwa and rel_sports rows. text_sales is reused further down to show the
        // category name.
        dialog.findViewById(R.id.rel_rwa).setVisibility(View.GONE);
        dialog.findViewById(R.id.rel_sports).setVisibility(View.GONE);

        ((TextView) dialog.findViewById(R.id.txt_subs)).setText(getActivity().getResources().getString(R.string.pre01_));

        Button btn_buy = (Button) dialog.findViewById(R.id.buy_rwa);
        // Button labels come from stored prices. The R.string.inapp text or fixed dollar strings
        // are the fallbacks when no price was ever saved.
        btn_buy.setText(preferences.getString("price", getResources().getString(R.string.inapp)));
        btn_buy.setTypeface(ttf);
        btn_buy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                myBilling.purchaseRemoveAds();
                dialog.dismiss();
            }
        });
        textSales.setText(catName);
        Button btn_buyS = (Button) dialog.findViewById(R.id.buy_sales);
        // Per-category price key, for example "Partyprice" for category "Party".
        btn_buyS.setText(preferences.getString(catName + "price", getResources().getString(R.string.inapp)));
        btn_buyS.setTypeface(ttf);
        btn_buyS.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                networkCategoryBilling.purchaseRemoveAds();
                dialog.dismiss();
            }
        });
        Button btn_buyS1 = (Button) dialog.findViewById(R.id.buy_monthlysub);
        btn_buyS1.setText(preferences.getString("ms_introductoryPrice", "$4.99"));
        btn_buyS1.setTypeface(ttf);
        btn_buyS1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                monthlySubscriptionBilling.purchaseRemoveAds();
                dialog.dismiss();
            }
        });
        Button btn_buyS2 = (Button) dialog.findViewById(R.id.buy_yearlysub);
        btn_buyS2.setText(preferences.getString("ys_introductoryPrice", "$7.99"));
        btn_buyS2.setTypeface(ttf);
        btn_buyS2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                yearlySubscriptionBilling.purchaseRemoveAds();
                dialog.dismiss();
            }
        });
        // The window animation is set on the attributes before show, so the dialog's entry already
        // uses it.
        dialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation_;
        dialog.show();
    }

    /**
     * Downloads every full template of the category and stores it locally. The Volley callback
     * checks the status, then a worker thread clears old category data, saves each thumbnail,
     * rescales geometry to this screen and inserts template, sticker and text rows. The response
     * path closes the progress dialog on every exit, and its dismiss listener acts on
     * isServerDataStored.
     */
    private void downloadAndSaveData() {
        final ProgressDialog pd = new ProgressDialog(getActivity());
        pd.setMessage(getActivity().getResources().getString(R.string.plzwait));
        pd.setCancelable(false);
        // Max starts at 0 and is set to the template count once the array is known, so the bar
        // advances by one for each stored template.
        pd.setMax(0);
        pd.setIndeterminate(false);
        pd.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        pd.show();

        // Reset so a failed run never picks up success left by an earlier download.
        isServerDataStored = false;
        RequestQueue requestQueue = Volley.newRequestQueue(getActivity().getApplicationContext());
        String folder_name = categoryInfo.getCatName().replace(" ", "%20");
        String url = GlResourceCleaner.templateServer() + "webservices/PosterMaker/getTemplates.php?TemplateCategory=" + folder_name;

        Response.Listener reqListener = new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                requestQueue.stop();
                Log.i("ServerResponse", "ServerResponse : " + response);
                try {
                    // The body must contain "response" equal to "success". Anything else just
                    // closes the dialog, which the dismiss listener treats as a failed download.
                    boolean isSuccess = "success".equals(response.getString("response"));
                    if (isSuccess) {
                        // Image fetching and database writes run on a separate thread, because
                        // URL.openStream blocks and network access on the main thread throws on
                        // Android.
                        Thread thread = new Thread(new Runnable() {
                            @Override
                            public void run() {
                                JSONObject template;
                                try {
                                    JSONArray arrTemplates = response.getJSONArray("Templates");

                                    DatabaseHandler dbHandler = DatabaseHandler.getDbHandler(getActivity().getApplicationContext());
                                    // Old rows and files for the category are removed first. A run
                                    // that stops partway leaves an incomplete set, which the
                                    // dismiss listener then deletes as well.
                                    deleteCategoryData(dbHandler);
                                    pd.setMax(arrTemplates.length());

                                    for (int i = 0; i < arrTemplates.length(); i++) {
                                        template = arrTemplates.getJSONObject(i);
                                        // Each thumbnail is fetched from its THUMB_URI_J address
                                        // and re-saved locally as PNG, and the stored row points
                                        // at that local file.
                                        String imageUrl = template.getString("THUMB_URI_J");
                                        String imagePath = null;

                                        boolean isStickerSuccessful = false, isTextsSuccessful = false;
                                        try {
                                            InputStream inputStream = new URL(imageUrl).openStream();
                                            Bitmap bitmap = BitmapFactory.decodeStream(inputStream);
                                            inputStream.close();
                                            imagePath = saveBitmapObject(bitmap);
                                            // One retry. Because the file name uses the current
                                            // millisecond time, the second attempt normally writes
                                            // to a different file.
                                            if (imagePath == null) {
                                                imagePath = saveBitmapObject(bitmap);
                                            }
                                            // Returning here leaves isServerDataStored false, so
                                            // the dismiss listener reports an error and deletes
                                            // what was stored.
                                            if (imagePath == null) {
                                                pd.dismiss();
                                                return;
                                            }
                                            if (imagePath != null) {
                                                Log.i("ServerResponse", "imagePath : " + imagePath);

                                                int w = Integer.parseInt(template.getString("SCREEN_WIDTH"));
                                                int h = Integer.parseInt(template.getString("SCREEN_HEIGHT"));

                                                // RATIO is split on colons and its third and fourth
                                                // fields are used, so it needs at least four parts.
                                                // A value "a:b:4:5" yields a 4 by 5 ratio.
                                                String[] arr = template.getString("RATIO").split(":");
                                                int ratioW = Integer.parseInt(arr[2]);
                                                int ratioH = Integer.parseInt(arr[3]);

                                                // The same ratio is fitted into the SCREEN_WIDTH by
                                                // SCREEN_HEIGHT given in the JSON and into this
                                                // fragment's screen. The quotient of the two fitted
                                                // sizes scales every stored coordinate.
                                                int size[] = ImageUtils.getSizeUsingRatio(ratioW, ratioH, w, h);
                                                int[] curSize = ImageUtils.getSizeUsingRatio(ratioW, ratioH, (int) screenWidth, (int) screenHeight);

                                                // Float division keeps fractions: fitted sizes of
                                                // 720x900 in the JSON and 1080x1350 here give
                                                // factors of 1.5 and 1.5, where integer division
                                                // would give 1.
                                                float seekValueScaleFactorX = curSize[0] / (float) size[0];
                                                float seekValueScaleFactorY = curSize[1] / (float) size[1];

                                                TemplateInfo tblTemplate = new TemplateInfo(template);
                                                tblTemplate.setTHUMB_URI(imagePath);

                                                // Only "Texture" profiles have SEEK_VALUE rescaled,
                                                // using the horizontal factor through
                                                // GlResourceCleaner.getNewSeekValue.
                                                if ("Texture".equals(tblTemplate.getPROFILE_TYPE())) {
                                                    int newBlurCount = GlResourceCleaner.getNewSeekValue(tblTemplate.getSEEK_VALUE(), seekValueScaleFactorX);
                                                    tblTemplate.setSEEK_VALUE("" + newBlurCount);
                                                }

                                                // The returned row id links the stickers and texts
                                                // to this template and is narrowed to int for their
                                                // TEMPLATE_ID.
                                                long tempId = dbHandler.insertTemplateRow(tblTemplate);
                                                JSONArray stickerList = template.getJSONArray("Stickers");
                                                // Stickers are inserted before texts. If either
                                                // fails, the thread stops, and rows already inserted
                                                // stay until the dismiss listener deletes the
                                                // category.
                                                isStickerSuccessful = parseAndInsertStickerList(stickerList, dbHandler, (int) tempId, seekValueScaleFactorX, seekValueScaleFactorY, curSize, 5);

                                                JSONArray textList = template.getJSONArray("TextInfos");
                                                isTextsSuccessful = parseAndInsertTextList(textList, dbHandler, (int) tempId, seekValueScaleFactorX, seekValueScaleFactorY, curSize, 5);
                                                if (!isStickerSuccessful || !isTextsSuccessful) {
                                                    pd.dismiss();
                                                    return;
                                                }
                                            }
                                        } catch (Exception e) {
                                            // Any failure on one template, such as a network
                                            // error, a malformed number or a short RATIO, ends the
                                            // whole download.
                                            e.printStackTrace();
                                            pd.dismiss();
                                            return;
                                        }
                                        if (!isStickerSuccessful || !isTextsSuccessful) {
                                            pd.dismiss();
                                            return;
                                        }
                                        // Progress counts finished templates, so after the first
                                        // one the bar reads 1 of n.
                                        pd.setProgress(i + 1);
                                    }
                                    // Set only after the loop completes, which includes an empty
                                    // Templates array; that case counts as success.
                                    isServerDataStored = true;
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                    pd.dismiss();
                                }
                                // Every way out of the thread dismisses the dialog, and that is
                                // what fires the dismiss listener.
                                pd.dismiss();
                            }
                        });
                        thread.start();
                    } else {
                        pd.dismiss();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    pd.dismiss();
                }
            }
        };
        // On a network failure the dismiss listener is removed before dismissing, so only the
        // network error dialog appears and no database cleanup runs.
        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                requestQueue.stop();
                pd.setOnDismissListener(null);
                pd.dismiss();

                final Dialog errorDialog = new Dialog(getActivity(), android.R.style.Theme_DeviceDefault_Dialog);
                errorDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                errorDialog.setCancelable(true);
                errorDialog.setContentView(R.layout.save_success_dialog);
                ((TextView) errorDialog.findViewById(R.id.header)).setText(getResources().getString(R.string.net_err));
                ((TextView) errorDialog.findViewById(R.id.txt_free)).setText(getResources().getString(R.string.net_err_msg));
                Button btn_ok = (Button) errorDialog.findViewById(R.id.btn_ok);
                btn_ok.setTypeface(ttf, Typeface.BOLD);
                btn_ok.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        errorDialog.dismiss();
                    }
                });
                errorDialog.show();
            }
        };

        // Registered before the request is queued, so every dismissal from the response path
        // reaches it. On success it installs a fresh database adapter, updates the category flags,
        // closes the panel and replays the last tap. On failure it shows an error dialog and
        // deletes the category data.
        pd.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                DatabaseHandler dbHandler = DatabaseHandler.getDbHandler(getActivity());
                if (isServerDataStored) {
                    dbTemplateList = dbHandler.getTemplateList(categoryInfo.getCatName());
                    dbFrameAdapter = new DBFramesRecyclerAdapter(getActivity(), dbTemplateList, categoryInfo.getCatName(), (int) screenWidth, (int) screenHeight);
                    dbFrameAdapter.setClickListeners(new DBFramesRecyclerAdapter.OnItemClickListener() {
                        @Override
						public void onImageClick(int pos, TemplateInfo templateInfo) {
							if (isRecyclerClickable) {
								isRecyclerClickable = false;
								onItemClick(pos, templateInfo);
							}
						}

                        @Override
                        public void onImageLongClick(int pos, TemplateInfo templateInfo) {}
                    });
                    recyclerView.setAdapter(dbFrameAdapter);
                    progress_bar.setVisibility(View.GONE);
                    // With these flags set, a purchased category's next tap takes the database
                    // branch and opens the editor directly.
                    categoryInfo.setLoadFromDB(true);
                    categoryInfo.setTemplateCountMatch(true);
                    SharedPreferences.Editor editor = preferences.edit();
                    // Stores the category's getLastUpdated value, under a key such as
                    // "PartyisStatusChange" for category "Party".
                    editor.putString(categoryInfo.getCatName() + "isStatusChange", categoryInfo.getLastUpdated());
                    editor.commit();
                    categoryInfo.setStatusChange(false);

                    lay_InAppdialog.startAnimation(animSlideDown);
                    lay_InAppdialog.setVisibility(View.GONE);
					// Replays the tap that led to the download. Position 0 is not used, because a
					// non-null template supplies its own id.
					if (curTemplateInfo != null) {
						onItemClick(0, curTemplateInfo);
					}
                } else {
                    final Dialog errorDialog = new Dialog(getActivity(), android.R.style.Theme_DeviceDefault_Dialog);
                    errorDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    errorDialog.setCancelable(true);
                    errorDialog.setContentView(R.layout.save_success_dialog);
                    ((TextView) errorDialog.findViewById(R.id.header)).setText(getResources().getString(R.string.net_err));
                    ((TextView) errorDialog.findViewById(R.id.txt_free)).setText(getResources().getString(R.string.downloading_err));
                    Button btn_ok = (Button) errorDialog.findViewById(R.id.btn_ok);
                    btn_ok.setTypeface(ttf, Typeface.BOLD);
                    btn_ok.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {
                            errorDialog.dismiss();
                        }
                    });
                    errorDialog.show();
                    // Removes whatever a partial run wrote, so the category is not left
                    // half-stored.
                    deleteCategoryData(dbHandler);
                }
            }
        });

        // No retry policy is set here, so this request uses Volley's default policy, unlike
        // requestData.
        JsonObjectRequest jsonRequest = new JsonObjectRequest(com.android.volley.Request.Method.GET
                , url, null, reqListener, errorListener);
        jsonRequest.setShouldCache(false);
        requestQueue.add(jsonRequest);
    }

    /**
     * Deletes the category's database rows, then every file in DCIM/Poster Maker/.data/<category>,
     * with a media scanner broadcast for each file.
     */
    public void deleteCategoryData(DatabaseHandler dbHandler) {
        dbHandler.deleteTemplateInfo(categoryInfo.getCatName());
        File myDirectory = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
        File directory = new File(myDirectory, "/Poster Maker/.data/" + categoryInfo.getCatName());
        if (directory.exists() && directory.isDirectory()) {
            for (File file : directory.listFiles()) {
                try {
                    // If the file still exists, deletion is tried again on its canonical path and
                    // then through Context.deleteFile by name.
                    file.delete();
                    if (file.exists()) {
                        try {
                            file.getCanonicalFile().delete();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        if (file.exists()) {
                            getActivity().getApplicationContext().deleteFile(file.getName());
                        }
                    }
                    // Asks the media scanner to rescan the path so removed files drop out of media
                    // listings.
                    getActivity().sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
                            Uri.fromFile(file)));
                } catch (Exception e) {
                    // A failure on one file shows a toast, and the loop goes on to the next file.
                    Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.error), Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    /**
     * Writes the bitmap as a quality-100 PNG into the category's data folder, named thumb_
     * followed by the millisecond time and .png. It returns the path, or null if writing throws.
     */
    private String saveBitmapObject(Bitmap frame) {
        File myDirectory = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
        File directory = new File(myDirectory, "/Poster Maker/.data/" + categoryInfo.getCatName());
        // mkdirs creates any missing parent folders and leaves existing ones alone.
        directory.mkdirs();
        String fileThumbName = "thumb_" + System.currentTimeMillis() + ".png";
        File filethumb = new File(directory, fileThumbName);
        // A leftover file with the same time-based name is removed first.
        if (filethumb.exists()) {
            filethumb.delete();
        }
        try {
            FileOutputStream out = new FileOutputStream(filethumb);
            frame.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.close();
        } catch (Exception e) {
            e.printStackTrace();
            Log.i("testing", "Exception" + e.getMessage());
            return null;
        }
        return filethumb.getPath();
    }

    /**
     * Builds a ComponentInfo for each sticker, links it to templateId, scales position and size by
     * the two factors and inserts it. The first JSON error returns false and leaves earlier
     * stickers inserted; an empty list returns true.
     */
    private boolean parseAndInsertStickerList(JSONArray stickerList, DatabaseHandler dbHandler, int templateId, float newStickerSeekX, float newStickerSeekY, int[] cursize, int adsStartPos) {
        for (int j = 0; j < stickerList.length(); j++) {
            try {
                JSONObject stickerInfo = stickerList.getJSONObject(j);
                ComponentInfo componentInfo = new ComponentInfo(stickerInfo);
                componentInfo.setTEMPLATE_ID(templateId);
                componentInfo.setPOS_X(componentInfo.getPOS_X() * newStickerSeekX);
                componentInfo.setPOS_Y(componentInfo.getPOS_Y() * newStickerSeekY);

                // Sizes round to the nearest integer: a width of 101 at factor 1.5 is 151.5,
                // stored as 152.
                componentInfo.setWIDTH(Math.round(componentInfo.getWIDTH() * newStickerSeekX));
                componentInfo.setHEIGHT(Math.round(componentInfo.getHEIGHT() * newStickerSeekY));
                // FIELD_TWO is rescaled through GlResourceCleaner.getMarginFloat with both
                // factors.
                componentInfo.setFIELD_TWO(GlResourceCleaner.getMarginFloat(componentInfo.getFIELD_TWO(), newStickerSeekX, newStickerSeekY, 0));
                dbHandler.insertComponentInfoRow(componentInfo);
            } catch (JSONException e) {
                e.printStackTrace();
                return false;
            }
        }
        return true;
    }

    /**
     * Follows the same insert pattern for text layers, and also scales SHADOW_PROG and FIELD_ONE
     * by the horizontal factor.
     */
    private boolean parseAndInsertTextList(JSONArray textList, DatabaseHandler dbHandler, int templateId, float newSeekValueScaleFactorX, float newSeekValueScaleFactorY, int[] cursize, int adsStartPos) {
        for (int j = 0; j < textList.length(); j++) {
            try {
                JSONObject textInfo = textList.getJSONObject(j);
                TextInfo newText = new TextInfo(textInfo);
                newText.setTEMPLATE_ID(templateId);

                newText.setPOS_X(newText.getPOS_X() * newSeekValueScaleFactorX);
                newText.setPOS_Y(newText.getPOS_Y() * newSeekValueScaleFactorY);
                newText.setWIDTH(Math.round(newText.getWIDTH() * newSeekValueScaleFactorX));
                newText.setHEIGHT(Math.round(newText.getHEIGHT() * newSeekValueScaleFactorY));
                // These two casts truncate rather than round: 7 at factor 1.5 is 10.5 and becomes
                // 10.
                newText.setSHADOW_PROG((int) (newText.getSHADOW_PROG() * newSeekValueScaleFactorX));
                newText.setFIELD_ONE((int) (newText.getFIELD_ONE() * newSeekValueScaleFactorX));
                newText.setFIELD_TWO(GlResourceCleaner.getMarginFloat(newText.getFIELD_TWO(), newSeekValueScaleFactorX, newSeekValueScaleFactorY, 0));
                dbHandler.insertTextRow(newText);
            } catch (JSONException e) {
                e.printStackTrace();
                return false;
            }
        }
        return true;
    }


    /**
     * Clamps a width and height to cursize. A negative margin widens the limit by its magnitude;
     * margin is "x,y" in integers, and both margins stay 0 when it is empty.
     */
    private int[] getActualWidthHeight(int origWidth, int origHeight, int[] cursize, String margin) {
        int margin_x = 0, margin_y = 0;
        if (!"".equals(margin)) {
            String marginArr[] = margin.split(",");
            margin_x = Integer.parseInt(marginArr[0]);
            margin_y = Integer.parseInt(marginArr[1]);
        }
        int screenExceed_x = 0, screenExceed_y = 0;
        screenExceed_x = cursize[0];
        screenExceed_y = cursize[1];
        if (margin_x < 0) {
            // Example: cursize[0] 1080 and margin_x -20 give a limit of 1100, so an origWidth of
            // 1200 comes back as 1100.
            screenExceed_x = cursize[0] - margin_x;
        }
        if (margin_y < 0) {
            screenExceed_y = cursize[1] - margin_y;
        }
        if (origWidth > screenExceed_x) {
            origWidth = screenExceed_x;
        }
        if (origHeight > screenExceed_y) {
            origHeight = screenExceed_y;
        }
        return new int[]{origWidth, origHeight};
    }

    /**
     * Billing callback carrying an SKU string. It proceeds if this category's purchase flag is
     * set, or if a subscription SKU arrives with its purchased preference set; otherwise it only
     * logs the SKU. Subscriptions then unlock every flag and known category, and the panel either
     * offers a download or closes and replays the last tap.
     */
    @Override
    public void onUpdateBilling(String SKU) {
        // The MY_PREFS_NAME file receives the general flags, while the default preferences used
        // elsewhere in this fragment receive the purchase flags.
        SharedPreferences preferences = getActivity().getSharedPreferences("MY_PREFS_NAME", Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = preferences.edit();
        if (this.preferences.getBoolean(categoryInfo.getCatName() + "isItemPurchased", false)
                || (SKU.equals("MonthlySub") && this.preferences.getBoolean("isMSPurchased", false))
                || (SKU.equals("YearlySub") && this.preferences.getBoolean("isYSPurchased", false))) {
            edit.putBoolean("isInAppTemp", true);
            edit.commit();

            // Only the two subscription SKUs unlock everything; a single category purchase skips
            // these writes.
            if (SKU.equals("MonthlySub") || SKU.equals("YearlySub")) {
                SharedPreferences.Editor editor = this.preferences.edit();
                editor.putBoolean("removeWatermark", true);
                editor.putBoolean("isAdsDisabled", true);
                editor.putBoolean("isBFDPurchased", true);
                editor.putBoolean("isHSDPurchased", true);
                editor.putBoolean("isSEDPurchased", true);
                // Category arrays are updated only once NetworkQueryHelper reports a loaded
                // result. Both the stored flags and the in-memory objects are marked purchased, so
                // the two agree.
                if (NetworkQueryHelper.isResultLoaded) {
                    for (int i = 0; i < DynamicBillingCheck.serverCatArr.length; i++) {
                        editor.putBoolean(DynamicBillingCheck.serverCatArr[i].getCatName() + "isItemPurchased", true);
                        DynamicBillingCheck.serverCatArr[i].setPurchased(true);
                    }
                    for (int i = 0; i < DynamicBillingCheck.dbCatArr.length; i++) {
                        editor.putBoolean(DynamicBillingCheck.dbCatArr[i].getCatName() + "isItemPurchased", true);
                        DynamicBillingCheck.dbCatArr[i].setPurchased(true);
                    }
                }
                editor.commit();
                edit.putString("rating123", "yes");
                edit.putString("purchase", "yes");
                edit.commit();
            }

            if (!categoryInfo.isLoadFromDB()) {
                ttxt.setText(getResources().getString(R.string.download));
                txt_inappdialog.setText(getResources().getString(R.string.download_template));
                lay_InAppdialog.setVisibility(View.VISIBLE);
                lay_InAppdialog.startAnimation(animSlideUp);
                // Replaces the panel button's listener so the next press downloads without
                // checking purchase state again.
                btn_inApp.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        downloadAndSaveData();
                    }
                });
            } else {
                // The category is already database-backed in this branch; marking it purchased
                // lets onItemClick pass its purchase check.
                categoryInfo.setLoadFromDB(true);
                categoryInfo.setPurchased(true);
                if (lay_InAppdialog.getVisibility() == View.VISIBLE) {
                    lay_InAppdialog.startAnimation(animSlideDown);
                    lay_InAppdialog.setVisibility(View.GONE);
                }
				if (curTemplateInfo != null) {
					onItemClick(0, curTemplateInfo);
				}
            }
        } else {
            Log.e("Billing", "" + SKU);
        }
    }

    @Override
    public void updateInstLay(boolean b) {}

    /**
     * Uploads one database template. It rebuilds the template's JSON with this screen size and its
     * sticker and text rows, posts the thumbnail and JSON as a multipart form, and shows the
     * resulting status text in a dialog.
     */
    private class UploadTemplateAsync extends AsyncTask<String, String, String> {
        /**
         * Created with the task object, shown in onPreExecute and dismissed in onPostExecute.
         */
        final ProgressDialog pd = new ProgressDialog(getActivity());
        boolean isUploaded = false;
        /**
         * Index into dbTemplateList of the template to upload.
         */
        int pos = 0;

        public UploadTemplateAsync(int position) {
            pos = position;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pd.setMessage(getActivity().getResources().getString(R.string.plzwait));
            pd.setCancelable(false);
            pd.show();
        }

        /**
         * Runs off the main thread. Every path sets status to a success message or to one of three
         * numbered failure messages.
         */
        @Override
        protected String doInBackground(String... params) {
            String status = "";
            try {
                DatabaseHandler dbHandler = DatabaseHandler.getDbHandler(getActivity());

                //Template's Data
                TemplateInfo tempInfo = dbTemplateList.get(pos);
                String imagePath = tempInfo.getTHUMB_URI();
                JSONObject template = tempInfo.getTemplateJson();
                ArrayList<TextInfo> textList = dbHandler.getTextInfoList(tempInfo.getTEMPLATE_ID());
                // Only components of type "STICKER" are included.
                ArrayList<ComponentInfo> stickerList = dbHandler.getComponentInfoList(tempInfo.getTEMPLATE_ID(), "STICKER");
                JSONArray arrText = new JSONArray(), arrSticker = new JSONArray();
                for (TextInfo text : textList) {
                    arrText.put(text.getTextJson());
                }
                for (ComponentInfo componentInfo : stickerList) {
                    arrSticker.put(componentInfo.getComponentJson());
                }
                // The screen size is overwritten with this device's working size, which
                // downloadAndSaveData later reads as the source size when rescaling.
                template.put("SCREEN_WIDTH", String.valueOf((int) screenWidth));
                template.put("SCREEN_HEIGHT", String.valueOf((int) screenHeight));
                template.put("Stickers", arrSticker);
                template.put("TextInfos", arrText);

                //Uploading
                final MediaType MEDIA_TYPE_PNG = MediaType.parse("image/png");
                // Connecting and writing time out after 15 seconds, reading after 30.
                OkHttpClient client = new OkHttpClient.Builder()
                        .connectTimeout(15, TimeUnit.SECONDS)
                        .writeTimeout(15, TimeUnit.SECONDS)
                        .readTimeout(30, TimeUnit.SECONDS)
                        .build();
                File sourceFile = new File(imagePath);
                // The "image" part carries the PNG under its own file name, and the "name" part
                // carries the whole template JSON as text.
                RequestBody requestBody = new MultipartBody.Builder()
                        .setType(MultipartBody.FORM)
                        .addFormDataPart("image", sourceFile.getName(), RequestBody.create(MEDIA_TYPE_PNG, sourceFile))
                        .addFormDataPart("name", template.toString())
                        .build();
                String url = GlResourceCleaner.templateServer() + "webservices/PosterMaker/uploadTemplate.php";
                Request request = new Request.Builder()
                        .url(url)
                        .post(requestBody)
                        .build();
                // execute blocks until the server replies, which is acceptable here because
                // doInBackground runs off the main thread.
                okhttp3.Response response = client.newCall(request).execute();
                if (!response.isSuccessful()) {
                    Log.d("response", "response failed");
                    status = "Uploading failed1 : " + response.networkResponse().body().toString();
                } else {
                    JSONObject responseObject = new JSONObject(response.body().string());
                    // Upload success requires "status" equal to "success" in the reply; otherwise
                    // the reply's message is shown.
                    boolean isSuccess = "success".equals(responseObject.getString("status"));
                    if (isSuccess) {
                        status = "Template successfuly uploaded. " + pos;
                        isUploaded = true;
                    } else {
                        status = "Uploading failed2 : " + responseObject.getString("message");
                    }
                    Log.d("response", responseObject.toString() + " " + pos);
                }
                dbHandler.close();
            } catch (Exception e) {
                Log.i("testing", "Exception " + e.getMessage());
                e.printStackTrace();
                status = "Uploading failed3 : " + e.getMessage();
            }
            return status;
        }

        /**
         * Runs on the main thread: it closes the progress dialog and shows the status in the
         * shared dialog layout with its header hidden.
         */
        @Override
        protected void onPostExecute(String status) {
            super.onPostExecute(status);
            pd.dismiss();

            final Dialog dialog = new Dialog(getActivity(), android.R.style.Theme_DeviceDefault_Dialog);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.setContentView(R.layout.save_success_dialog);
            ((RelativeLayout) dialog.findViewById(R.id.lay_header)).setVisibility(View.GONE);
            ((TextView) dialog.findViewById(R.id.txt_free)).setText(status);
            Button btn_ok = (Button) dialog.findViewById(R.id.btn_ok);
            btn_ok.setTypeface(ttf, Typeface.BOLD);
            btn_ok.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }
}
