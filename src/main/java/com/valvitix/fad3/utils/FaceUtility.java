/*
 * Asks a remote face service whether two bitmaps show the same person. compareFaces encodes each
 * bitmap as a JPEG in memory and passes it to detectFace, which returns the ID the service gives
 * the first face it finds. compareFaces then has the service verify the two IDs and wraps the
 * resulting confidence, or a failure message, in a VerifyFaceResultDto. One static client serves
 * every call, and exceptions are logged and turned into a failure result rather than passed to the
 * caller.
 */
package com.valvitix.fad3.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;

import com.microsoft.projectoxford.face.FaceServiceClient;
import com.microsoft.projectoxford.face.FaceServiceRestClient;
import com.microsoft.projectoxford.face.contract.Face;
import com.microsoft.projectoxford.face.contract.VerifyResult;
import com.valvitix.fad3.R;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.UUID;

public class FaceUtility {
    private static final String TAG = "FaceUtility";

    /**
     * Created once when the class loads and shared by both methods, so every request uses the same
     * endpoint and key.
     */
    private static FaceServiceClient faceServiceClient = new FaceServiceRestClient("https://eastus2.api.cognitive.microsoft.com/face/v1.0", "YOUR_FACE_API_KEY");

    /**
     * Returns null both when the service finds no face and when the request throws, so callers
     * cannot tell these cases apart.
     */
    private static UUID detectFace (InputStream face) {
        UUID faceId = null;

        try {
            // Asks only for face IDs, with landmarks off and no attributes; when several faces are
            // found, the first one is used.
            Face[] results = faceServiceClient.detect (face, true, false, null);
            if (results != null && results.length > 0) 
                faceId = results[0].faceId;
        }
        catch (Exception e)
        {
            Log.e (TAG, e.getMessage(), e);
        }

        return faceId;
    }

    public static VerifyFaceResultDto compareFaces (Bitmap bkgFace, Bitmap currentFace, Context context) {
        try {
            ByteArrayOutputStream bkgFaceOutputStream = new ByteArrayOutputStream();
            ByteArrayOutputStream currentFaceOutputStream = new ByteArrayOutputStream();
            // Quality 100 keeps the most detail for detection, at the cost of a larger upload.
            bkgFace.compress (Bitmap.CompressFormat.JPEG, 100, bkgFaceOutputStream);
            InputStream bkgFaceInputStream = new ByteArrayInputStream(bkgFaceOutputStream.toByteArray());

            currentFace.compress (Bitmap.CompressFormat.JPEG, 100, currentFaceOutputStream);
            InputStream currentFaceInputStream = new ByteArrayInputStream(currentFaceOutputStream.toByteArray());

            UUID bkgFaceId = detectFace (bkgFaceInputStream);
            // The same connection message covers a photo with no face, because detectFace reports
            // both cases as null.
            if (bkgFaceId == null) return new VerifyFaceResultDto (null, context.getString(R.string.validation_message_conexion));

            // Runs only after the first detection succeeds, so a failed first photo sends one
            // request instead of two.
            UUID currentFaceId = detectFace (currentFaceInputStream);
            if (currentFaceId == null) return new VerifyFaceResultDto (null, context.getString(R.string.validation_message_conexion));

            VerifyResult faceVerifyResult = faceServiceClient.verify(bkgFaceId, currentFaceId);
            return faceVerifyResult != null ? new VerifyFaceResultDto (faceVerifyResult.confidence, null) :
                    new VerifyFaceResultDto (null, "error al verificar los rostros");
        }
        catch (Exception e) {
            Log.e (TAG, e.getMessage(), e);
            return new VerifyFaceResultDto (null, "error al verificar los rostros");
        }
    }


    /**
     * compareFaces fills exactly one of the two fields, so a non-null confidence means success.
     */
    public static class VerifyFaceResultDto {
        private Double confidence;
        private String failure;

        public Double getConfidence () {
            return confidence;
        }

        public void setConfidence (Double value) {
            this.confidence = value;
        }

        public String getFailure () {
            return failure;
        }
        
        public void setFailure (String value) {
            this.failure = value;
        }

        public VerifyFaceResultDto (Double confidence, String failure) {
            this.confidence = confidence;
            this.failure = failure;
        }
    }
}
