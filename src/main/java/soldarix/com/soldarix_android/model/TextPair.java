/*
 * Holds two mutable strings, first and second, each starting empty so getters return text rather
 * than null until set otherwise.
 */
package soldarix.com.soldarix_android.model;

public class TextPair {
    String first = "";
    String second = "";

    public String getFirst() {
        return first;
    }

    public String getSecond() {
        return second;
    }

    public void setFirst(String first) {
        this.first = first;
    }

    public void setSecond(String second) {
        this.second = second;
    }
}
