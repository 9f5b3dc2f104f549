package com.valvitix.fad3.pdfviewer.model;

import android.graphics.Paint;

import java.util.List;

/**
 * A media cell over a PDF page. typeSign is 0 for the signature image, 1 for the video and 2 for
 * the audio. listFiles holds the media paths; without it nombreArchivo names the attachment.
 */
public class Sign_movie extends Sign {

    private String nombreArchivo;
    private int typeSign;
    private List<String> listFiles;
    private Paint paintFirma;

    public String getNombreArchivo() {
        return nombreArchivo;
    }

    public void setNombreArchivo(String nombreArchivo) {
        this.nombreArchivo = nombreArchivo;
    }

    public int getTypeSign() {
        return typeSign;
    }

    public void setTypeSign(int typeSign) {
        this.typeSign = typeSign;
    }

    public List<String> getListFiles() {
        return listFiles;
    }

    public void setListFiles(List<String> listFiles) {
        this.listFiles = listFiles;
    }

    public Paint getPaintFirma() {
        return paintFirma;
    }

    public void setPaintFirma(Paint paintFirma) {
        this.paintFirma = paintFirma;
    }
}
