/*
 * Represents one translation record read by Gson from JSON: a language id, a lookup key, the
 * translated text and a creation time, all Strings with getters and setters. Each field starts
 * empty, so a record with missing keys yields empty strings rather than null.
 */
package soldarix.com.soldarix_android.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Translation {

    @SerializedName("languages_id")
    @Expose
    private String languagesId = "";

    @SerializedName("key")
    @Expose
    private String key = "";

    @SerializedName("translate_name")
    @Expose
    private String translateName = "";

    @SerializedName("created_at")
    @Expose
    private String createdAt = "";

    public String getCreatedAt() {
        return createdAt;
    }

    public String getKey() {
        return key;
    }

    public String getLanguagesId() {
        return languagesId;
    }

    public String getTranslateName() {
        return translateName;
    }

    public void setCreatedAt(String createdAt) {
        this.createdAt = createdAt;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public void setLanguagesId(String languagesId) {
        this.languagesId = languagesId;
    }

    public void setTranslateName(String translateName) {
        this.translateName = translateName;
    }
}
