/*
 * Builds the package XML with the Simple XML Persister. contract() fills the requisition fields
 * shared by data.xml and every <order>_m1.xml, and signers() turns one Signer into its entry with
 * boxes, adding date, place and device when asked. createXMLFinal writes every signer, createXMLm1
 * one signer with the mail list, createXMLControlF the file list and counts, and
 * createXMLSignature serializes the Signature as it is. The methods share no state and may run in
 * any order, but control.xml reads file sizes when it is written, so the listed files must be
 * final by then.
 */
package com.valvitix.fad3.utils;

import android.content.Context;
import android.location.Location;
import android.text.TextUtils;
import android.util.Log;

import com.valvitix.fad3.mappings.Document;
import com.valvitix.fad3.mappings.Signer;
import com.valvitix.fad3.mappings.Signs;
import com.valvitix.fad3.model.AndroidDevice;
import com.valvitix.fad3.model.Signature;
import com.valvitix.fad3.model.xmldata.contract.Certificate;
import com.valvitix.fad3.model.xmldata.contract.ContractDataDto;
import com.valvitix.fad3.model.xmldata.contract.DeviceDto;
import com.valvitix.fad3.model.xmldata.contract.Geolocation;
import com.valvitix.fad3.model.xmldata.contract.Signatures;
import com.valvitix.fad3.model.xmldata.contract.Signers;
import com.valvitix.fad3.model.xmldata.control.ControlDto;
import com.valvitix.fad3.model.xmldata.control.Files;

import org.simpleframework.xml.core.Persister;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Writes the XML of the package the app sends, in the working folder, with the DTOs it reads a
 * downloaded package with: data.xml and <order>_m1.xml (ContractDataDto), control.xml
 * (ControlDto) and signature_<order>.xml (Signature). Each method returns false on any error.
 */
public final class XmlUtils {

    private static final String TAG = "XmlUtils";

    private XmlUtils() {
    }

    /**
     * data.xml: the requisition with every signer, their boxes and, for those who signed, date,
     * place and device.
     */
    public static boolean createXMLFinal(Document document, Location location, String date, Context context) {
        try {
            ContractDataDto dto = contract(document);
            ArrayList<Signers> signers = new ArrayList<>();
            for (Signer signer : document.getSignerList()) {
                // Each signer's own isSigned decides whether date, place and device are added, so
                // pending signers carry only identity and boxes; location and date serve only as
                // fallbacks for signed signers that lack their own.
                signers.add(signers(signer, signer.isSigned(), location, date));
            }
            dto.setSigners(signers);
            // Always written under the fixed name data.xml in files/process/, whatever the
            // requisition.
            new Persister().write(dto, new File(Utils.getPath("data.xml", context)));
            return true;
        } catch (Exception e) {
            Log.e(TAG, "createXMLFinal: " + e.getMessage());
            return false;
        }
    }

    /**
     * control.xml: what a package is checked against when it is read (FADServices): each file
     * with its size, the number of signers and boxes and the first signer's CURP.
     */
    public static boolean createXMLControlF(Document document, List<File> files, String date, Context context) {
        try {
            ControlDto control = new ControlDto();
            Files list = new Files();
            // A name is taken only once, and null, missing or non-file entries are skipped; this
            // is the same filter Utils.createTar applies, so the list matches the tar's entries
            // when both get the same files.
            Set<String> names = new HashSet<>();
            for (File file : files) {
                if (file != null && file.isFile() && names.add(file.getName())) {
                    com.valvitix.fad3.model.xmldata.control.File entry = new com.valvitix.fad3.model.xmldata.control.File();
                    entry.setName(file.getName());
                    // The size is read now, so every file must be complete before this call; a
                    // file changed later no longer matches its entry.
                    entry.setSizeBytes(String.valueOf(file.length()));
                    list.getFiles().add(entry);
                }
            }
            // Boxes are summed over all signers, with null counting as none: signers with 2 and 1
            // boxes give countSigners "2" and countSigns "3".
            int signs = 0;
            for (Signer signer : document.getSignerList()) {
                signs += signer.getSigns() != null ? signer.getSigns().size() : 0;
            }
            control.setFiles(list);
            control.setCnsf(document.getCnsf());
            control.setIdCompany(document.getIdCompany());
            control.setCountSigners(String.valueOf(document.getSignerList().size()));
            control.setCountSigns(String.valueOf(signs));
            // Guarded so an empty signer list does not throw; firstCurp then stays unset. The
            // value is the first signer's authData.
            if (!document.getSignerList().isEmpty()) {
                control.setFirstCurp(document.getSignerList().get(0).getAuthData());
            }
            control.setDate_sent(date);
            // This device's id (IMEI or ANDROID_ID), not the signers' devices, which are recorded
            // in their own entries.
            control.setIdDevice(AndroidUtils.getDeviceID(context));
            new Persister().write(control, new File(Utils.getPath("control.xml", context)));
            return true;
        } catch (Exception e) {
            Log.e(TAG, "createXMLControlF: " + e.getMessage());
            return false;
        }
    }

