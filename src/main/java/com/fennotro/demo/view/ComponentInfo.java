/*
 * Holds one sticker's columns in a ContentValues built by ContentMapper.row, whether it comes from
 * the server's JSON or from a database row. Each column in the three lists is always present: a
 * missing text is "" and a missing number is 0, while keys outside the lists are dropped. Getters
 * and setters read and write that map directly, and getComponentJson turns it back into JSON under
 * the same keys.
 */
package com.fennotro.demo.view;

import android.content.ContentValues;

import org.json.JSONObject;

import c2.ContentMapper;

/** A row of COMPONENT_INFO: one sticker of a template. WIDHT is the column's own spelling. */
public class ComponentInfo {
    /**
     * The three lists decide each column's type when a row is built; a column missing from them
     * never reaches values.
     */
    static final String[] TEXTS = {"RES_ID", "TYPE", "STKR_PATH", "COLORTYPE", "FIELD_TWO", "FIELD_THREE",
            "FIELD_FOUR", "SERVER_PATH"};
    static final String[] INTS = {"COMP_ID", "TEMPLATE_ID", "ORDER_", "STC_COLOR", "STC_OPACITY", "XROTATEPROG",
            "YROTATEPROG", "ZROTATEPROG", "STC_SCALE", "STC_HUE", "FIELD_ONE", "IS_IMAGE_ENCRYPTED"};
    static final String[] REALS = {"POS_X", "POS_Y", "WIDHT", "HEIGHT", "ROTATION", "Y_ROTATION"};

    /** The columns by name. */
    public final ContentValues values;

    /** From the server's JSON, whose keys are the column names. */
    public ComponentInfo(JSONObject json) {
        values = ContentMapper.row(json, TEXTS, INTS, REALS);
    }

    /** From a database row. */
    public ComponentInfo(ContentValues row) {
        values = ContentMapper.row(row, TEXTS, INTS, REALS);
    }

    public void setTEMPLATE_ID(int templateId) { values.put("TEMPLATE_ID", templateId); }
    public float getPOS_X() { return values.getAsFloat("POS_X"); }
    public void setPOS_X(float posX) { values.put("POS_X", posX); }
    public float getPOS_Y() { return values.getAsFloat("POS_Y"); }
    public void setPOS_Y(float posY) { values.put("POS_Y", posY); }
    /**
     * WIDHT is kept as a float, and getAsInteger truncates it, so 12.7 reads as 12.
     */
    public int getWIDTH() { return values.getAsInteger("WIDHT"); }
    /**
     * Cast to float so WIDHT keeps the Float type that row gives it.
     */
    public void setWIDTH(int width) { values.put("WIDHT", (float) width); }
    public int getHEIGHT() { return values.getAsInteger("HEIGHT"); }
    public void setHEIGHT(int height) { values.put("HEIGHT", (float) height); }
    public float getROTATION() { return values.getAsFloat("ROTATION"); }
    public float getY_ROTATION() { return values.getAsFloat("Y_ROTATION"); }
    public String getRES_ID() { return values.getAsString("RES_ID"); }
    /**
     * The column is ORDER_, with a trailing underscore.
     */
    public int getORDER() { return values.getAsInteger("ORDER_"); }
    public int getSTC_COLOR() { return values.getAsInteger("STC_COLOR"); }
    public int getSTC_OPACITY() { return values.getAsInteger("STC_OPACITY"); }
    public String getSTKR_PATH() { return values.getAsString("STKR_PATH"); }
    public String getCOLORTYPE() { return values.getAsString("COLORTYPE"); }
    public int getSTC_HUE() { return values.getAsInteger("STC_HUE"); }
    public String getFIELD_TWO() { return values.getAsString("FIELD_TWO"); }
    public void setFIELD_TWO(String margin) { values.put("FIELD_TWO", margin); }

    /**
     * Uses the column names as keys, which are the same keys the JSON constructor reads.
     */
    public JSONObject getComponentJson() { return ContentMapper.toJson(values); }

    /** The sticker's file (STKR_PATH), as the user-design screen names it. */
    public String getName() { return getSTKR_PATH(); }
}
