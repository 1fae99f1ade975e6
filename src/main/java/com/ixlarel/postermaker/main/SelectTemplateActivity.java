/*
 * Shows template categories as a swipeable pager with a matching row of tabs in the button font,
 * plus a back button and an optional ad banner. onCreate shows a blocking progress dialog and
 * waits for TemplateLoader. Once templates are available, loadTemplates reads them from
 * DatabaseHandler, builds the pager and tabs, and dismisses the dialog. Tapping a tab moves the
 * pager, and swiping a page moves the tab selection. A boolean "isChanged" in shared preferences
 * is cleared on create and checked on every resume; when it is set, the user goes back to the
 * first page, which is refreshed.
 */
package com.ixlarel.postermaker.main;

import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import ads.AdBannerController;

import it.neokree.materialtabs.MaterialTabHost;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Iterator;

import l2.BaseActivity;
import l2.GlResourceCleaner;
import base.RefreshableFragment;

import com.ixlarel.postermaker.R;

import it.neokree.materialtabs.MaterialTab;
import it.neokree.materialtabs.MaterialTabListener;

import adapter.TemplatePagerAdapter;

import com.ixlarel.postermaker.create.DatabaseHandler;
import e2.CategoryMaster;
import data.TemplateLoader;

import r2.DisplayUtils;
import r2.ErrorLogger;

public class SelectTemplateActivity extends BaseActivity implements MaterialTabListener {
    private Typeface typeface;
    private MaterialTabHost tabHost;
    private ProgressDialog progressDialog;
    private ViewPager viewPager;
    private TemplatePagerAdapter pagerAdapter;
    /**
     * screenWidth and pageHeight are computed once in onCreate and handed to the pager adapter, so
     * they must be set before any load path reaches setupTabs.
     */
    private int screenWidth, pageHeight;
    boolean isChanged=false;
    SharedPreferences prefs;
    private SharedPreferences.Editor prefsEditor;

    private PosterMakerApplication application = null;
    private AdBannerController adManager = null;

