package com.ixlarel.postermaker.create;

import android.content.Context;

import com.fennotro.demo.view.ComponentInfo;
import com.fennotro.textmodule.TextInfo;
import com.ixlarel.postermaker.kotlincompose.data.AppDatabase;

import java.util.ArrayList;

import e2.CategoryMaster;

/**
 * The screens' access to the templates, their stickers and texts and the categories, in the one
 * live database (AppDatabase), so what one screen saves every other one sees.
 */
public class DatabaseHandler {
    private final AppDatabase database;

    private DatabaseHandler(Context context) {
        database = AppDatabase.Companion.getDatabase(context);
    }

    /**
     * Both factories return a new handler. The stored data lives in AppDatabase, so the two calls
     * give the same thing.
     */
    public static DatabaseHandler getDbHandler(Context context) {
        return new DatabaseHandler(context);
    }

    public static DatabaseHandler getInstance(Context context) {
        return new DatabaseHandler(context);
    }

    /** The templates of a category (TEMPLATES.TYPE; "USER" for the user's own). */
    public ArrayList<TemplateInfo> getTemplateList(String category) {
        // A new list on each call, so a caller's changes to it reach no other caller.
        return new ArrayList<>(database.templateInfoDao().getByType(category));
    }

    public TemplateInfo getTemplate(int templateId) {
        return database.templateInfoDao().getById(templateId);
    }

    /** The categories, in their order. */
    public ArrayList<CategoryMaster> getTemplates() {
        return new ArrayList<>(database.categoryDao().getAll());
    }

    public ArrayList<ComponentInfo> getComponentInfoList(int templateId, String type) {
        // Only the stickers of this template whose TYPE matches type.
        return new ArrayList<>(database.componentInfoDao().getByTemplate(templateId, type));
    }

    public ArrayList<TextInfo> getTextInfoList(int templateId) {
        return new ArrayList<>(database.textInfoDao().getByTemplate(templateId));
    }

    /** Adds the template and returns its new TEMPLATE_ID. */
    public long insertTemplateRow(TemplateInfo template) {
        return database.templateInfoDao().insert(template);
    }

    /** Lists the user's template (TYPE USER, its TEMPLATE_ID set) where My designs reads it. */
    public void insertTemplateMasterRow(TemplateInfo template) {
        // This writes through templateDao, which is a separate write from insertTemplateRow. Call
        // it once the TEMPLATE_ID returned there has been set on the template.
        database.templateDao().insert(template);
    }

    public long insertComponentInfoRow(ComponentInfo sticker) {
        return database.componentInfoDao().insert(sticker);
    }

    public long insertTextRow(TextInfo text) {
        return database.textInfoDao().insert(text);
    }

    /** Deletes a category's templates with their stickers and texts. */
    public void deleteTemplateInfo(String category) {
        // One call by category clears every template of that category.
        database.templateInfoDao().deleteByType(category);
    }

    /** The live database stays open for the other screens; the handler holds nothing to release. */
    public void close() {
    }
}
