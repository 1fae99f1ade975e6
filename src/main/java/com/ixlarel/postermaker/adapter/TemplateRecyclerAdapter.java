package com.ixlarel.postermaker.adapter;

import com.ixlarel.postermaker.create.TemplateInfo;

/** What the template lists share: the tap listener, and the flag that stops thumbnail renders once a template is opened. */
public class TemplateRecyclerAdapter {
    public static boolean isTemplateLoaded;

    public interface OnItemClickListener {
        void onImageClick(int position, TemplateInfo templateInfo);

        void onImageLongClick(int position, TemplateInfo templateInfo);
    }
}
