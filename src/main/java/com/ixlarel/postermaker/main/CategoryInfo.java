/*
 * Builds a snapshot of one category when it is constructed, from four sources: the CategoryMaster
 * row, the stored templates via DatabaseHandler, the default preferences and the application's
 * billing data source. Afterwards the flags change only through the setters, so a later download
 * or purchase must update them explicitly.
 */
package com.ixlarel.postermaker.main;

import android.content.Context;
import android.preference.PreferenceManager;

import com.ixlarel.postermaker.create.DatabaseHandler;

import e2.CategoryMaster;

/**
 * A template category as its page sees it: the CATEGORY_MASTER row, whether its templates are
 * stored (loadFromDB), whether they are complete (templateCountMatch: the page's last full download,
 * kept as "<category>isStatusChange", was of the row's LAST_MODIFED) and whether it is bought.
 */
public class CategoryInfo {
    private String catName = "", sku = "", lastUpdated = "";
    private int templateCount;
    private boolean purchased, loadFromDB, templateCountMatch, statusChange;

    /**
     * The no-argument form leaves the strings empty, the count zero and every flag false.
     */
    public CategoryInfo() {
    }

    public CategoryInfo(Context context, CategoryMaster category) {
        catName = category.getName();
        sku = category.getSku();
        templateCount = category.getTemplateCounts();
        lastUpdated = category.getLastModified();
        statusChange = category.isLastModifiedChanged();
        // True as soon as any template of this category is stored, whether or not the set is
        // complete.
        loadFromDB = !DatabaseHandler.getDbHandler(context).getTemplateList(catName).isEmpty();
        // With nothing stored under the key, getString returns null and the flag is false. A
        // stored value equal to the row's LAST_MODIFED makes it true.
        templateCountMatch = lastUpdated.equals(PreferenceManager.getDefaultSharedPreferences(context).getString(catName + "isStatusChange", null));
        // Requires the Context's application to be PosterMakerApplication, or the cast fails.
        purchased = ((PosterMakerApplication) context.getApplicationContext()).billingDataSource.isPurchased(sku);
    }

    public String getCatName() {
        return catName;
    }

    public String getSku() {
        return sku;
    }

    public int getTemplateCount() {
        return templateCount;
    }

    public String getLastUpdated() {
        return lastUpdated;
    }

    public boolean isPurchased() {
        return purchased;
    }

    public void setPurchased(boolean purchased) {
        this.purchased = purchased;
    }

    public boolean isLoadFromDB() {
        return loadFromDB;
    }

    public void setLoadFromDB(boolean loadFromDB) {
        this.loadFromDB = loadFromDB;
    }

    public boolean isTemplateCountMatch() {
        return templateCountMatch;
    }

    public void setTemplateCountMatch(boolean templateCountMatch) {
        this.templateCountMatch = templateCountMatch;
    }

    public boolean isStatusChange() {
        return statusChange;
    }

    public void setStatusChange(boolean statusChange) {
        this.statusChange = statusChange;
    }
}
