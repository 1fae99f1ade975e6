/*
 * Shows a grid of background images and decides which taps reach the host activity: positions 0 to
 * 8 pass straight through, and the rest need an unlock flag in the private "MY_PREFS_NAME"
 * preferences. When an item is locked, a dialog offers either a rating, which opens the app's
 * store page and sets the flag at once, or an in-app purchase run through MyBilling. A receiver
 * for the "Remove_Watermark" broadcast sets both flags when the default preferences report ads
 * disabled, rebuilds the grid and replays the last locked position kept in pos. The host activity
 * must implement OnGetImageOnTouch.
 */
package com.ixlarel.postermaker.main;

import android.app.Activity;
import android.app.Dialog;
import android.app.Fragment;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.ixlarel.postermaker.R;
import com.ixlarel.postermaker.adapter.FrameAdapter;
import com.ixlarel.postermaker.util.IabHelper;

import l2.GlResourceCleaner;

public class FragmentBackgrounds extends Fragment {
    private GridView gridView;
    /**
     * The host activity cast in onCreateView; every accepted tap is reported with the category
     * "Background" and an empty third argument.
     */
    OnGetImageOnTouch getImage;
    SharedPreferences.Editor editor;
    /**
     * prefs holds the unlock flags "rating123" and "purchase", while preferences is the default
     * file read for "isAdsDisabled" and "price".
     */
    SharedPreferences prefs, preferences;
    MyBilling myBilling;
    /**
     * The last position that opened the unlock dialog, replayed after a rating or the unlock
     * broadcast so the tapped item is applied; it stays 0 until a dialog has been shown.
     */
    int pos = 0;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_my_backgund, container, false);

        // The editor and the reader use the same file, so flags committed through editor are seen
        // by later prefs reads.
        editor = getActivity().getSharedPreferences("MY_PREFS_NAME", Context.MODE_PRIVATE).edit();
        prefs = getActivity().getSharedPreferences("MY_PREFS_NAME", Context.MODE_PRIVATE);

        myBilling = new MyBilling(getActivity());
        // Billing is set up here so it exists before any dialog's purchase button can call
        // purchaseRemoveAds.
        myBilling.onCreate();
        // RECEIVER_NOT_EXPORTED limits delivery to broadcasts from this app; the matching
        // unregister is in onDestroy.
        ContextCompat.registerReceiver(getActivity(), myBroadcast_update, new IntentFilter("Remove_Watermark"), ContextCompat.RECEIVER_NOT_EXPORTED);

        // Throws ClassCastException if the activity does not implement OnGetImageOnTouch.
        getImage = (OnGetImageOnTouch) getActivity();
        gridView = (GridView) view.findViewById(R.id.gridview);
        FrameAdapter adapter = new FrameAdapter(getActivity(), "Background");
        gridView.setAdapter(adapter);

        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // items 9-14 unlock by rating, items from 15 on by purchase
                if (position > 8 && position < 15) {

                    // Only the presence of the flag is checked, so any stored value unlocks. For
                    // example, a tap on position 10 with no flag opens the dialog, and a tap on
                    // position 3 goes straight through.
                    String val = prefs.getString("rating123", null);
                    if (val == null)
                        showDialog(getActivity(), position, "rate");
                    else
                        getImage.ongetPosition(position, "Background", "");
                } else {
                    if (position > 14) {
                        // For example, a tap on position 15 while "purchase" is absent opens the
                        // dialog, even if "rating123" is set.
                        String purchase = prefs.getString("purchase", null);
                        if (purchase == null)
                            showDialog(getActivity(), position, "purchase");
                        else
                            getImage.ongetPosition(position, "Background", "");
                    } else
                        getImage.ongetPosition(position, "Background", "");
                }
            }
        });

        return view;
    }

    private BroadcastReceiver myBroadcast_update = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            preferences = PreferenceManager.getDefaultSharedPreferences(context);
            boolean isAdsDisabled = preferences.getBoolean("isAdsDisabled", false);
            // Broadcasts arriving while the flag is false change nothing.
            if (isAdsDisabled) {
                editor.putString("rating123", "yes");
                editor.putString("purchase", "yes");
                // commit writes both flags synchronously before the grid is rebuilt and the item
                // is applied.
                editor.commit();
                FrameAdapter adapter = new FrameAdapter(getActivity(), "Background");
                gridView.setAdapter(adapter);

                // Applies the item that opened the dialog, or position 0 if no dialog was shown
                // yet.
                getImage.ongetPosition(pos, "Background", "");
            }
        }
    };


    public void showDialog(Activity activity, int position, String rateIs) {
        // Saved so the later unlock paths, the rate button and the broadcast, know which item to
        // apply.
        pos = position;
        preferences = PreferenceManager.getDefaultSharedPreferences(activity);
        final Dialog dialog = new Dialog(activity, android.R.style.Theme_DeviceDefault_Dialog);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(true);
        dialog.setContentView(R.layout.custom_dialog);


        Typeface ttfHeader = GlResourceCleaner.getHeaderTypeface(activity);

        TextView text = (TextView) dialog.findViewById(R.id.txt_header);
        text.setTypeface(ttfHeader);

        RelativeLayout layRate = (RelativeLayout) dialog.findViewById(R.id.layRate);
        RelativeLayout layInApp = (RelativeLayout) dialog.findViewById(R.id.layInApp);

        Button btn_ratenow = (Button) dialog.findViewById(R.id.btn_ratenow);
        Button btn_inapp = (Button) dialog.findViewById(R.id.btn_inapp);
        btn_ratenow.setTypeface(ttfHeader);
        btn_inapp.setTypeface(ttfHeader);

        String val = prefs.getString("rating123", null);
        String purchase = prefs.getString("purchase", null);

        // When "purchase" is already set, neither branch runs and both layouts keep their
        // visibility from custom_dialog.
        if (val == null && purchase == null) {
            layRate.setVisibility(View.VISIBLE);
            layInApp.setVisibility(View.VISIBLE);
        } else if (val != null && purchase == null) {
            layRate.setVisibility(View.GONE);
            layInApp.setVisibility(View.VISIBLE);
        }

        btn_ratenow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String url = "https://play.google.com/store/apps/details?id=" + getActivity().getPackageName();
                Intent i = new Intent(Intent.ACTION_VIEW);
                i.setData(Uri.parse(url));
                startActivity(i);

                // The flag is stored once the store intent has been started. The grid is then
                // rebuilt and pos applied, so positions 9 to 14 open directly on later taps.
                editor.putString("rating123", "yes");
                editor.commit();
                FrameAdapter adapter = new FrameAdapter(getActivity(), "Background");
                gridView.setAdapter(adapter);

                getImage.ongetPosition(pos, "Background", "");

                dialog.dismiss();
            }
        });

        // Shows the stored price, or the default label when none has been saved.
        String inappAmount = preferences.getString("price", "$1.99");
        btn_inapp.setText("" + inappAmount);

        btn_inapp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                myBilling.purchaseRemoveAds();
                // The dialog closes at once; here the purchase unlocks nothing itself, since flags
                // are set only by the broadcast path.
                dialog.dismiss();
            }
        });
        dialog.show();
    }


    @Override
    public void setMenuVisibility(boolean menuVisible) {
        // Before onCreateView runs, gridView is null; the caught NullPointerException makes such
        // early calls skip the refresh.
        if (menuVisible)
            try {
                FrameAdapter adapter = new FrameAdapter(getActivity(), "Background");
                gridView.setAdapter(adapter);
            } catch (NullPointerException npe) {
            }
        super.setMenuVisibility(menuVisible);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Passes results to the billing helper so a purchase it started can finish.
        myBilling.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Each teardown step has its own try, so a billing failure cannot stop the receiver from
        // being unregistered.
        try {
            myBilling.onDestroy();
        } catch (IabHelper.IabAsyncInProgressException e) {
            e.printStackTrace();
        } catch (NullPointerException e) {
            e.printStackTrace();
        } catch (RuntimeException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            // Unregistering a receiver that is not registered throws IllegalArgumentException,
            // which is caught and logged.
            getActivity().unregisterReceiver(myBroadcast_update);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (RuntimeException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
