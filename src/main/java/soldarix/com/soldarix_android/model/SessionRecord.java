/*
 * Stores twenty-two text fields and four int fields, each with its own getter and setter and no
 * Gson annotations. The fields are package-private, so code in this package can also read and
 * write them directly, without the accessors. No method checks its argument: a setter stores null
 * as given, and the matching getter then returns null instead of the empty default.
 */
package soldarix.com.soldarix_android.model;

public class SessionRecord
{
    /**
     * Every String starts empty except version, which starts as "0", so a fresh record reports
     * version "0" and all other text fields report "".
     */
    String region = "", summary = "", category = "", title = "", name = "", key = "", label = "", version = "0";
    String source = "", target = "", value = "", status = "", detail = "", tag = "", type = "", extra = "", note = "";
    String flag = "", mark = "", group = "", subtitle = "", code = "";
    /**
     * The int fields start at 0, so a record never given an id reports id 0, the same value a real
     * id of 0 would have.
     */
    int level = 0, id = 0, count = 0, rank = 0;

    public void setTag(String tag) {
        this.tag = tag;
    }
    public void setNote(String note) {
        this.note = note;
    }
    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }
    public void setDetail(String detail) {
        this.detail = detail;
    }
    public void setTarget(String target) {
        this.target = target;
    }
    public void setValue(String value) {
        this.value = value;
    }
    /**
     * Takes the version as text and nothing here parses or compares it, so "2" and "02" stay
     * distinct values.
     */
    public void setVersion(String version) {
        this.version = version;
    }
    public void setType(String type) {
        this.type = type;
    }
    public void setStatus(String status) {
        this.status = status;
    }
    public void setRegion(String region) {
        this.region = region;
    }
    /**
     * rank, count and level accept any int, negatives included, since no range is enforced.
     */
    public void setRank(int rank) {
        this.rank = rank;
    }
    public void setCount(int count) {
        this.count = count;
    }
    public void setLevel(int level) {
        this.level = level;
    }
    /**
     * The id is an int, unlike the String ids of the Gson models, so a text id has to be converted
     * before it can be stored here.
     */
    public void setId(int id) {
        this.id = id;
    }
    public void setName(String name) {
        this.name = name;
    }
    public void setCode(String code) {
        this.code = code;
    }
    public void setKey(String key) {
        this.key = key;
    }
    public void setCategory(String category) {
        this.category = category;
    }
    public void setTitle(String title) {
        this.title = title;
    }
    public void setSummary(String summary) {
        this.summary = summary;
    }
    public void setLabel(String label) {
        this.label = label;
    }
    public void setExtra(String extra) {
        this.extra = extra;
    }
    public void setGroup(String group) {
        this.group = group;
    }
    public void setMark(String mark) {
        this.mark = mark;
    }
    public void setFlag(String flag) {
        this.flag = flag;
    }
    public void setSource(String source) {
        this.source = source;
    }
    public String getTag() {
        return tag;
    }
    public String getNote() {
        return note;
    }
    public String getSubtitle() {
        return subtitle;
    }
    public String getDetail() {
        return detail;
    }
    public String getTarget() {
        return target;
    }
    public String getValue() {
        return value;
    }
    public String getVersion() {
        return version;
    }
    public String getType() {
        return type;
    }
    public String getStatus() {
        return status;
    }
    public String getRegion() {
        return region;
    }
    public int getRank() {
        return rank;
    }
    public int getCount() {
        return count;
    }
    public int getLevel() {
        return level;
    }
    public int getId() {
        return id;
    }
    public String getName() {
        return name;
    }
    public String getCode() {
        return code;
    }
    public String getKey() {
        return key;
    }
    public String getCategory() {
        return category;
    }
    public String getTitle() {
        return title;
    }
    public String getSummary() {
        return summary;
    }
    public String getLabel() {
        return label;
    }
    public String getExtra() {
        return extra;
    }
    public String getGroup() {
        return group;
    }
    public String getMark() {
        return mark;
    }
    public String getFlag() {
        return flag;
    }
    public String getSource() {
        return source;
    }
}
