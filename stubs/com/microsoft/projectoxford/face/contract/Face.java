/*
 * Stand-in for the Face client library's com.microsoft.projectoxford.face.contract.Face: a face
 * found by detect, known by its id.
 */
package com.microsoft.projectoxford.face.contract;

import java.util.UUID;

public class Face {
    public UUID faceId;
}