    /**
     * <order>_m1.xml, the signer's evidence: the requisition with only this signer, the date,
     * place and device of the signature and, as mail, every address the signed document goes to.
     */
    public static boolean createXMLm1(Document document, Signer signer, List<String> mails, Location location,
                                      String date, Context context) {
        try {
            ContractDataDto dto = contract(document);
            // signed is forced true, so date, place and device are always written here, while the
            // signed field still reflects signer.isSigned().
            Signers m1 = signers(signer, true, location, date);
            if (mails != null) {
                // Joined with bare commas, e.g. ["a", "b"] gives "a,b", replacing the signer's own
                // mail; an empty list gives "" and a null one keeps the signer's mail.
                m1.setMail(TextUtils.join(",", mails));
            }
            ArrayList<Signers> signers = new ArrayList<>();
            signers.add(m1);
            dto.setSigners(signers);
            // Named after the signer's order, e.g. order 2 writes 2_m1.xml, so signers sharing an
            // order would share one file name.
            new Persister().write(dto, new File(Utils.getPath(signer.getOrder() + "_m1.xml", context)));
            return true;
        } catch (Exception e) {
            Log.e(TAG, "createXMLm1: " + e.getMessage());
            return false;
        }
    }

    /** signature_<order>.xml: the pad size, the speed and every point of the signature. */
    public static boolean createXMLSignature(Signature signature, int order, Context context) {
        // A null signature returns before any file is touched.
        if (signature == null) {
            return false;
        }
        try {
            // The Signature object is the XML root, so its own annotations decide the layout;
            // order 3 gives signature_3.xml.
            new Persister().write(signature, new File(Utils.getPath("signature_" + order + ".xml", context)));
            return true;
        } catch (Exception e) {
            Log.e(TAG, "createXMLSignature: " + e.getMessage());
            return false;
        }
    }

    /** The requisition's own data; idRequisition, currentVersion and validity are required. */
    private static ContractDataDto contract(Document document) {
        ContractDataDto dto = new ContractDataDto();
        dto.setIdRequisition(document.getId());
        dto.setIdRequisitionClient(document.getIdRequisitionClient());
        dto.setIdCompany(document.getIdCompany());
        dto.setNameCompany(document.getNameCompany());
        dto.setCnsf(document.getCnsf());
        dto.setContractName(document.getNameDocument());
        dto.setDateContractRequisition(document.getDateDocument());
        dto.setOwnerName(document.getOwnerName());
        dto.setAcceptanceLegend(document.getAcceptanceLegend());
        // Booleans go out as the strings "true" or "false", as they also do in signers().
        dto.setAcceptanceVideoNotRequired(String.valueOf(document.isAcceptNotVideoRequisiton()));
        dto.setLocalizationNotRequired(String.valueOf(document.isAcceptNotLocalizationRequisition()));
        dto.setCurrentVersion(String.valueOf(document.getCurrentVersion()));
        // A null or empty validity becomes "0", so the required field is never missing.
        dto.setValidity(TextUtils.isEmpty(document.getValidity()) ? "0" : document.getValidity());
        // The certificate box copies the document's page and corner coordinates unchanged.
        Certificate certificate = new Certificate();
        certificate.setPage(document.getPage());
        certificate.setPositionX1(document.getPositionX1());
        certificate.setPositionX2(document.getPositionX2());
        certificate.setPositionY1(document.getPositionY1());
        certificate.setPositionY2(document.getPositionY2());
        dto.setCertificate(certificate);
        return dto;
    }

