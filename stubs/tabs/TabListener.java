// Stands in for the MaterialTabs library's MaterialTabListener (it.neokree:MaterialTabs, JCenter only).
package tabs;

public interface TabListener {
    void onTabSelected(MaterialTab tab);

    void onTabReselected(MaterialTab tab);

    void onTabUnselected(MaterialTab tab);
}
