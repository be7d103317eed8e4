// Stand-in for the 17wan channel SDK: listener of OutFace.outInitLaunch (launch code, whether the
// SDK shows its own quit box).
package fly.fish.aidl;

public interface CallBackListener {
    void callback(int code, boolean hasBox);
}
