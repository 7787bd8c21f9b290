/*
 * Stand-in for the 4399 channel SDK's signed-in user (cn.m4399.operate), which is not served
 * anywhere here: just what the SDK's 4399 channel reads.
 */
package cn.m4399.operate;

public class User {
    private final String uid;
    private final String state;

    User(String uid, String state) {
        this.uid = uid;
        this.state = state;
    }

    public String getUid() {
        return uid;
    }

    /** The session state of this sign-in. */
    public String getState() {
        return state;
    }

    @Override
    public String toString() {
        return "User{uid=" + uid + ", state=" + state + "}";
    }
}
