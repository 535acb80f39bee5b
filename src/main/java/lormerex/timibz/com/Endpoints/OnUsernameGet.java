/*
 * Callback interface whose single method receives a username string.
 */
package lormerex.timibz.com.Endpoints;

public interface OnUsernameGet {
    void getUsername(String username);
}
