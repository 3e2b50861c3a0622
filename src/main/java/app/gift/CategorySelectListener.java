/*
 * Single-method callback handing an implementer one category given as a String.
 */
package app.gift;

public interface CategorySelectListener {
    public void onCategorySelected(String category);
}
