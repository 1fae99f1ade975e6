package dao;

import com.fennotro.demo.view.ComponentInfo;

import java.util.List;

/** COMPONENT_INFO: the stickers of the templates. */
public interface ComponentInfoDao {
    /**
     * Adds one sticker row and returns its row id.
     */
    long insert(ComponentInfo sticker);

    /** The components of one TYPE ("STICKER") of a template. */
    List<ComponentInfo> getByTemplate(int templateId, String type);
}
