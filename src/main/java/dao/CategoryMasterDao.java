package dao;

import java.util.List;

import e2.CategoryMaster;

/** CATEGORY_MASTER. */
public interface CategoryMasterDao {
    /** All categories in their SEQUENCE order (ties in the order they were added). */
    List<CategoryMaster> getAll();
}
