package com.ixberen.applauncher;

/**
 * The theme screen's buy button: the same Play store page.
 */
public class BuyClickListener extends BuyFullVersionListener {

	public BuyClickListener(ThemeSettings activity) {
		super(activity);
	}
}
