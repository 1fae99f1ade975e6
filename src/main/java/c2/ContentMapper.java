package c2;

import android.content.ContentValues;
import android.database.Cursor;

import com.fennotro.demo.view.ComponentInfo;
import com.fennotro.textmodule.TextInfo;
import com.ixlarel.postermaker.create.TemplateInfo;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import e2.TemplateMaster;

/**
 * Turns rows into the ContentValues of their tables and back. A row keeps its columns in a
 * ContentValues whose keys are the column names, which are also the keys of the server's JSON.
 */
public final class ContentMapper {
    private ContentMapper() {
    }

    /** The TEMPLATES values of a template, without its id (the insert gives a new one). */
    public static ContentValues toTemplateValues(TemplateInfo template) {
        return without(template.values, "TEMPLATE_ID");
    }

    /** The COMPONENT_INFO values of a sticker, without its own id; TEMPLATE_ID stays. */
    public static ContentValues toComponentValues(ComponentInfo sticker) {
        return without(sticker.values, "COMP_ID");
    }

    /** The TEXT_INFO values of a text, without its own id; TEMPLATE_ID stays. */
    public static ContentValues toTextValues(TextInfo text) {
        return without(text.values, "TEXT_ID");
    }

    /** The TEMPLATE_MASTER row listing a user's template: its TYPE is the category, no server copy. */
    public static ContentValues toTemplateMasterValues(TemplateInfo template) {
        // Arguments in TemplateMaster's order: id 0, TYPE as name, server id -1, no server thumb,
        // sequence 0, the local id, thumb and ratio, not premium.
        return toTemplateMasterValues(new TemplateMaster(0, template.values.getAsString("TYPE"), -1, "", 0,
                template.getTEMPLATE_ID(), template.getTHUMB_URI(), template.getRATIO(), false));
    }

    /** The TEMPLATE_MASTER values of a master row, without its id. */
    public static ContentValues toTemplateMasterValues(TemplateMaster master) {
        ContentValues values = new ContentValues();
        values.put("CATEGORY_NAME", master.getName());
        values.put("SERVER_TEMPLATE_ID", master.getTemplateId());
        values.put("SERVER_THUMB_URL", master.getServerThumbUrl());
        values.put("SEQUENCE", master.getSequence());
        values.put("LOCAL_TEMPLATE_ID", master.getLocalId());
        values.put("LOCAL_THUMB_URL", master.getLocalThumbUrl());
        values.put("RATIO", master.getRatio());
        values.put("IS_PREMIUM", master.isPremium() ? 1 : 0);
        return values;
    }

    /**
     * A row of the given text, integer and real columns taken from a JSONObject or a ContentValues
     * (a value of the other kind is converted); a missing column gets "" or 0, as every column is
     * NOT NULL.
     */
    public static ContentValues row(Object source, String[] texts, String[] ints, String[] reals) {
        ContentValues values = new ContentValues();
        for (String column : texts) {
            Object value = get(source, column);
            // JSONObject.NULL is not Java null, so a JSON null becomes the text "null".
            values.put(column, value == null ? "" : value.toString());
        }
        for (String column : ints) {
            // A missing or unparsable value gives 0. A string like "12.7" is parsed and truncated
            // to 12.
            values.put(column, number(get(source, column)).intValue());
        }
        for (String column : reals) {
            // Doubles are narrowed to float, so a value beyond float's range becomes infinite.
            values.put(column, number(get(source, column)).floatValue());
        }
        return values;
    }

    /** All rows of the cursor (which is closed), each column under its name. */
    public static List<ContentValues> rows(Cursor cursor) {
        List<ContentValues> rows = new ArrayList<>();
        // The cursor is closed even when reading a row fails.
        try (Cursor c = cursor) {
            while (c.moveToNext()) {
                ContentValues values = new ContentValues();
                for (int i = 0; i < c.getColumnCount(); i++) {
                    int type = c.getType(i);
                    // Integers come back as Long and reals as Double. Anything else is read with
                    // getString, and a NULL column stays null.
                    if (type == Cursor.FIELD_TYPE_INTEGER) values.put(c.getColumnName(i), c.getLong(i));
                    else if (type == Cursor.FIELD_TYPE_FLOAT) values.put(c.getColumnName(i), c.getDouble(i));
                    else values.put(c.getColumnName(i), c.getString(i));
                }
                rows.add(values);
            }
        }
        return rows;
    }

    /** The row as JSON under its column names. */
    public static JSONObject toJson(ContentValues values) {
        Map<String, Object> map = new HashMap<>();
        for (Map.Entry<String, Object> entry : values.valueSet()) {
            map.put(entry.getKey(), entry.getValue());
        }
        return new JSONObject(map);
    }

    private static ContentValues without(ContentValues values, String idColumn) {
        // A copy, so the model's own values keep their id.
        ContentValues copy = new ContentValues(values);
        copy.remove(idColumn);
        return copy;
    }

    private static Object get(Object source, String column) {
        // Any source that is not a JSONObject is cast to ContentValues; another type throws
        // ClassCastException.
        return source instanceof JSONObject ? ((JSONObject) source).opt(column) : ((ContentValues) source).get(column);
    }

    private static Number number(Object value) {
        if (value instanceof Number) return (Number) value;
        try {
            return Double.valueOf(String.valueOf(value));
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
