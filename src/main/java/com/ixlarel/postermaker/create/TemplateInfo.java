package com.ixlarel.postermaker.create;

import android.content.ContentValues;

import org.json.JSONObject;

import c2.ContentMapper;

/** A row of TEMPLATES: a template's background and overlay (its stickers and texts are rows of their own). */
public class TemplateInfo {
    static final String[] TEXTS = {"THUMB_URI", "FRAME_NAME", "RATIO", "PROFILE_TYPE", "SEEK_VALUE", "TYPE",
            "TEMP_PATH", "TEMP_COLOR", "OVERLAY_NAME", "SERVER_PATH"};
    /**
     * There are no real columns. Every template column is text or integer, hence the empty array
     * passed below.
     */
    static final String[] INTS = {"TEMPLATE_ID", "OVERLAY_OPACITY", "OVERLAY_BLUR", "IS_IMAGE_ENCRYPTED"};

    /** The columns by name. */
    public final ContentValues values;

    /** From the server's JSON, whose keys are the column names. */
    public TemplateInfo(JSONObject json) {
        values = ContentMapper.row(json, TEXTS, INTS, new String[0]);
    }

    /** From a database row. */
    public TemplateInfo(ContentValues row) {
        values = ContentMapper.row(row, TEXTS, INTS, new String[0]);
    }

    /**
     * Throws when TEMPLATE_ID is absent, because getAsInteger then returns null.
     */
    public int getTEMPLATE_ID() { return values.getAsInteger("TEMPLATE_ID"); }
    public String getTHUMB_URI() { return values.getAsString("THUMB_URI"); }
    public void setTHUMB_URI(String thumbUri) { values.put("THUMB_URI", thumbUri); }
    public String getFRAME_NAME() { return values.getAsString("FRAME_NAME"); }
    public String getRATIO() { return values.getAsString("RATIO"); }
    public String getPROFILE_TYPE() { return values.getAsString("PROFILE_TYPE"); }
    /**
     * SEEK_VALUE is a text column, so it is read and written as a String.
     */
    public String getSEEK_VALUE() { return values.getAsString("SEEK_VALUE"); }
    public void setSEEK_VALUE(String seekValue) { values.put("SEEK_VALUE", seekValue); }
    public String getTEMP_PATH() { return values.getAsString("TEMP_PATH"); }
    /**
     * Reads TEMP_COLOR, despite the getter's spelling.
     */
    public String getTEMPCOLOR() { return values.getAsString("TEMP_COLOR"); }
    public String getOVERLAY_NAME() { return values.getAsString("OVERLAY_NAME"); }
    /**
     * Like getTEMPLATE_ID, the int getters throw when their column is absent.
     */
    public int getOVERLAY_OPACITY() { return values.getAsInteger("OVERLAY_OPACITY"); }
    public int getOVERLAY_BLUR() { return values.getAsInteger("OVERLAY_BLUR"); }

    public JSONObject getTemplateJson() { return ContentMapper.toJson(values); }

    // The names RendererActivity, the user-design screen and AppDatabase read the same columns by.
    public int getId() { return getTEMPLATE_ID(); }
    public String getTitle() { return getFRAME_NAME(); }
    /** RATIO: "" or "w:h[:W:H]". */
    public String getSize() { return getRATIO(); }
    /** PROFILE_TYPE ("Background", "Texture", "Color", "Gradient" or "Temp_Path"). */
    public String getType() { return getPROFILE_TYPE(); }
    public String getPath() { return getTEMP_PATH(); }
}
