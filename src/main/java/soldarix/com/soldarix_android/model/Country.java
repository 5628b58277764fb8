/*
 * Holds one country, which Gson maps to country_id and name. Both fields start as empty strings,
 * so a JSON object missing either key still gives "" from its getter instead of null.
 */
package soldarix.com.soldarix_android.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Country {

	@Expose
	@SerializedName("country_id")
	private String countryId;

	@Expose
	@SerializedName("name")
	private String name;

	public Country() {
		countryId = "";
		name = "";
	}

	public String getCountryId() {
		return this.countryId;
	}

	public String getName() {
		return this.name;
	}

	public void setCountryId(String countryId) {
		this.countryId = countryId;
	}

	public void setName(String name) {
		this.name = name;
	}

}
