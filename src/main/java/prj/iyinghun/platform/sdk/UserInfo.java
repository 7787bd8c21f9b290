/*
 * Holds the signed-in user's ids and token in one process-wide instance that any code reaches
 * through getInstance. Setters fill it after a login, and Logout empties it again.
 */
package prj.iyinghun.platform.sdk;

/**
 * The signed-in user: platform uid, channel uid, access token and channel session id.
 */
public class UserInfo {
    private static final UserInfo INSTANCE = new UserInfo();

    private String uid;
    private String cUid;
    private String token;
    private String sessionID;

    public static UserInfo getInstance() {
        return INSTANCE;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getcUid() {
        return cUid;
    }

    public void setcUid(String cUid) {
        this.cUid = cUid;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public void setSessionID(String sessionID) {
        this.sessionID = sessionID;
    }

    /**
     * Clears every field of the signed-in user.
     */
    public void Logout() {
        // Fields become null rather than empty strings, so after logout getUid returns null, and
        // callers checking for a user must expect that.
        uid = null;
        cUid = null;
        token = null;
        sessionID = null;
    }
}
