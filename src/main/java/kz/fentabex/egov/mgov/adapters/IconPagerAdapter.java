package kz.fentabex.egov.mgov.adapters;

/**
 * Lets a pager report an icon resource for each page index, along with its page count.
 */
public interface IconPagerAdapter {
    int getIconResId(int index);

    int getCount();
}
