/*
 * Holds session data in one Java-serializable object: descriptive strings, timing strings, a rank
 * and a lap count, six integer splits, a float score, three boolean flags, version data and a list
 * of DeviceInfo entries. It has no Gson annotations and no logic, and each accessor reads or
 * writes a single field. Any link between fields, such as the timing strings against the splits,
 * is left to callers. The constructor gives every field a non-null default except score and count,
 * which keep Java's zero.
 */
package soldarix.com.soldarix_android.model;

import java.io.Serializable;
import java.util.ArrayList;

public class SessionDetails implements Serializable {

	/**
	 * order, rank, laps and count are primitive ints, so they can never be null and read 0 when
	 * unset.
	 */
	private int order;
	private String prefix;
	private String suffix;
	private String subtitle;
	private String extra;
	private String title;
	private String label;
	private int rank;
	private int laps;
	/**
	 * startTime, endTime and elapsed are plain strings; nothing here parses them or works out
	 * elapsed from the other two.
	 */
	private String startTime;
	private String endTime;
	private String elapsed;
	/**
	 * The six splits are separate int fields with their own getters and setters; nothing here adds
	 * them up or checks them against elapsed.
	 */
	private int splitOne;
	private int splitTwo;
	private int splitThree;
	private int splitFour;
	private int splitFive;
	private int splitSix;
	private String remarks;
	private String notes;
	/**
	 * score is never set in the constructor, so it starts at 0.0f.
	 */
	private float score;
	private String category;
	private String route;
	private String location;
	private String description;
	private String venue;
	private String level;
	private String status;
	private String code;
	private String note;
	private String tag;

	private String summary;
	private String type;

	/**
	 * version is an int and revision is a String. The constructor starts them at 1 and "1", but
	 * each setter changes only its own field.
	 */
	private int version;
	private String mode;
	private String unit;
	/**
	 * These three flags start false and have no meaning in this class beyond get and set.
	 */
	private boolean flagA;
	private boolean flagB;
	private boolean flagC;
	private String revision;
	/**
	 * count stays 0 until setCount is called. It is not taken from entries.size(), so the two can
	 * differ.
	 */
	private int count;
	/**
	 * Java serialization of this object also writes each DeviceInfo in entries, so each one must
	 * be Serializable or writeObject throws NotSerializableException.
	 */
	private ArrayList<DeviceInfo> entries;

	public SessionDetails() {
		title = "";
		category = "";

		tag = "";
		note = "";
		subtitle = "";
		location = "";
		description = "";
		venue = "";
		level = "";
		status = "";
		code = "";

		summary = "";
		type = "";

		version = 1;

		mode = "";
		route = "";

		suffix = "";

		unit = "";
		flagA = false;
		flagB = false;
		flagC = false;
		// Starts as an empty list, so getEntries returns a non-null list until setEntries replaces
		// it.
		entries = new ArrayList<DeviceInfo>();

		rank = 0;
		laps = 0;
		startTime = "";
		endTime = "";
		elapsed = "";
		splitOne = 0;
		splitTwo = 0;
		splitThree = 0;
		splitFour = 0;
		splitFive = 0;
		splitSix = 0;
		notes = "";
		remarks = "";
		order = 0;
		extra = "";
		prefix = "";
		label = "";
		// revision starts as the text "1", matching the int version of 1 set above.
		revision = "1";

	}

	public String getLabel() {
		return this.label;
	}

	public void setExtra(String extra) {
		this.extra = extra;
	}

	public String getRoute() {
		return this.route;
	}

	public void setSubtitle(String subtitle) {
		this.subtitle = subtitle;
	}

	public int getCount() {
		return this.count;
	}

	public void setFlagC(boolean flagC) {
		this.flagC = flagC;
	}

	public String getUnit() {
		return this.unit;
	}

	public void setScore(float score) {
		this.score = score;
	}

	public String getVenue() {
		return this.venue;
	}

	public void setLocation(String location) {
		this.location = location;
	}

	public String getDescription() {
		return this.description;
	}

	public void setSummary(String summary) {
		this.summary = summary;
	}

