/*
 * Asks its implementer to show a category's details, given a further category list.
 */
package app.callback;

import app.sticker.StickerCategory;

import java.util.ArrayList;

public interface DetailsFragmentListener {
	void bringDetailsFragment(StickerCategory category, ArrayList<StickerCategory>hotTagSticker);
}
