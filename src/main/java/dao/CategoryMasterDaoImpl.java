/*
 * Maps every CATEGORY_MASTER row to a CategoryMaster through SqlDao.query, sorted by SEQUENCE and
 * then by CATEGORY_ID.
 */
package dao;

import android.content.ContentValues;

import androidx.room.RoomDatabase;

import java.util.ArrayList;
import java.util.List;

import e2.CategoryMaster;

public class CategoryMasterDaoImpl extends SqlDao implements CategoryMasterDao {
    public CategoryMasterDaoImpl(RoomDatabase database) {
        super(database);
    }

    @Override
    public List<CategoryMaster> getAll() {
        List<CategoryMaster> categories = new ArrayList<>();
        for (ContentValues v : query("SELECT * FROM CATEGORY_MASTER ORDER BY SEQUENCE, CATEGORY_ID")) {
            // IS_LAST_MODIFED_CHANGED is stored as an integer, and any nonzero value means true.
            // The != 0 comparison unboxes, so a NULL in that column throws NullPointerException.
            categories.add(new CategoryMaster(v.getAsString("CATEGORY_NAME"), v.getAsInteger("SEQUENCE"),
                    v.getAsInteger("TEMPLATE_COUNTS"), v.getAsString("SKU"), v.getAsString("LAST_MODIFED"),
                    v.getAsInteger("IS_LAST_MODIFED_CHANGED") != 0));
        }
        return categories;
    }
}
