/*
 * Maps a contract requisition XML document onto fields through Simple XML annotations. Signer
 * entries and an optional certificate block are parsed into nested Signers and Certificate
 * objects. Almost every value, dates and flags included, is kept as a raw string, so parsing and
 * interpretation fall to callers. Every field has a setter, so an instance can also be filled by
 * hand, and getters hand back the stored references, the signer list included.
 */
package com.valvitix.fad3.model.xmldata.contract;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

/**
 * With strict off, elements in the XML that have no matching field are skipped instead of failing
 * the read.
 */
@Root(strict = false)
public class ContractDataDto implements Serializable {
    @Element(name = "nameCompany", required = false)
    private String nameCompany;

    @Element(name = "idCompany", required = false)
    private String idCompany;

    /**
     * With no required flag, Simple XML treats the element as required. A document without
     * idRequisition fails to deserialize, and the same holds for currentVersion and validity.
     */
    @Element(name = "idRequisition")
    private String idRequisition;

    @Element(name = "idRequisitionClient", required = false)
    private String idRequisitionClient;

    @Element(name = "cnsf", required = false)
    private String cnsf;

    /**
     * Inline means each signer element sits directly under the root with no wrapping list element.
     * If none appear, the field stays null, not an empty list.
     */
    @ElementList(name = "signers",required = false, inline = true)
    private List<Signers> signers;

    @Element(name = "dateContractRequisition", required = false)
    private String dateContractRequisition;

    @Element(name = "ownerName", required = false)
    private String ownerName;

    @Element(name="localizationNotRequired", required = false)
    private String localizationNotRequired;

    @Element(name="contractName", required = false)
    private String contractName;

    @Element(name="acceptanceLegend", required = false)
    private String acceptanceLegend;

    /**
     * Like localizationNotRequired, this is a flag kept as text, and no parsing happens here.
     */
    @Element(name="acceptanceVideoNotRequired", required = false)
    private String acceptanceVideoNotRequired;

    /**
     * Nested block read into a Certificate; null when the element is absent.
     */
    @Element(name="certificate", required = false)
    private Certificate certificate;

    @Element(name="currentVersion")
    private String currentVersion;

    /**
     * Explicitly required, matching the default that applies to currentVersion above.
     */
    @Element(name="validity", required = true)
    private String validity;

    @Element(name="shortPath", required = false)
    private String shortPath;

    public String getAcceptanceLegend() {
        return acceptanceLegend;
    }

    public void setAcceptanceLegend(String acceptanceLegend) {
        this.acceptanceLegend = acceptanceLegend;
    }

    public String getNameCompany() {
        return nameCompany;
    }

    public void setNameCompany(String nameCompany) {
        this.nameCompany = nameCompany;
    }

    public String getIdCompany() {
        return idCompany;
    }

    public void setIdCompany(String idCompany) {
        this.idCompany = idCompany;
    }

    public String getIdRequisition() {
        return idRequisition;
    }

    public void setIdRequisition(String idRequisition) {
        this.idRequisition = idRequisition;
    }

    public String getAcceptanceVideoNotRequired() {
        return acceptanceVideoNotRequired;
    }

    public void setAcceptanceVideoNotRequired(String acceptanceVideoNotRequired) {
        this.acceptanceVideoNotRequired = acceptanceVideoNotRequired;
    }

    public Certificate getCertificate() {
        return certificate;
    }

    public void setCertificate(Certificate certificate) {
        this.certificate = certificate;
    }

    public String getCurrentVersion() {
        return currentVersion;
    }

    public void setCurrentVersion(String currentVersion) {
        this.currentVersion = currentVersion;
    }

    public String getIdRequisitionClient() {
        return idRequisitionClient;
    }

    public void setIdRequisitionClient(String idRequisitionClient) {
        this.idRequisitionClient = idRequisitionClient;
    }

    public String getCnsf() {
        return cnsf;
    }

    public void setCnsf(String cnsf) {
        this.cnsf = cnsf;
    }

    /**
     * Returns the stored list itself, so changes made by the caller show up in this object.
     */
    public List<Signers> getSigners() {
        return signers;
    }

    /**
     * Takes an ArrayList although the field and getter use List, so a plain List must be copied
     * into an ArrayList to pass here.
     */
    public void setSigners(ArrayList<Signers> signers) {
        this.signers = signers;
    }

    public String getDateContractRequisition() {
        return dateContractRequisition;
    }

    public void setDateContractRequisition(String dateContractRequisition) {
        this.dateContractRequisition = dateContractRequisition;
    }

    public String getOwnerName() {
        return ownerName;
    }

    public void setOwnerName(String ownerName) {
        this.ownerName = ownerName;
    }

    public String getLocalizationNotRequired() {
        return localizationNotRequired;
    }

    public void setLocalizationNotRequired(String localizationNotRequired) {
        this.localizationNotRequired = localizationNotRequired;
    }

    public String getContractName() {
        return contractName;
    }

    public void setContractName(String contractName) {
        this.contractName = contractName;
    }

    public String getValidity() {
        return validity;
    }

    public void setValidity(String validity) {
        this.validity = validity;
    }

    public String getShortPath() {
        return shortPath;
    }

    public void setShortPath(String shortPath) {
        this.shortPath = shortPath;
    }
}
