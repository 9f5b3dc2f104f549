/*
 * Holds the SQL text for the local SQLite database as public static strings, in three forms.
 * Strings ending in "='" or "=" are prefixes: the caller appends an id, plus a closing quote where
 * the prefix opened one. Strings with %s are String.format templates. Strings with ? are prepared
 * statements whose values are bound by position. The ALTER TABLE strings add columns to tables
 * that already exist.
 */
package com.valvitix.fad3.db;

public class FADDBConstants {

    // Name to database
    public static String DB_NAME = "FAD.db";
    // Delete sentences
    public static String deleteTickets = "DELETE FROM Ticket WHERE idRequisition='";
    /**
     * No quote follows the "=", so the appended idMedia value is used unquoted, as a number.
     */
    public static String deletePartition = "DELETE FROM Partition WHERE idMedia=";
    public static String deleteMedia = "DELETE FROM Media WHERE idRequisition='";
    public static String deleteSign = "DELETE FROM Sign WHERE idRequisition='";
    public static String deleteSigner = "DELETE FROM Signer WHERE idRequisition='";
    public static String deleteRequisition = "DELETE FROM Requisition WHERE idRequisition='";
    public static String deleteEmails = "DELETE FROM Email WHERE idRequisition='";
    /**
     * These end in "=" with no quote, so a text id appended here must bring its own quotes.
     */
    public static String selectAllEmailsFromRequisition = "SELECT * FROM 'Email' WHERE idRequisition=";
    public static String selectAllEmailsFromSigner = "SELECT * FROM 'Email' WHERE idSigner=";
    // ======= Signer queries ==========
    public static String selectSignersAll = "SELECT * FROM 'Signer'";
    public static String selectSignersByRequisition = "SELECT * FROM 'Signer' WHERE idRequisition=";
    public static String updateSigner = "UPDATE Signer SET status='1' WHERE idSigner='";
    public static String selectSignsBySigner = "SELECT * FROM 'Sign' WHERE idSigner=";
    /**
     * Same text as selectARequisitionFromMediaBySigner; both filter Media by idRequisition.
     */
    public static String selectARequisitionFromMedia = "SELECT * FROM 'Media' WHERE idRequisition=";
    /**
     * Filters Media rows by idSigner, not by a requisition.
     */
    public static String selectidFromMedia = "SELECT * FROM 'Media' WHERE idSigner=";
    /**
     * These two stop inside a value, so the caller appends the value, the closing quote and a
     * WHERE clause. Without a WHERE clause SQLite applies the update to every row of the table.
     */
    public static String updateSignCheck = "UPDATE Sign SET status='";
    public static String updateDateSigner = "UPDATE Signer SET date='";
    public static String selectAMediaFromPartition = "SELECT * FROM 'Partition' WHERE idMedia=";
    public static String selectARequisitionFromMediaBySigner = "SELECT * FROM 'Media' WHERE idRequisition=";
    /**
     * Each of these prefixes writes one fixed statusCompleted value. On Requisition the values are
     * 2, 1 and 0; on Signer they are 2, 3, 4, 1, -1 and 0.
     */
    public static String updateStatusReqES = "UPDATE Requisition SET statusCompleted='2' WHERE idRequisition='";
    public static String updateStatusSignerES = "UPDATE Signer SET statusCompleted='2' WHERE idSigner='";
    public static String updateStatusReqEFad1 = "UPDATE Requisition SET statusCompleted='1' WHERE idRequisition='";
    public static String updateStatusSignerEFad1 = "UPDATE Signer SET statusCompleted='3' WHERE idSigner='";
    public static String updateStatusSignerESFad1 = "UPDATE Signer SET statusCompleted='4' WHERE idSigner='";
    public static String updateStatusSignerEM1 = "UPDATE Signer SET statusCompleted='1' WHERE idSigner='";
    public static String updateStatusSignerSIGN = "UPDATE Signer SET statusCompleted='-1' WHERE idSigner='";
    /**
     * Despite the status prefix, this one sets Signer.signed to '0' and leaves statusCompleted
     * unchanged.
     */
    public static String updateStatusSignerSIGNED = "UPDATE Signer SET signed='0' WHERE idSigner='";
    public static String updateStatusReqOK = "UPDATE Requisition SET statusCompleted='0' WHERE idRequisition='";
    public static String updateStatusSignerOK = "UPDATE Signer SET statusCompleted='0' WHERE idSigner='";
    /**
     * String.format template with one %s for idRequisition. idCompany is selected twice, at
     * 0-based column positions 1 and 2. certificateId is not selected, so page sits at index 13.
     */
    public static String selectRequisition = "SELECT idRequisition, idCompany, idCompany, encryptKey, nameRequisition, dateContractRequisition, vector, statusCompleted, cnsf, idRequisitionClient, currentVersion, status, pdfFile, page, positionX1, positionX2, positionY1, positionY2, acceptanceLegend, ownerName, tsValidity, validity, logo, acceptNotVideoRequisition, acceptNotLocalizationRequisition, idUser FROM 'Requisition' WHERE idRequisition='%s' ORDER BY dateContractRequisition DESC";
    public static String selectARequisition = "SELECT * FROM 'Requisition' WHERE idRequisition=";
    /**
     * This select adds certificateId after pdfFile, so page and every later column sit one index
     * later than in selectRequisition (page is at 14 here).
     */
    public static String selectAllRequisitions = "SELECT idRequisition, idCompany, idCompany, encryptKey, nameRequisition, dateContractRequisition, vector, statusCompleted, cnsf, idRequisitionClient, currentVersion, status, pdfFile, certificateId, page, positionX1, positionX2, positionY1, positionY2, acceptanceLegend, ownerName, tsValidity, validity, logo, acceptNotVideoRequisition, acceptNotLocalizationRequisition, idUser FROM 'Requisition' ORDER BY dateContractRequisition DESC";
    public static String selectCompany = "SELECT nameCompany FROM 'Company' WHERE idCompany='%s'";
    /**
     * Of the three %s, currentVersion is left unquoted so it must be numeric text, then come
     * status and idRequisition.
     */
    public static String updateDocument = "UPDATE Requisition SET currentVersion =%s, status = '%s' WHERE idRequisition='%s'";
    /**
     * Blanks pdfFile, certificateId and page to empty strings but keeps the Requisition row.
     */
    public static String updateDocumentDelete = "UPDATE Requisition SET pdfFile='', certificateId='', page='' WHERE idRequisition='%s'";
    /**
     * Same text as getTicket.
     */
    public static String getRequisitionByTicket = "SELECT * FROM Ticket WHERE ticket = '%s'";
    /**
     * idCompany=idCompany is true for every row except those where idCompany is NULL, because NULL
     * = NULL does not evaluate to true in SQL.
     */
    public static String selectAllCompany = "SELECT * FROM COMPANY WHERE idCompany=idCompany";
    /**
     * Marks as signed every signer of the requisition whose orderNumber is below the given one.
     * With "3" passed, orders 1 and 2 get signed=1 and order 3 does not.
     */
    public static String updateStatusDashboard = "UPDATE Signer SET signed=1 WHERE idRequisition='%s' AND orderNumber < %s";
    /**
     * Sets the requisition status to the literal 'turno'.
     */
    public static String updateStatusDashboardDocument = "UPDATE Requisition SET status='turno' WHERE idRequisition='";
    public static String getTicketByRequisition = "SELECT * FROM Ticket WHERE idRequisition = '%s'";
    public static String getTicket = "SELECT * FROM Ticket WHERE ticket = '%s'";
    public static String getAllTickets = "SELECT * FROM Ticket";
    /**
     * Declares no column type, which SQLite allows, and existing rows read NULL. SQLite rejects
     * ADD COLUMN for a column that already exists, so each ALTER in this group fails if run twice
     * on the same database.
     */
    public static String addColumnsignDevicePhone = "ALTER TABLE Signer ADD COLUMN signDevicePhone";
    public static String addColumnSignerInePictureFront = "ALTER TABLE Signer ADD COLUMN inePictureFront TEXT DEFAULT 'false'";
    public static String addColumnSignerInePictureBack = "ALTER TABLE Signer ADD COLUMN inePictureBack TEXT DEFAULT 'false'";
    public static String addColumnSignerCompareIne = "ALTER TABLE Signer ADD COLUMN compareIneSelfie TEXT DEFAULT 'false'";
    public static String addColumnSignerCompareSelfie = "ALTER TABLE Signer ADD COLUMN compareSelfieProof TEXT DEFAULT 'false'";
    /**
     * These three columns are blob-typed, unlike the TEXT flags added to Signer.
     */
    public static String addColumnMediaSelfieData = "ALTER TABLE Media ADD COLUMN selfieData blob";
    public static String addColumnMediaCardIdFrontData = "ALTER TABLE Media ADD COLUMN cardIdFrontData blob";
    public static String addColumnMediaCardIdBackData = "ALTER TABLE Media ADD COLUMN cardIdBackData blob";
    /**
     * Ends in "=" with no quote, and reads the four picture flags added by the ALTER statements
     * above.
     */
    public static String getPicturesBoolean = "SELECT Signer.inePictureFront,Signer.inePictureBack,Signer.compareIneSelfie,Signer.compareSelfieProof FROM Signer WHERE idRequisition=";
    // Insert sentences
    public static String insertCompany = "INSERT OR REPLACE into Company(idCompany, nameCompany) values(?, ?)";
    /**
     * 25 placeholders bound 1-based in the listed order. validity comes before tsValidity here,
     * the reverse of their order in the select strings.
     */
    public static String insertRequisition = "insert into Requisition(idRequisition, idCompany, pdfFile, encryptKey, nameRequisition, dateContractRequisition, vector, statusCompleted, cnsf, idRequisitionClient, currentVersion, certificateId, page, positionX1, positionX2, positionY1, positionY2, acceptanceLegend, validity, tsValidity, ownerName, logo, acceptNotVideoRequisition, acceptNotLocalizationRequisition, idUser) values(?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)";
    /**
     * 26 placeholders, bound in the listed order from idRequisition (1) to compareSelfieProof
     * (26).
     */
    public static String insertSigner = "insert into Signer(idRequisition, signerName, authenticationType, authenticationData, typeOfSigner, statusCompleted, orderNumber, signed, deviceUuid, deviceName, deviceModel, operatingSystem, operatingSystemVersion, operatingSystemCompilation, versionApp, latitude, longitude, date, mail, phone, mailCompany,signDevicePhone,inePictureFront,inePictureBack,compareIneSelfie,compareSelfieProof) values(?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?,?)";
    /**
     * Nine placeholders, in order: idSigner, idRequisition, three videos, imageSign, then the
     * three blob columns.
     */
    public static String insertMedia = "insert into Media(idSigner, idRequisition, video1, video2, video3, imageSign,selfieData,cardIdFrontData,cardIdBackData  ) values(?, ?, ?, ?, ?, ?,?,?,?)";
    public static String insertEmail = "insert into Email(idSigner, idRequisition, email) values(?, ?, ?)";
    /**
     * Orders by idSigner descending with LIMIT 1, so it returns only the signer with the largest
     * id.
     */
    public static String getIdSigner = "SELECT * FROM Signer ORDER BY idSigner DESC LIMIT 1";
    public static String insertPartition = "insert into Partition(idMedia, idType, partition) values(?, ?, ?)";
    /**
     * 14 placeholders, from idRequisition (1) to checked (14).
     */
    public static String insertSign = "insert into Sign(idRequisition, idSigner, nameSign, status, isOptional, x1, y1, x2, y2, page, centerX, centerY, signerType, checked) values(?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)";
    //Update/Insert tickets
    public static String insertTicket = "INSERT INTO Ticket (ticket, idRequisition) values ('%s','%s')";
    public static String addColumnLocalizationRequisition = "ALTER TABLE Requisition ADD COLUMN acceptNotLocalizationRequisition TEXT DEFAULT 'false'";
    public static String addColumnVideoRequisition = "ALTER TABLE Requisition ADD COLUMN acceptNotVideoRequisition TEXT DEFAULT 'false'";
    /**
     * Unlike the other added columns, idUser defaults to NULL rather than 'false'.
     */
    public static String addColumnIdUserRequisition = "ALTER TABLE Requisition ADD COLUMN idUser TEXT DEFAULT null";
    //update device information (Sign mobile)
    public static String updateStatusSignerDeviceInfo = "UPDATE Signer SET deviceUuid='%s', deviceName='%s', deviceModel='%s', operatingSystem='%s', operatingSystemVersion='%s', operatingSystemCompilation='%s', versionApp = '%s', date='%s', latitude = '%s', longitude = '%s', signed = %s WHERE idSigner='%s'";


}
