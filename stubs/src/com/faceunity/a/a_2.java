// Stand-in for the FaceUnity SDK's device-info helper (obfuscated com.faceunity.a.a_2): only the member the app calls.
package com.faceunity.a;

public class a_2 {

    /** The device's main board name. */
    public static String c() {
        return android.os.Build.BOARD;
    }
}
