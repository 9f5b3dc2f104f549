/*
 * Stand-in for the Face client library's com.microsoft.projectoxford.face.contract.VerifyResult:
 * whether two faces are the same person, and how confident that is (0 to 1).
 */
package com.microsoft.projectoxford.face.contract;

public class VerifyResult {
    public boolean isIdentical;
    public double confidence;
}
