/*
 * Callback through which the Volley helpers return response text and its task type.
 */
package soldarix.com.soldarix_android.Classes;

public interface TaskListener {
    void onTaskComplete(String result, int int_task_type);
}
