package dao;

import com.ixlarel.postermaker.create.TemplateInfo;

import java.util.List;

import e2.TemplateMaster;

/** TEMPLATE_MASTER: the template list of each category. */
public interface TemplateMasterDao {
    /** Every row, by category and SEQUENCE. */
    List<TemplateMaster> getAll();

    /** The row of the server's template id, or null. */
    TemplateMaster getByTemplateId(int serverTemplateId);

    /** Replaces the rows of a category by these. */
    void replaceCategory(String category, List<TemplateMaster> templates);

    /** Adds the row listing a user's template (its TYPE the category) under its TEMPLATE_ID. */
    void insert(TemplateInfo template);

    /** Writes the row with the template's id. */
    void update(TemplateMaster template);
}
