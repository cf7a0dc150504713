/*
 * Click callback; the id is the view id that AdLayout assigns, 256 plus the item's index.
 */
package com.selrafen;

public interface AdClickListener {
	void onItemClick(int id);
}
