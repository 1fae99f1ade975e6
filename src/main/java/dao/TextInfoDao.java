package dao;

import com.fennotro.textmodule.TextInfo;

import java.util.List;

/** TEXT_INFO: the texts of the templates. */
public interface TextInfoDao {
    /**
     * Adds the text row and returns its new id.
     */
    long insert(TextInfo text);

    /**
     * The texts of one template.
     */
    List<TextInfo> getByTemplate(int templateId);
}
