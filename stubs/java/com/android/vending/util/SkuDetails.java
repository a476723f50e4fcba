// Stand-in for the in-app billing helper's com.android.vending.util.SkuDetails: a catalogue
// entry's title, description and price as the store shows them.
package com.android.vending.util;

public class SkuDetails {
	private final String title;
	private final String description;
	private final String price;

	SkuDetails(String title, String description, String price) {
		this.title = title;
		this.description = description;
		this.price = price;
	}

	public String getTitle() {
		return title;
	}

	public String getDescription() {
		return description;
	}

	public String getPrice() {
		return price;
	}
}
