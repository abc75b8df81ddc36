package net.lucode.hackware.magicindicator.abs;

/**
 * Stand-in for MagicIndicator's navigator type (the library is not served): the view that a
 * MagicIndicator shows and keeps in step with a pager.
 */
public interface IPagerNavigator {

    void onPageScrolled(int position, float positionOffset, int positionOffsetPixels);

    void onPageSelected(int position);

    void onPageScrollStateChanged(int state);

    void onAttachToMagicIndicator();

    void onDetachFromMagicIndicator();
}
