package com.ixlarel.postermaker.main;

import l2.BaseActivity;

/** The poster editor. */
public class PosterActivity extends BaseActivity {
}
