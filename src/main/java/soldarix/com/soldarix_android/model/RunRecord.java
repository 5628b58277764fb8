/*
 * Plain holder for a run session id, a name and an active flag, with no Gson mapping; here active
 * is a real boolean, false until setActive is called.
 */
package soldarix.com.soldarix_android.model;

public class RunRecord
{
    String runSessionId = "";
    String name = "";
    boolean active = false;

    public RunRecord()
    {
        // blank
    }

    /**
     * Sets the id and the name only; active keeps its false default.
     */
    public RunRecord(String id, String name)
    {
        this.runSessionId = id;
        this.name = name;
    }

    public String getName() {
        return name;
    }
    public String getRunSessionId() {
        return runSessionId;
    }
    public boolean isActive() {
        return active;
    }
    public void setName(String name) {
        this.name = name;
    }
    public void setActive(boolean active) {
        this.active = active;
    }
    public void setRunSessionId(String runSessionId) {
        this.runSessionId = runSessionId;
    }
}
