/*
 * Holds a menu row: a title, a subtitle, an icon name and four boolean states, with no JSON
 * annotations. It is the element type of Category's items list.
 */
package soldarix.com.soldarix_android.model;

public class MenuItem2 {
	String title;
	String subtitle;
	String iconName;
	boolean selected;
	boolean enabled;
	boolean visible;
	boolean checked;

	/**
	 * Every flag starts false, including visible and enabled, so isVisible and isEnabled report
	 * false until the caller sets them. The strings start empty rather than null.
	 */
	public MenuItem2() {
		title = "";
		subtitle = "";
		iconName = "";
		selected = false;
		enabled = false;
		visible = false;
		checked = false;
	}

	public String getTitle() {
		return this.title;
	}

	public String getSubtitle() {
		return this.subtitle;
	}

	public String getIconName() {
		return this.iconName;
	}

	public boolean isChecked() {
		return this.checked;
	}

	public boolean isSelected() {
		return this.selected;
	}

	public boolean isEnabled() {
		return this.enabled;
	}

	public boolean isVisible() {
		return this.visible;
	}

	public void setChecked(boolean checked) {
		this.checked = checked;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	public void setSubtitle(String subtitle) {
		this.subtitle = subtitle;
	}

	public void setIconName(String iconName) {
		this.iconName = iconName;
	}

	public void setVisible(boolean visible) {
		this.visible = visible;
	}

}
