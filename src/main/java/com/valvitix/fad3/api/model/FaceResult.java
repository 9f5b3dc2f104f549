package com.valvitix.fad3.api.model;

/**
 * Similarity of the selfie and the ID photo, from 0 to 1.
 */
public class FaceResult {

    private float faceComparisionResult;

    public float getFaceComparisionResult() {
        return faceComparisionResult;
    }
}
