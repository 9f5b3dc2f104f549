/*
 * Serializable record of one document and its signing data: ids, names, dates, the signer list,
 * media references, key and vector strings, signature placement (page and two x/y positions),
 * company details and acceptance flags. It has three constructors: two full ones that differ in
 * null handling and trailing fields, and a no-arg one that fills four fields with fixed literals.
 * After construction only a few fields change, through setters for media, signers, version,
 * dashboard status, the document flag and the id.
 */
package com.valvitix.fad3.mappings;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class Document implements Serializable{

    private String id;
    private String idRequisitionClient;
    private String nameDocument;
    private String dateDocument;
    /**
     * Starts as an empty ArrayList, so the no-arg constructor yields a non-null list. Both full
     * constructors replace it with the caller's list, which may be null.
     */
    private List<Signer> signerList = new ArrayList<Signer>();
    private String videoFirmando;
    private String videoFirma;
    private String imagenFirma;
    private String videoGrabacion;
    private String cnsf;
    private int currentVersion;
    private String status;
    /**
     * ownerName and nameOwner are separate fields fed by separate constructor parameters, the
     * third and the twenty-seventh, and nothing keeps them in sync.
     */
    private String ownerName;
    private String statusDashboard;
    private String key;
    private String vector;
    private boolean hasDocument = false;
    /**
     * These "" initializers survive only with the no-arg constructor. The first full constructor
     * maps nulls to "" itself, while the second stores whatever it is given, including null.
     */
    private String certificateId = "";
    private String page = "";
    private String positionX1 = "";
    private String positionX2 = "";
    private String positionY1 = "";
    private String positionY2 = "";
    private String nameCompany = "";
    private String acceptanceLegend = "";
    private String nameOwner;
    private String validity = "";
    private String idCompany;
    /**
     * Assigned by reference in both full constructors and returned as is by getLogo, so changes to
     * the array show through every holder.
     */
    private byte[] logo = null;
    /**
     * Both flags stay false unless the second full constructor is used.
     */
    private boolean acceptNotVideoRequisiton;
    private boolean acceptNotLocalizationRequisition;
    private String idUser;

    /**
     * Parameter names differ from the field names: cns feeds cnsf, certificate feeds
     * certificateId, and acceptance feeds acceptanceLegend. This constructor leaves both acceptNot
     * flags false and idUser null.
     */
    public Document(String id, String idCompany, String nameOwner, String key, String vector, String nameDocument, String dateDocument,
                    List<Signer> signerList, String videoFirmando, String videoFirma, String imagenFirma, String videoGrabacion,
                    String cns, String status, String idRequisitionClient, int currentVersion, String statusDashboard, boolean hasDocument,
                    String certificate, String page, String positionX1, String positionX2, String positionY1, String positionY2, String nameCompany
                            , String acceptance, String ownerName, String validity, byte[] logo) {
        this.id = id;
        this.nameOwner = nameOwner;
        this.idCompany = idCompany;
        this.key = key;
        this.idRequisitionClient = idRequisitionClient;
        this.vector = vector;
        this.nameDocument = nameDocument;
        this.dateDocument = dateDocument;
        // The caller's list is kept, not copied, so later changes to it change this document's
        // signers.
        this.signerList = signerList;
        this.videoFirmando = videoFirmando;
        this.videoFirma = videoFirma;
        this.imagenFirma = imagenFirma;
        this.videoGrabacion = videoGrabacion;
        this.cnsf = cns;
        this.status = status;
        this.currentVersion = currentVersion;
        this.statusDashboard = statusDashboard;
        this.hasDocument = hasDocument;
        // A null certificate, page or position becomes "". For example, page null makes getPage()
        // return "" rather than null.
        this.certificateId = certificate == null ? "" : certificate;
        this.page = page == null ? "" : page;
        this.positionX1 = positionX1 == null ? "" : positionX1;
        this.positionX2 = positionX2 == null ? "" : positionX2;
        this.positionY1 = positionY1 == null ? "" : positionY1;
        this.positionY2 = positionY2 == null ? "" : positionY2;
        this.nameCompany = nameCompany;
        this.acceptanceLegend = acceptance;
        this.ownerName = ownerName;
        this.validity = validity;
        this.logo = logo;

    }

    /**
     * Takes the same leading 29 parameters as the first constructor plus two flags and a user id.
     * The same renames apply: cns to cnsf, certificate to certificateId, acceptance to
     * acceptanceLegend.
     */
    public Document(String id, String idCompany, String nameOwner, String key, String vector, String nameDocument, String dateDocument,
                    List<Signer> signerList, String videoFirmando, String videoFirma, String imagenFirma, String videoGrabacion,
                    String cns, String status, String idRequisitionClient, int currentVersion, String statusDashboard, boolean hasDocument,
                    String certificate, String page, String positionX1, String positionX2, String positionY1, String positionY2,
                    String nameCompany, String acceptance, String ownerName, String validity, byte[] logo,
                    boolean acceptNotVideoRequisiton, boolean acceptNotLocalizationRequisition, String idUser) {
        this.id = id;
        this.idCompany = idCompany;
        this.nameOwner = nameOwner;
        this.key = key;
        this.vector = vector;
        this.nameDocument = nameDocument;
        this.dateDocument = dateDocument;
        this.videoFirmando = videoFirmando;
        this.videoFirma = videoFirma;
        this.imagenFirma = imagenFirma;
        this.videoGrabacion = videoGrabacion;
        this.cnsf = cns;
        this.status = status;
        this.idRequisitionClient = idRequisitionClient;
        this.signerList = signerList;
        this.currentVersion = currentVersion;
        this.statusDashboard = statusDashboard;
        this.hasDocument = hasDocument;
        // No null-to-"" mapping here, so these five getters can return null for documents built
        // this way.
        this.certificateId = certificate;
        this.page = page;
        this.positionX1 = positionX1;
        this.positionX2 = positionX2;
        this.positionY1 = positionY1;
        this.positionY2 = positionY2;
        this.nameCompany = nameCompany;
        this.acceptanceLegend = acceptance;
        this.ownerName = ownerName;
        this.validity = validity;
        this.logo = logo;
        this.acceptNotVideoRequisiton = acceptNotVideoRequisiton;
        this.acceptNotLocalizationRequisition = acceptNotLocalizationRequisition;
        this.idUser = idUser;

    }

    /**
     * The other fields keep their initializers: null for plain strings, 0 for currentVersion, and
     * an empty signer list.
     */
    public Document(){
        this.nameDocument = "pruebas";
        this.id = "666";
        this.idRequisitionClient = "666";
        this.dateDocument = "4-4-4";
    }

    public String getIdRequisitionClient() {
        return idRequisitionClient;
    }
    public String getId() {
        return id;
    }
    public String getNameDocument() {
        return nameDocument;
    }
    public String getDateDocument() {
        return dateDocument;
    }
    /**
     * Returns the stored list itself, so callers that modify it modify this document.
     */
    public List<Signer> getSignerList() {
        return signerList;
    }
    public String getVideoFirmando() {
        return videoFirmando;
    }
    public String getVideoFirma() {
        return videoFirma;
    }
    public String getImagenFirma() {
        return imagenFirma;
    }
    public String getVideoGrabacion() {
        return videoGrabacion;
    }
    public void setVideoFirmando(String videoFirmando) {
        this.videoFirmando = videoFirmando;
    }
    public void setVideoFirma(String videoFirma) {
        this.videoFirma = videoFirma;
    }
    public void setImagenFirma(String imagenFirma) {
        this.imagenFirma = imagenFirma;
    }
    public void setVideoGrabacion(String videoGrabacion) {
        this.videoGrabacion = videoGrabacion;
    }

    public void setSignerList(List<Signer> signerList) {
        this.signerList = signerList;
    }
    public String getNameOwner() {
        return nameOwner;
    }
    public String getIdCompany() {
        return idCompany;
    }
    public String getKey() {
        return key;
    }
    public String getVector() {
        return vector;
    }
    public String getCnsf() {
        return cnsf;
    }
    public String getStatus() {
        return status;
    }
    /**
     * Stored as a primitive, so it reads 0 when built by the no-arg constructor.
     */
    public int getCurrentVersion() {
        return currentVersion;
    }
    public void setCurrentVersion(int currentVersion) {
        this.currentVersion = currentVersion;
    }
    public String getStatusDashboard() {
        return statusDashboard;
    }

    public void setStatusDashboard(String statusDashboard) {
        this.statusDashboard = statusDashboard;
    }

    public void setHasDocument(boolean hasDocument) {
        this.hasDocument = hasDocument;
    }

    /**
     * Backed by the hasDocument field, which defaults to false and is otherwise set by either full
     * constructor or setHasDocument.
     */
    public boolean hasDocument() {
        return hasDocument;
    }

    public String getCertificateId() {
        return certificateId;
    }

    public String getPage() {
        return page;
    }

    public String getPositionX1() {
        return positionX1;
    }

    public String getPositionX2() {
        return positionX2;
    }

    public String getPositionY1() {
        return positionY1;
    }

    public String getPositionY2() {
        return positionY2;
    }

    public String getNameCompany() {
        return nameCompany;
    }

    public String getAcceptanceLegend() {
        return acceptanceLegend;
    }

    public String getOwnerName() {
        return ownerName;
    }

    /**
     * Under the first full constructor validity is not null-mapped, so it can be null despite its
     * "" initializer.
     */
    public String getValidity() {
        return validity;
    }

    public byte[] getLogo() {
        return logo;
    }

    public boolean isAcceptNotVideoRequisiton() {
        return acceptNotVideoRequisiton;
    }

    public boolean isAcceptNotLocalizationRequisition() {
        return acceptNotLocalizationRequisition;
    }

    /**
     * Changes only the id, not idRequisitionClient.
     */
    public void setId(String id){
        this.id = id;
    }

    /**
     * Returns null for documents from the first full constructor or the no-arg one.
     */
    public String getIdUser() {
        return idUser;
    }
}