	public String getLevel() {
		return this.level;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getSuffix() {
		return this.suffix;
	}

	public String getExtra() {
		return this.extra;
	}

	public String getSubtitle() {
		return this.subtitle;
	}

	public float getScore() {
		return this.score;
	}

	public String getLocation() {
		return this.location;
	}

	public String getSummary() {
		return this.summary;
	}

	public String getType() {
		return this.type;
	}

	public boolean isFlagB() {
		return this.flagB;
	}

	public boolean isFlagA() {
		return this.flagA;
	}

	public boolean isFlagC() {
		return this.flagC;
	}

	public void setPrefix(String prefix) {
		this.prefix = prefix;
	}

	public void setRevision(String revision) {
		this.revision = revision;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public void setTag(String tag) {
		this.tag = tag;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public void setElapsed(String elapsed) {
		this.elapsed = elapsed;
	}

	public void setEndTime(String endTime) {
		this.endTime = endTime;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setOrder(int order) {
		this.order = order;
	}

	public String getPrefix() {
		return this.prefix;
	}

	public void setLaps(int laps) {
		this.laps = laps;
	}

	public String getRevision() {
		return this.revision;
	}

	public void setRemarks(String remarks) {
		this.remarks = remarks;
	}

	public String getStatus() {
		return this.status;
	}

	public void setSplitTwo(int splitTwo) {
		this.splitTwo = splitTwo;
	}

	public String getTag() {
		return this.tag;
	}

	public void setSplitFive(int splitFive) {
		this.splitFive = splitFive;
	}

	public String getCode() {
		return this.code;
	}

	public void setSplitThree(int splitThree) {
		this.splitThree = splitThree;
	}

	public String getElapsed() {
		return this.elapsed;
	}

	public void setSplitSix(int splitSix) {
		this.splitSix = splitSix;
	}

	public String getEndTime() {
		return this.endTime;
	}

	public void setSplitOne(int splitOne) {
		this.splitOne = splitOne;
	}

	public String getTitle() {
		return this.title;
	}

	public void setSplitFour(int splitFour) {
		this.splitFour = splitFour;
	}

	public int getOrder() {
		return this.order;
	}

	public void setStartTime(String startTime) {
		this.startTime = startTime;
	}

	public int getLaps() {
		return this.laps;
	}

	public void setCategory(String category) {
		this.category = category;
	}

	public String getRemarks() {
		return this.remarks;
	}

	public void setMode(String mode) {
		this.mode = mode;
	}

	public int getSplitTwo() {
		return this.splitTwo;
	}

	public void setNote(String note) {
		this.note = note;
	}

	public int getSplitFive() {
		return this.splitFive;
	}

	public void setRank(int rank) {
		this.rank = rank;
	}

	public void setNotes(String notes) {
		this.notes = notes;
	}

	public int getSplitThree() {
		return this.splitThree;
	}

	/**
	 * Keeps the caller's list itself, not a copy. Later changes to that list show up here, and
	 * passing null makes getEntries return null.
	 */
	public void setEntries(ArrayList<DeviceInfo> entries) {
		this.entries = entries;
	}

	public int getSplitSix() {
		return this.splitSix;
	}

	public void setVersion(int version) {
		this.version = version;
	}

	public int getSplitOne() {
		return this.splitOne;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	public int getSplitFour() {
		return this.splitFour;
	}

	public void setRoute(String route) {
		this.route = route;
	}

	public String getStartTime() {
		return this.startTime;
	}

	public void setFlagB(boolean flagB) {
		this.flagB = flagB;
	}

	public String getCategory() {
		return this.category;
	}

	public void setCount(int count) {
		this.count = count;
	}

	public String getMode() {
		return this.mode;
	}

	public void setUnit(String unit) {
		this.unit = unit;
	}

	public String getNote() {
		return this.note;
	}

	public void setFlagA(boolean flagA) {
		this.flagA = flagA;
	}

	public int getRank() {
		return this.rank;
	}

	public void setVenue(String venue) {
		this.venue = venue;
	}

	public String getNotes() {
		return this.notes;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	/**
	 * Returns the live list, so adding to or removing from it changes this object's entries.
	 */
	public ArrayList<DeviceInfo> getEntries() {
		return this.entries;
	}

	public void setLevel(String level) {
		this.level = level;
	}

	public int getVersion() {
		return this.version;
	}

	public void setSuffix(String suffix) {
		this.suffix = suffix;
	}

}
