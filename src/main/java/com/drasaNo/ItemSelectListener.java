/*
 * A one-method callback that hands a listener the int id of a selected item.
 */
package com.drasaNo;

public interface ItemSelectListener
{
	void onItemSelected(int id);
}
