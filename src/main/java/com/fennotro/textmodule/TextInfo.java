/*
 * Holds one text layer of a template as a ContentValues keyed by column name. Both constructors
 * build it through ContentMapper.row, from the server's JSON or from a stored row, passing the
 * same three column lists. The getters and setters read and write that map by name, and
 * getTextJson turns it back into JSON.
 */
package com.fennotro.textmodule;

import android.content.ContentValues;

import org.json.JSONObject;

import c2.ContentMapper;

/** A row of TEXT_INFO: one text of a template. WIDHT is the column's own spelling. */
public class TextInfo {
    /**
     * Column names grouped as strings (TEXTS), integers (INTS) and reals (REALS); both
     * constructors hand all three lists to ContentMapper.row.
     */
    static final String[] TEXTS = {"TEXT", "FONT_NAME", "BG_DRAWABLE", "TYPE", "FIELD_TWO", "FIELD_THREE", "FIELD_FOUR"};
    static final String[] INTS = {"TEXT_ID", "TEMPLATE_ID", "TEXT_COLOR", "TEXT_ALPHA", "SHADOW_COLOR", "SHADOW_PROG",
            "BG_COLOR", "BG_ALPHA", "ORDER_", "XROTATEPROG", "YROTATEPROG", "ZROTATEPROG", "CURVEPROG", "FIELD_ONE"};
    static final String[] REALS = {"POS_X", "POS_Y", "WIDHT", "HEIGHT", "ROTATION"};

    /** The columns by name. */
    public final ContentValues values;

    /** From the server's JSON, whose keys are the column names. */
    public TextInfo(JSONObject json) {
        values = ContentMapper.row(json, TEXTS, INTS, REALS);
    }

    /** From a database row. */
    public TextInfo(ContentValues row) {
        values = ContentMapper.row(row, TEXTS, INTS, REALS);
    }

    /**
     * Only TEMPLATE_ID, SHADOW_PROG, POS_X, POS_Y, WIDHT, HEIGHT, FIELD_ONE and FIELD_TWO have
     * setters; every other column is read only.
     */
    public void setTEMPLATE_ID(int templateId) { values.put("TEMPLATE_ID", templateId); }
    public String getTEXT() { return values.getAsString("TEXT"); }
    public String getFONT_NAME() { return values.getAsString("FONT_NAME"); }
    /**
     * The int getters unbox getAsInteger's result, so the column must be present in values.
     */
    public int getTEXT_COLOR() { return values.getAsInteger("TEXT_COLOR"); }
    public int getTEXT_ALPHA() { return values.getAsInteger("TEXT_ALPHA"); }
    public int getSHADOW_COLOR() { return values.getAsInteger("SHADOW_COLOR"); }
    public int getSHADOW_PROG() { return values.getAsInteger("SHADOW_PROG"); }
    public void setSHADOW_PROG(int shadow) { values.put("SHADOW_PROG", shadow); }
    public String getBG_DRAWABLE() { return values.getAsString("BG_DRAWABLE"); }
    public int getBG_COLOR() { return values.getAsInteger("BG_COLOR"); }
    public int getBG_ALPHA() { return values.getAsInteger("BG_ALPHA"); }
    public float getPOS_X() { return values.getAsFloat("POS_X"); }
    public void setPOS_X(float posX) { values.put("POS_X", posX); }
    public float getPOS_Y() { return values.getAsFloat("POS_Y"); }
    public void setPOS_Y(float posY) { values.put("POS_Y", posY); }
    /**
     * WIDHT and HEIGHT are stored as floats but read as ints: getAsInteger takes a Float's
     * intValue, so a stored 120.7 reads back as 120.
     */
    public int getWIDTH() { return values.getAsInteger("WIDHT"); }
    /**
     * Widened to float so the column keeps the real type that REALS gives it.
     */
    public void setWIDTH(int width) { values.put("WIDHT", (float) width); }
    public int getHEIGHT() { return values.getAsInteger("HEIGHT"); }
    public void setHEIGHT(int height) { values.put("HEIGHT", (float) height); }
    public float getROTATION() { return values.getAsFloat("ROTATION"); }
    public int getORDER() { return values.getAsInteger("ORDER_"); }
    public int getFIELD_ONE() { return values.getAsInteger("FIELD_ONE"); }
    public void setFIELD_ONE(int padding) { values.put("FIELD_ONE", padding); }
    public String getFIELD_TWO() { return values.getAsString("FIELD_TWO"); }
    public void setFIELD_TWO(String margin) { values.put("FIELD_TWO", margin); }
    /** Gravity: "L", "R" or centred. */
    public String getFIELD_FOUR() { return values.getAsString("FIELD_FOUR"); }

    /**
     * Converts the current map, setters' changes included, back to JSON through ContentMapper.
     */
    public JSONObject getTextJson() { return ContentMapper.toJson(values); }
}
