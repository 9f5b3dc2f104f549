/*
 * Stand-in for the Microsoft Cognitive Services Face client library's
 * com.microsoft.projectoxford.face.FaceServiceClient: finding faces in an image and comparing
 * two found faces. FaceServiceRestClient answers it on the device, from the images themselves.
 */
package com.microsoft.projectoxford.face;

import com.microsoft.projectoxford.face.contract.Face;
import com.microsoft.projectoxford.face.contract.VerifyResult;

import java.io.IOException;
import java.io.InputStream;
import java.util.UUID;

public interface FaceServiceClient {

    /**
     * Face attributes detect can be asked for; the app asks for none.
     */
    enum FaceAttributeType {
    }

    Face[] detect(InputStream image, boolean returnFaceId, boolean returnFaceLandmarks,
                  FaceAttributeType[] returnFaceAttributes) throws IOException;

    VerifyResult verify(UUID faceId1, UUID faceId2);
}
