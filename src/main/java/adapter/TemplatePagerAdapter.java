/*
 * Turns a list of categories into ViewPager pages, creating one fragment per position on first
 * request and caching it by position for the adapter's lifetime. instantiateItem and destroyItem
 * only queue add, attach or detach steps on one shared FragmentTransaction. finishUpdate commits
 * that transaction and runs it at once, so the ViewPager's start/instantiate/destroy/finish cycle
 * must reach finishUpdate before the fragments have views. Pages that leave the screen are
 * detached rather than removed, so a returning page reattaches the same fragment instance.
 */
package adapter;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;

import com.ixlarel.postermaker.main.CategoryInfo;
import com.ixlarel.postermaker.main.NetworkDataFragment;

import java.util.ArrayList;

import e2.CategoryMaster;

/**
 * The template catalogue's pages, in the list's order: one NetworkDataFragment per category, titled
 * with its name. The "USER" page shows the user's own designs: stored, complete and theirs.
 */
public class TemplatePagerAdapter extends PagerAdapter {
    private final Activity activity;
    private final FragmentManager fragmentManager;
    private final ArrayList<CategoryMaster> templates;
    /**
     * Cache keyed by pager position; an entry is never removed, so a position always maps to the
     * fragment first made for it.
     */
    private final SparseArray<Fragment> fragments = new SparseArray<>();
    /**
     * Transaction shared by the calls of one update cycle; it is null between a finishUpdate and
     * the next instantiateItem or destroyItem.
     */
    private FragmentTransaction transaction;

    public TemplatePagerAdapter(Activity activity, FragmentManager fragmentManager, ArrayList<CategoryMaster> templates, int screenWidth, int pageHeight) {
        this.activity = activity;
        this.fragmentManager = fragmentManager;
        this.templates = templates;
    }

    @Override
    public int getCount() {
        return templates.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return templates.get(position).getName();
    }

    /** The page at position, made on first use. */
    public Fragment getFragment(int position) {
        Fragment fragment = fragments.get(position);
        if (fragment == null) {
            CategoryInfo categoryInfo = new CategoryInfo(activity, templates.get(position));
            // The flags are set on the CategoryInfo before the fragment receives it, so the page
            // starts with them.
            if ("USER".equals(categoryInfo.getCatName())) {
                categoryInfo.setLoadFromDB(true);
                categoryInfo.setTemplateCountMatch(true);
                categoryInfo.setPurchased(true);
            }
            NetworkDataFragment page = new NetworkDataFragment();
            page.setCategoryInfoObject(categoryInfo);
            fragment = page;
            fragments.put(position, fragment);
        }
        return fragment;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        Fragment fragment = getFragment(position);
        // Opened lazily, so one cycle's adds, attaches and detaches all go into a single commit.
        if (transaction == null) transaction = fragmentManager.beginTransaction();
        // A fragment detached by destroyItem is still added to the manager, so it is reattached;
        // only a fragment that was never added is placed into the container's view id.
        if (fragment.isAdded()) transaction.attach(fragment);
        else transaction.add(container.getId(), fragment);
        return fragment;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        if (transaction == null) transaction = fragmentManager.beginTransaction();
        transaction.detach((Fragment) object);
    }

    @Override
    public void finishUpdate(ViewGroup container) {
        if (transaction != null) {
            // commitAllowingStateLoss lets the commit go through even after the activity's state
            // is saved; executePendingTransactions then creates the views at once, so
            // isViewFromObject can match them in this same pass.
            transaction.commitAllowingStateLoss();
            transaction = null;
            fragmentManager.executePendingTransactions();
        }
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // A page is matched by identity to its fragment's view, which is only set once the
        // transaction has run.
        return ((Fragment) object).getView() == view;
    }
}