    /**
     * @param signed whether to add the date, place (the signer's, else location, else 0.0) and
     *               device of the signature
     */
    private static Signers signers(Signer signer, boolean signed, Location location, String date) {
        Signers dto = new Signers();
        dto.setOrder(String.valueOf(signer.getOrder()));
        dto.setSignerName(signer.getName());
        dto.setAuthenticationType(signer.getAuthType());
        dto.setAuthenticationData(signer.getAuthData());
        dto.setMail(signer.getMail());
        dto.setMailCompany(signer.getMailCompany());
        // Only phone is turned from null into ""; the other signer fields pass through as they
        // are.
        dto.setPhone(signer.getPhone() != null ? signer.getPhone() : "");
        dto.setSignDevicePhone(signer.getSignDevicePhone());
        dto.setSigned(String.valueOf(signer.isSigned()));
        dto.setStatus(signer.getStatusCompleted());
        dto.setInePictureFront(String.valueOf(signer.isIneFront()));
        dto.setInePictureBack(String.valueOf(signer.isIneBack()));
        dto.setCompareIneSelfie(String.valueOf(signer.isComparateIneSelfie()));
        dto.setCompareSelfieProof(String.valueOf(signer.isComparateSelfieProof()));
        if (signed) {
            // The signer's stored date wins over the call's date.
            dto.setDateRequisition(signer.getDate() != null ? signer.getDate() : date);
            Geolocation geolocation = new Geolocation();
            // Each coordinate is chosen on its own: the signer's value, else the location, else
            // "0.0"; e.g. no stored latitude and a location at 19.43 gives "19.43".
            geolocation.setLatitude(signer.getLatitude() != null ? signer.getLatitude()
                    : location != null ? String.valueOf(location.getLatitude()) : "0.0");
            geolocation.setLongitude(signer.getLongitude() != null ? signer.getLongitude()
                    : location != null ? String.valueOf(location.getLongitude()) : "0.0");
            dto.setGeolocation(geolocation);
            // Device data and idDevice appear only when the signer has an AndroidDevice, as
            // AndroidUtils.updateDeviceInfo sets; idDevice repeats its uuid.
            AndroidDevice device = signer.getAndroidDevice();
            if (device != null) {
                DeviceDto deviceDto = new DeviceDto();
                deviceDto.setDeviceUuid(device.getDeviceUuid());
                deviceDto.setDeviceName(device.getDeviceName());
                deviceDto.setDeviceModel(device.getDeviceModel());
                deviceDto.setOperatingSystem(device.getOperatingSystem());
                deviceDto.setOperatingSystemVersion(device.getOperatingSystemVersion());
                deviceDto.setOperatingSystemCompilation(device.getOperatingSystemCompilation());
                deviceDto.setVersionApp(device.getVersionApp());
                dto.setDeviceDto(deviceDto);
                dto.setIdDevice(device.getDeviceUuid());
            }
        }
        // Boxes are written for every signer, signed or not; with null signs the list is still
        // set, only empty.
        ArrayList<Signatures> boxes = new ArrayList<>();
        if (signer.getSigns() != null) {
            for (Signs sign : signer.getSigns()) {
                Signatures box = new Signatures();
                box.setPage(sign.getPage());
                box.setPositionX1(sign.getX1());
                box.setPositionY1(sign.getY1());
                box.setPositionX2(sign.getX2());
                box.setPositionY2(sign.getY2());
                box.setCenterX(sign.getCenterX());
                box.setCenterY(sign.getCenterY());
                box.setSignerType(sign.getSignerType());
                box.setOptional(String.valueOf(sign.isOptional()));
                box.setChecked(String.valueOf(sign.isChecked()));
                boxes.add(box);
            }
        }
        dto.setSignatures(boxes);
        return dto;
    }
}
