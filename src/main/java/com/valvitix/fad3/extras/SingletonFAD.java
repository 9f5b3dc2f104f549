/*
 * Keeps one shared, lazily created object that carries the signer, document and email currently
 * being worked on between screens. The fields are null until their setters are called, and each
 * setter stores the given reference as is.
 */
package com.valvitix.fad3.extras;

import com.valvitix.fad3.mappings.Document;
import com.valvitix.fad3.mappings.Signer;

public class SingletonFAD {
    /**
     * Created on the first getInstance call and never cleared by this class.
     */
    private static SingletonFAD singletonFAD = null;
    private Signer currentSigner;
    private Document currentDocument;
    private String currentEmail;

    public static SingletonFAD getInstance(){
        if(singletonFAD == null){
            singletonFAD = new SingletonFAD();
        }
        return singletonFAD;
    }

    public Signer getCurrentSigner() {
        return currentSigner;
    }

    public void setCurrentSigner(Signer currentSigner) {
        this.currentSigner = currentSigner;
    }

    public Document getCurrentDocument() {
        return currentDocument;
    }

    public void setCurrentDocument(Document currentDocument) {
        this.currentDocument = currentDocument;
    }

    public String getCurrentEmail() {
        return currentEmail;
    }

    public void setCurrentEmail(String currentEmail) {
        this.currentEmail = currentEmail;
    }
}