    private void setupTabs(ArrayList<CategoryMaster> templates) {
        //setup the viewpager
        viewPager = (ViewPager) findViewById(R.id.select_template_pager);

        // The caller's list itself gains a "USER" category at index 0, so the adapter receives it
        // as its first entry; onResume relies on index 0 when it refreshes after a change.
        templates.add(0, new CategoryMaster("USER", 0, 45, "", "2000-01-11 23:36:29",false));
        pagerAdapter = new TemplatePagerAdapter(this, getFragmentManager(), templates, screenWidth, pageHeight);
        viewPager.setAdapter(pagerAdapter);

//setup the tabHost
        for (int i = 0; i < pagerAdapter.getCount(); i++) {
            MaterialTab tab = new MaterialTab(this, false);
            tabHost.addTab(tab.setText(pagerAdapter.getPageTitle(i))
                    .setTabListener(this));

            // The tab's TextView is read by reflection from its field "text" to apply the button
            // typeface. Any failure is logged and the tab keeps its default font.
            try {
                Field field = MaterialTab.class.getDeclaredField("text");
                field.setAccessible(true);

                TextView textView = (TextView) field.get(tab);

                if (textView!=null)
                {
                    textView.setTypeface(typeface);
                }

            } catch (Exception e) {
                new ErrorLogger().log(e, "Unexpected Exception.");
                e.printStackTrace();
            }
        }

        tabHost.notifyDataSetChanged();
        // A swipe updates the tab selection; the other direction is handled in onTabSelected.
        viewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                tabHost.setSelectedNavigationItem(position);
            }
        });
    }

    private void loadTemplates() {
        // Runs only once templates are available, either directly or from the loader's listener;
        // the listener's array is ignored and the list is always read again from the database.
        ArrayList<CategoryMaster> templates = DatabaseHandler.getInstance(this).getTemplates();
        setupTabs(templates);
        // The dialog shown in onCreate is dismissed only here and in onDestroy.
        progressDialog.dismiss();

        ArrayList<CategoryMaster> temp = new ArrayList<>(templates);
        Iterator<CategoryMaster> it = temp.iterator();
        while (it.hasNext()) {
            CategoryMaster template = it.next();
            if (template.getName() == null) {
                it.remove();
            } else if (template.getName().equals("")) {
                it.remove();
            }
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Before templates are loaded the pager has no pages, so results that arrive then are
        // dropped; later results go to the fragment of the visible page.
        if(viewPager==null || viewPager.getChildCount()==0){
            return;
        }
        Fragment current = pagerAdapter.getFragment(viewPager.getCurrentItem());
        current.onActivityResult(requestCode, resultCode, data);

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_select_template);

        if(getSupportActionBar()!=null){
            getSupportActionBar().hide();
        }

        if (getApplication() instanceof PosterMakerApplication) {
            application = (PosterMakerApplication) getApplication();
        }

        if (application != null) {
            adManager = application.adsManager.createBannerController((ViewGroup) findViewById(R.id.select_template_ad_container));
        }

        prefs = getSharedPreferences("MY_PREFS_NAME", Context.MODE_PRIVATE);
        prefsEditor=prefs.edit();
        prefsEditor.putBoolean("isChanged",false);
        prefsEditor.commit();

        typeface = GlResourceCleaner.getButtonTypeface(this);
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        screenWidth = metrics.widthPixels;
        // Pages get the full screen width and the height left after subtracting the pixel value of
        // 105 dp; for example, if that is 315 px on a 1920 px screen, pages are 1605 px tall.
        pageHeight = (int) (metrics.heightPixels - DisplayUtils.dpToPx(this, 105));
        tabHost = (MaterialTabHost) findViewById(R.id.select_template_tabs);
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(getResources().getString(R.string.select_template_loading));
        progressDialog.setCancelable(false);
        // Not cancelable, so the user waits until loadTemplates dismisses it.
        progressDialog.show();

        // There are three paths: a ready loader with templates loads at once; a ready loader
        // without templates waits for the listener; a loader that is not ready gets the listener
        // first and only then starts loading, so an early callback is not missed.
        if (TemplateLoader.getInstance().isReady()) {
            if (TemplateLoader.getInstance().hasTemplates()) {
                loadTemplates();
            } else {
                TemplateLoader.getInstance().setListener(new TemplateLoader.OnTemplatesLoadedListener() {
                    @Override
                    public void onTemplatesLoaded(CategoryMaster[] templates) {
                        loadTemplates();
                    }
                });
            }
        } else {
            TemplateLoader.getInstance().setListener(new TemplateLoader.OnTemplatesLoadedListener() {
                @Override
                public void onTemplatesLoaded(CategoryMaster[] templates) {
                    loadTemplates();
                }
            });

            TemplateLoader.getInstance().loadTemplates(this);
        }

        findViewById(R.id.select_template_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    protected void onDestroy() {
        // Detaches this activity's listener from the loader singleton before the activity goes
        // away.
        TemplateLoader.getInstance().setListener(null);
        progressDialog.dismiss();
        super.onDestroy();
        System.gc();

        if(adManager!=null) {
            adManager.release();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if(adManager!=null){
            adManager.pause();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // prefs was set in onCreate, which always runs before onResume. When the flag is set, the
        // view jumps to page 0, the adapter is notified, and the current page is refreshed if it
        // supports that. The flag is then cleared, so this happens once per change.
        isChanged = prefs.getBoolean("isChanged", false);
        if(isChanged){
            tabHost.setSelectedNavigationItem(0);
            pagerAdapter.notifyDataSetChanged();
            viewPager.setCurrentItem(0, true);
            Fragment current = pagerAdapter.getFragment(viewPager.getCurrentItem());
            if (current instanceof RefreshableFragment) {
                ((RefreshableFragment) current).refreshContent();
            }
            viewPager.postInvalidate();
            prefsEditor.putBoolean("isChanged", false);
            prefsEditor.commit();
        }

        // Premium users lose the banner for good: the controller is removed and nulled, so onPause
        // and onDestroy skip it from then on.
        if (application != null && application.isPremium()) {
            if (adManager != null) {
                adManager.remove();
                adManager = null;
            }
        } else {

            if (adManager != null) {
                adManager.resume();
            }
        }
    }

    @Override
    public void onTabSelected(MaterialTab tab) {
        if (viewPager != null) {
            viewPager.setCurrentItem(tab.getPosition(), true);
        }
    }


    @Override
    public void onTabReselected(MaterialTab tab) {

    }


    @Override
    public void onTabUnselected(MaterialTab tab) {

    }
}
