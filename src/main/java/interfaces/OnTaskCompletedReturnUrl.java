/*
 * Declares a one-method callback that receives a single string value.
 */
package interfaces;

public interface OnTaskCompletedReturnUrl {

    void onTaskCompleted(String url);
}
