/*
 * Callback given the title of the page that has just become current.
 */
package utils.interfaces;

public interface OnPageChangeListener {
    void onPageChanged(String title);
}
