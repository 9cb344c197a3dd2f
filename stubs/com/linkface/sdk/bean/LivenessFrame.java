// Stand-in for the LinkFace liveness SDK, which no registry here serves: only the members that the app calls.
package com.linkface.sdk.bean;

public class LivenessFrame {
    private final byte[] faceImage;

    public LivenessFrame(byte[] faceImage) {
        this.faceImage = faceImage;
    }

    public byte[] getFaceImage() {
        return faceImage;
    }
}
