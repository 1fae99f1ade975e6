package dao;

import com.ixlarel.postermaker.create.TemplateInfo;

import java.util.List;

/** TEMPLATES. */
public interface TemplateInfoDao {
    /** Adds the template under a new id, which it returns. */
    long insert(TemplateInfo template);

    /** The template with this id, or null. */
    TemplateInfo getById(int templateId);

    /** The templates of one TYPE (a category, or "USER" for the user's own), oldest first. */
    List<TemplateInfo> getByType(String type);

    /** Deletes the templates of one TYPE with their stickers and texts. */
    void deleteByType(String type);
}
