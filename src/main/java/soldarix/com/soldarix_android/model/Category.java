/*
 * Groups MenuItem2 entries under a label, with no JSON mapping. items starts as an empty list,
 * while label stays null until setLabel is called.
 */
package soldarix.com.soldarix_android.model;

import java.util.ArrayList;

public class Category {
	String label;
	ArrayList<MenuItem2> items;

	public Category() {
		items = new ArrayList<>();
	}

	public String getLabel() {
		return this.label;
	}

	public ArrayList<MenuItem2> getItems() {
		return this.items;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	public void setItems(ArrayList<MenuItem2> items) {
		this.items = items;
	}

}
