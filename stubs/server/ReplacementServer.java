/*
 * A replacement for the app's remote FAD server, for tests and local runs. It serves the calls that
 * com.valvitix.fad3.api.APIService declares, on 127.0.0.1, and keeps its state in memory.
 */
package server;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.apache.commons.compress.archivers.tar.TarArchiveEntry;
import org.apache.commons.compress.archivers.tar.TarArchiveInputStream;
import org.apache.commons.compress.archivers.tar.TarArchiveOutputStream;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;
import javax.imageio.ImageIO;

/**
 * Replacement for the remote server. Requisitions come from a folder ({@link #loadFolder}) or from
 * {@link #addRequisition}; nothing is built in.
 *
 * <p>Folder format: one subfolder per requisition holding {@code requisition.json}, one {@code *.pdf}
 * (the contract) and optionally {@code icon.png} (the logo). {@code requisition.json} uses the Java
 * field names of the app's ContractDataDto, plus {@code ticket}:
 * <pre>
 * {"ticket":"T1","idRequisition":"R1","idRequisitionClient":"C-1","idCompany":"1","nameCompany":"Demo",
 *  "cnsf":"X1","contractName":"Contrato","dateContractRequisition":"2024-01-01 10:00","ownerName":"Owner",
 *  "acceptanceLegend":"Acepto","acceptanceVideoNotRequired":"false","localizationNotRequired":"true",
 *  "validity":"0",
 *  "signers":[{"order":"1","signerName":"Juan Perez","authenticationType":"CURP",
 *    "authenticationData":"PEPJ800101HDFRRN09","phone":"5550000000","mail":"a@b.mx","signDevicePhone":"dev-1",
 *    "signatures":[{"page":"1","positionX1":"10","positionY1":"70","positionX2":"40","positionY2":"80",
 *      "centerX":"25","centerY":"75","signerType":"1","optional":"false","checked":"false"}]}]}
 * </pre>
 * Signers take the Java field names of model.xmldata.contract.Signers (others are dropped); each needs a
 * numeric {@code order}, a {@code phone} and a non-empty {@code signDevicePhone}. Sign boxes are percent
 * of the page, pages 1-based.
 */
public class ReplacementServer {

    static final String ALNUM = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";
    static final List<String> CONTRACT_FIELDS = Arrays.asList("nameCompany", "idCompany", "idRequisition",
            "idRequisitionClient", "cnsf", "dateContractRequisition", "ownerName", "localizationNotRequired",
            "contractName", "acceptanceLegend", "acceptanceVideoNotRequired", "certificate", "validity", "shortPath");
    static final List<String> SIGNER_FIELDS = Arrays.asList("order", "name", "signerName", "authenticationType",
            "authenticationData", "phone", "mail", "mailCompany", "signDevicePhone", "inePictureFront",
            "inePictureBack", "compareIneSelfie", "compareSelfieProof", "dateRequisition", "status", "idDevice",
            "geolocation", "deviceDto", "signatures");
    static final Pattern SIGN_ENTRY = Pattern.compile("^(\\d+)_SIGN\\.mov$");

    /** A requisition: its descriptor, documents, key and signing state. */
    static class Requisition {
        JsonObject data;
        List<JsonObject> signers = new ArrayList<>();
        byte[] pdf;
        String pdfName;
        byte[] icon;
        String key;
        String vector;
        int version;
        List<String> uploaded = new ArrayList<>();
    }

    /** A registered device. */
    static class Device {
        String key;
        String token;
        Set<String> requisitions = new LinkedHashSet<>();
    }

    private final Gson gson = new Gson();
    private final SecureRandom random = new SecureRandom();
    private final Map<String, Requisition> requisitions = new LinkedHashMap<>();
    private final Map<String, Device> devices = new HashMap<>();
    private final Map<String, Long> accessTokens = new HashMap<>();
    private final String minimumVersion;
    private HttpServer http;
    private ExecutorService executor;

    /** A server that accepts every app version. */
    public ReplacementServer() {
        this(null);
    }

    /** A server that refuses the dashboard to apps below minimumVersion (null accepts all). */
    public ReplacementServer(String minimumVersion) {
        this.minimumVersion = minimumVersion;
    }

    /** Starts it with: port (default 8080, 0 = any free), folder of requisitions, minimum app version. */
    public static void main(String[] args) throws IOException {
        ReplacementServer server = new ReplacementServer(args.length > 2 ? args[2] : null);
        if (args.length > 1) {
            System.out.println("Requisiciones cargadas: " + server.loadFolder(new File(args[1])));
        }
        server.start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("Servidor en " + server.getUrl());
    }

    // ---- life cycle ----

    /** Listens on 127.0.0.1 at port (0 = any free port). */
    public synchronized ReplacementServer start(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        executor = Executors.newCachedThreadPool();
        http.setExecutor(executor);
        http.createContext("/", this::handle);
        http.start();
        return this;
    }

    public synchronized void stop() {
        if (http != null) {
            http.stop(0);
            executor.shutdownNow();
            http = null;
        }
    }

    public synchronized int getPort() {
        return http.getAddress().getPort();
    }

    /** The base URL, with a trailing slash, e.g. http://127.0.0.1:8080/ */
    public String getUrl() {
        return "http://127.0.0.1:" + getPort() + "/";
    }

    // ---- input ----

    /** Loads every subfolder of dir holding a requisition.json; returns how many were loaded. */
    public synchronized int loadFolder(File dir) throws IOException {
        int count = 0;
        File[] subs = dir.listFiles();
        if (subs == null) {
            throw new IOException("No es una carpeta: " + dir);
        }
        Arrays.sort(subs);
        for (File sub : subs) {
            File json = new File(sub, "requisition.json");
            if (!json.isFile()) {
                continue;
            }
            File pdf = null;
            File[] files = sub.listFiles();
            Arrays.sort(files);
            for (File f : files) {
                if (f.getName().toLowerCase().endsWith(".pdf")) {
                    pdf = f;
                    break;
                }
            }
            if (pdf == null) {
                throw new IOException("Falta el PDF en " + sub);
            }
            File icon = new File(sub, "icon.png");
            addRequisition(new String(Files.readAllBytes(json.toPath()), StandardCharsets.UTF_8),
                    Files.readAllBytes(pdf.toPath()), pdf.getName(), icon.isFile() ? Files.readAllBytes(icon.toPath()) : null);
            count++;
        }
        return count;
    }

    /**
     * Adds a requisition from a descriptor (the requisition.json format), its PDF (stored in the
     * package as pdfName, or idRequisition.pdf when null) and an optional logo. Returns its id.
     */
    public synchronized String addRequisition(String descriptorJson, byte[] pdf, String pdfName, byte[] icon) {
        JsonObject data = new JsonParser().parse(descriptorJson).getAsJsonObject();
        Requisition r = new Requisition();
        r.data = data;
        String id = text(data, "idRequisition");
        if (id.isEmpty() || text(data, "ticket").isEmpty() || pdf == null || !data.has("signers")) {
            throw new IllegalArgumentException("Se requieren idRequisition, ticket, signers y el PDF");
        }
        for (JsonElement e : data.getAsJsonArray("signers")) {
            JsonObject s = new JsonObject();
            for (String field : SIGNER_FIELDS) {
                if (e.getAsJsonObject().has(field)) {
                    s.add(field, e.getAsJsonObject().get(field));
                }
            }
            Integer.parseInt(text(s, "order"));
            if (text(s, "signDevicePhone").isEmpty() || !s.has("phone")) {
                throw new IllegalArgumentException("Cada firmante requiere phone y signDevicePhone");
            }
            r.signers.add(s);
        }
        r.signers.sort((a, b) -> Integer.parseInt(text(a, "order")) - Integer.parseInt(text(b, "order")));
        r.pdf = pdf;
        r.pdfName = pdfName != null ? pdfName : id + ".pdf";
        r.icon = icon;
        r.key = randomText(32);
        r.vector = randomText(16);
        requisitions.put(id, r);
        return id;
    }

    // ---- state read by tests ----

    /** The key given to a device at registration, or null. */
    public synchronized String getDeviceKey(String deviceUuid) {
        Device d = devices.get(deviceUuid);
        return d == null ? null : d.key;
    }

    /** The push token a device stored, or null. */
    public synchronized String getDeviceToken(String deviceUuid) {
        Device d = devices.get(deviceUuid);
        return d == null ? null : d.token;
    }

    /** The requisition ids a device's dashboard lists. */
    public synchronized List<String> getDeviceRequisitions(String deviceUuid) {
        Device d = devices.get(deviceUuid);
        return d == null ? Collections.<String>emptyList() : new ArrayList<>(d.requisitions);
    }

    /** The number of signers who have signed a requisition. */
    public synchronized int getVersion(String idRequisition) {
        return requisitions.get(idRequisition).version;
    }

    /** "turno" while signers remain, "SIGNED" when all have signed. */
    public synchronized String getStatus(String idRequisition) {
        return status(requisitions.get(idRequisition));
    }

    /** The entry names of the last package uploaded for a requisition. */
    public synchronized List<String> getUploadedFiles(String idRequisition) {
        return new ArrayList<>(requisitions.get(idRequisition).uploaded);
    }

    // ---- HTTP ----

    /** An answer: status, headers and body. */
    static class Reply {
        int code = 200;
        Map<String, String> headers = new LinkedHashMap<>();
        byte[] body;

        Reply(int code, String contentType, byte[] body) {
            this.code = code;
            this.body = body;
            headers.put("Content-Type", contentType);
        }
    }

    private void handle(HttpExchange ex) throws IOException {
        Reply reply;
        try {
            byte[] body = readAll(ex.getRequestBody());
            synchronized (this) {
                reply = route(ex, body);
            }
        } catch (Exception e) {
            reply = json(500, fail(null, "Error del servidor: " + e));
        }
        for (Map.Entry<String, String> h : reply.headers.entrySet()) {
            ex.getResponseHeaders().set(h.getKey(), h.getValue());
        }
        ex.sendResponseHeaders(reply.code, reply.body.length);
        OutputStream out = ex.getResponseBody();
        out.write(reply.body);
        out.close();
    }

    private Reply route(HttpExchange ex, byte[] body) throws Exception {
        String method = ex.getRequestMethod();
        String path = ex.getRequestURI().getPath().replaceAll("^/+", "");
        String[] parts = path.split("/");
        if (method.equals("POST") && path.equals("api/device/register")) {
            return register(body);
        } else if (method.equals("POST") && path.equals("api/device/update")) {
            return updateDevice(body);
        } else if (method.equals("GET") && path.equals("api/requisitions")) {
            return dashboard(ex);
        } else if (method.equals("POST") && path.equals("api/requisitions/remove")) {
            return remove(ex, body);
        } else if (method.equals("GET") && path.equals("api/tickets/metadata")) {
            return metadata(ex);
        } else if (method.equals("POST") && path.equals("oauth/token")) {
            return token(body);
        } else if (parts.length == 4 && parts[0].equals("api") && parts[1].equals("requisitions")) {
            String id = URLDecoder.decode(parts[2], "UTF-8");
            if (method.equals("GET") && parts[3].equals("keys")) {
                return keys(id);
            } else if (method.equals("POST") && parts[3].equals("fad")) {
                return upload(ex, id, body);
            } else if (method.equals("POST") && parts[3].equals("faces")) {
                return faces(ex, id, body);
            }
        }
        return json(404, fail(null, "No existe " + method + " /" + path));
    }

    /** Gives a device its key, the same one on every registration. */
    private Reply register(byte[] body) {
        JsonObject device = new JsonParser().parse(new String(body, StandardCharsets.UTF_8)).getAsJsonObject();
        String uuid = text(device, "deviceUuid");
        if (uuid.isEmpty()) {
            return json(200, fail("1", "Falta el identificador del dispositivo"));
        }
        Device d = devices.get(uuid);
        if (d == null) {
            d = new Device();
            d.key = randomText(32);
            devices.put(uuid, d);
        }
        if (!text(device, "deviceToken").isEmpty()) {
            d.token = text(device, "deviceToken");
        }
        JsonObject answer = ok();
        JsonObject key = new JsonObject();
        key.addProperty("key", d.key);
        answer.add("key", key);
        return json(200, answer);
    }

    /** Stores a device's push token. */
    private Reply updateDevice(byte[] body) {
        JsonObject o = new JsonParser().parse(new String(body, StandardCharsets.UTF_8)).getAsJsonObject();
        Device d = devices.get(text(o, "deviceUuid"));
        if (d == null) {
            return json(200, fail("1", "Dispositivo no registrado"));
        }
        d.token = text(o, "deviceToken");
        return json(200, ok());
    }

    /** Lists the device's tickets with their state. */
    private Reply dashboard(HttpExchange ex) {
        Device d = devices.get(header(ex, "deviceUuid"));
        if (d == null) {
            return json(200, failWithTickets("1", "Dispositivo no registrado"));
        }
        if (minimumVersion != null && compareVersions(header(ex, "versionApp"), minimumVersion) < 0) {
            return json(200, failWithTickets("2", "El número de la versión es inválido"));
        }
        JsonArray tickets = new JsonArray();
        for (String id : d.requisitions) {
            Requisition r = requisitions.get(id);
            JsonObject t = new JsonObject();
            t.addProperty("ticket", text(r.data, "ticket"));
            t.addProperty("idRequisition", id);
            t.addProperty("status", status(r));
            t.addProperty("version", r.version);
            t.addProperty("contractName", text(r.data, "contractName"));
            t.addProperty("contractDate", text(r.data, "dateContractRequisition"));
            t.addProperty("idRequisitionClient", text(r.data, "idRequisitionClient"));
            t.addProperty("ownerName", text(r.data, "ownerName"));
            JsonArray signers = new JsonArray();
            for (JsonObject s : r.signers) {
                signers.add(signerState(r, s));
            }
            t.add("signers", signers);
            tickets.add(t);
        }
        JsonObject answer = ok();
        answer.add("tickets", tickets);
        return json(200, answer);
    }

    /** Takes requisitions off the device's dashboard. */
    private Reply remove(HttpExchange ex, byte[] body) {
        Device d = devices.get(header(ex, "deviceUuid"));
        if (d == null) {
            return json(200, fail("1", "Dispositivo no registrado"));
        }
        for (JsonElement id : new JsonParser().parse(new String(body, StandardCharsets.UTF_8)).getAsJsonArray()) {
            d.requisitions.remove(id.getAsString());
        }
        return json(200, ok());
    }

    /** Binds a ticket to the device and returns its encrypted package. */
    private Reply metadata(HttpExchange ex) throws Exception {
        String ticket = query(ex, "ticket");
        Device d = devices.get(header(ex, "deviceUuid"));
        Requisition r = null;
        for (Requisition each : requisitions.values()) {
            if (text(each.data, "ticket").equals(ticket)) {
                r = each;
            }
        }
        String error = d == null ? "Dispositivo no registrado" : r == null ? "El ticket no existe" : null;
        if (error != null) {
            Reply reply = json(404, fail(null, error));
            reply.headers.put("resultDescription", URLEncoder.encode(error, "UTF-8"));
            return reply;
        }
        String id = text(r.data, "idRequisition");
        d.requisitions.add(id);
        Map<String, byte[]> files = new LinkedHashMap<>();
        files.put("data.xml", contractXml(r).getBytes(StandardCharsets.UTF_8));
        files.put(r.pdfName, r.pdf);
        if (r.icon != null) {
            files.put("icon.png", r.icon);
        }
        Reply reply = new Reply(200, "application/octet-stream", hex(aes(Cipher.ENCRYPT_MODE, r, tar(files)))
                .getBytes(StandardCharsets.US_ASCII));
        reply.headers.put("RequisitionID", id);
        return reply;
    }

    /** The requisition's key and vector, each character shifted down by one. */
    private Reply keys(String id) {
        Requisition r = requisitions.get(id);
        if (r == null) {
            return json(200, fail(null, "La requisición no existe"));
        }
        JsonObject key = new JsonObject();
        key.addProperty("key", shiftDown(r.key));
        key.addProperty("vector", shiftDown(r.vector));
        key.addProperty("requisitionId", id);
        JsonObject answer = ok();
        answer.add("key", key);
        return json(200, answer);
    }

    /** Checks, decrypts and unpacks a signed package, then records its signer. */
    private Reply upload(HttpExchange ex, String id, byte[] body) throws Exception {
        Requisition r = requisitions.get(id);
        if (r == null) {
            return json(200, fail(null, "La requisición no existe"));
        }
        byte[] digest = MessageDigest.getInstance("SHA-256").digest(body);
        byte[] sent = null;
        try {
            // The app hex-encodes the hex text of the encrypted digest.
            byte[] checksum = unhex(new String(unhex(header(ex, "checksum")), StandardCharsets.US_ASCII));
            sent = aes(Cipher.DECRYPT_MODE, r, checksum);
        } catch (Exception e) {
            // an unreadable checksum is a wrong one
        }
        if (sent == null || !MessageDigest.isEqual(sent, digest)) {
            return json(200, fail(null, "El checksum no corresponde al paquete"));
        }
        Map<String, byte[]> files;
        try {
            files = untar(aes(Cipher.DECRYPT_MODE, r, unhex(new String(body, StandardCharsets.US_ASCII))));
        } catch (Exception e) {
            return json(200, fail(null, "El paquete no se pudo descifrar"));
        }
        int signer = 0;
        for (String name : files.keySet()) {
            Matcher m = SIGN_ENTRY.matcher(name);
            if (m.matches()) {
                signer = Math.max(signer, Integer.parseInt(m.group(1)));
            }
        }
        if (signer < 1 || signer > r.signers.size() || isEmpty(files.get(signer + "_SIGN.mov"))
                || isEmpty(files.get(signer + "_VIDEO.mov")) || isEmpty(files.get(signer + "_SIGNIMAGE.png"))) {
            return json(200, fail(null, "El paquete no contiene la evidencia del firmante"));
        }
        r.version = Math.max(r.version, signer);
        r.uploaded = new ArrayList<>(files.keySet());
        return json(200, ok());
    }

    /** Issues an access token for client credentials. */
    private Reply token(byte[] body) throws Exception {
        // Only grant_type is read from the form body. No client_id, client_secret or Authorization
        // header is checked, so any caller gets a token, whereas an OAuth 2.0 token endpoint
        // authenticates the client before it issues a client-credentials token.
        String grant = null;
        for (String pair : new String(body, StandardCharsets.UTF_8).split("&")) {
            String[] kv = pair.split("=", 2);
            if (kv.length == 2 && URLDecoder.decode(kv[0], "UTF-8").equals("grant_type")) {
                grant = URLDecoder.decode(kv[1], "UTF-8");
            }
        }
        if (!"client_credentials".equals(grant)) {
            JsonObject error = new JsonObject();
            error.addProperty("error", "unsupported_grant_type");
            return json(400, error);
        }
        String token = randomText(40);
        accessTokens.put(token, System.currentTimeMillis() + 3600 * 1000L);
        JsonObject answer = new JsonObject();
        answer.addProperty("access_token", token);
        answer.addProperty("token_type", "bearer");
        answer.addProperty("expires_in", 3600);
        return json(200, answer);
    }

    /** Compares the selfie and the ID photo of an encrypted tar. */
    private Reply faces(HttpExchange ex, String id, byte[] body) {
        String auth = header(ex, "Authorization");
        Long expiry = auth.startsWith("Bearer ") ? accessTokens.get(auth.substring(7).trim()) : null;
        if (expiry == null || expiry < System.currentTimeMillis()) {
            return json(401, fail(null, "Token inválido"));
        }
        Requisition r = requisitions.get(id);
        if (r == null) {
            return json(404, fail(null, "La requisición no existe"));
        }
        List<BufferedImage> images = new ArrayList<>();
        try {
            for (byte[] file : untar(aes(Cipher.DECRYPT_MODE, r, unhex(new String(body, StandardCharsets.US_ASCII))))
                    .values()) {
                BufferedImage image = ImageIO.read(new ByteArrayInputStream(file));
                if (image != null && images.size() < 2) {
                    images.add(image);
                }
            }
        } catch (Exception e) {
            return json(400, fail(null, "El paquete no se pudo descifrar"));
        }
        if (images.size() < 2) {
            return json(400, fail(null, "Se requieren dos imágenes"));
        }
        JsonObject answer = new JsonObject();
        answer.addProperty("faceComparisionResult", similarity(images.get(0), images.get(1)));
        return json(200, answer);
    }

    // ---- requisition content ----

    private static String status(Requisition r) {
        return r.version >= r.signers.size() ? "SIGNED" : "turno";
    }

    private static JsonObject signerState(Requisition r, JsonObject s) {
        JsonObject copy = s.deepCopy();
        copy.addProperty("signed", String.valueOf(Integer.parseInt(text(s, "order")) <= r.version));
        return copy;
    }

    /** data.xml as the app's ContractDataDto reads it. */
    private static String contractXml(Requisition r) {
        StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<contractDataDto>");
        for (String field : CONTRACT_FIELDS) {
            if (r.data.has(field)) {
                appendXml(xml, field, r.data.get(field));
            }
        }
        xml.append("<currentVersion>").append(r.version).append("</currentVersion>");
        if (!r.data.has("validity")) {
            xml.append("<validity>0</validity>");
        }
        for (JsonObject s : r.signers) {
            appendXml(xml, "signers", signerState(r, s));
        }
        return xml.append("</contractDataDto>").toString();
    }

    /** Writes a JSON value as elements: arrays repeat the element, objects nest, empty text is left out. */
    private static void appendXml(StringBuilder xml, String name, JsonElement value) {
        if (value.isJsonArray()) {
            for (JsonElement e : value.getAsJsonArray()) {
                appendXml(xml, name, e);
            }
        } else if (value.isJsonObject()) {
            xml.append('<').append(name).append('>');
            for (Map.Entry<String, JsonElement> e : value.getAsJsonObject().entrySet()) {
                appendXml(xml, e.getKey().equals("dateRequisition") ? "dateSignRequisition" : e.getKey(),
                        e.getValue());
            }
            xml.append("</").append(name).append('>');
        } else if (value.isJsonPrimitive() && !value.getAsString().isEmpty()) {
            String v = value.getAsString().replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
            xml.append('<').append(name).append('>').append(v).append("</").append(name).append('>');
        }
    }

    /** Correlation of the two images' grey pixels at 32x32 (0..1); flat images compare by brightness. */
    static float similarity(BufferedImage a, BufferedImage b) {
        double[] x = grey(a);
        double[] y = grey(b);
        double mx = 0;
        double my = 0;
        for (int i = 0; i < x.length; i++) {
            mx += x[i] / x.length;
            my += y[i] / y.length;
        }
        double sxy = 0;
        double sxx = 0;
        double syy = 0;
        double diff = 0;
        for (int i = 0; i < x.length; i++) {
            sxy += (x[i] - mx) * (y[i] - my);
            sxx += (x[i] - mx) * (x[i] - mx);
            syy += (y[i] - my) * (y[i] - my);
            diff += Math.abs(x[i] - y[i]);
        }
        if (sxx < 1e-9 || syy < 1e-9) {
            return (float) (1 - diff / x.length / 255);
        }
        return (float) Math.max(0, sxy / Math.sqrt(sxx * syy));
    }

    private static double[] grey(BufferedImage image) {
        int n = 32;
        double[] cells = new double[n * n];
        int[] counts = new int[n * n];
        for (int py = 0; py < image.getHeight(); py++) {
            for (int px = 0; px < image.getWidth(); px++) {
                int rgb = image.getRGB(px, py);
                int cell = (py * n / image.getHeight()) * n + px * n / image.getWidth();
                cells[cell] += 0.299 * (rgb >> 16 & 0xFF) + 0.587 * (rgb >> 8 & 0xFF) + 0.114 * (rgb & 0xFF);
                counts[cell]++;
            }
        }
        for (int i = 0; i < cells.length; i++) {
            cells[i] = counts[i] == 0 ? 0 : cells[i] / counts[i];
        }
        return cells;
    }

    // ---- crypto and packages ----

    /** AES/CBC/PKCS5Padding with the requisition's key and vector as UTF-8 bytes. */
    private static byte[] aes(int mode, Requisition r, byte[] data) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(mode, new SecretKeySpec(r.key.getBytes(StandardCharsets.UTF_8), "AES"),
                new IvParameterSpec(r.vector.getBytes(StandardCharsets.UTF_8)));
        return cipher.doFinal(data);
    }

    private static byte[] tar(Map<String, byte[]> files) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        TarArchiveOutputStream out = new TarArchiveOutputStream(bytes);
        out.setLongFileMode(TarArchiveOutputStream.LONGFILE_POSIX);
        for (Map.Entry<String, byte[]> f : files.entrySet()) {
            TarArchiveEntry entry = new TarArchiveEntry(f.getKey());
            entry.setSize(f.getValue().length);
            out.putArchiveEntry(entry);
            out.write(f.getValue());
            out.closeArchiveEntry();
        }
        out.close();
        return bytes.toByteArray();
    }

    /** The files of a tar by base name, in archive order. */
    private static Map<String, byte[]> untar(byte[] tar) throws IOException {
        Map<String, byte[]> files = new LinkedHashMap<>();
        TarArchiveInputStream in = new TarArchiveInputStream(new ByteArrayInputStream(tar));
        TarArchiveEntry entry;
        while ((entry = in.getNextTarEntry()) != null) {
            if (entry.isFile()) {
                files.put(new File(entry.getName()).getName(), readAll(in));
            }
        }
        in.close();
        return files;
    }

    private static String hex(byte[] bytes) {
        StringBuilder s = new StringBuilder(bytes.length * 2);
        for (byte b : bytes) {
            s.append(Character.toUpperCase(Character.forDigit(b >> 4 & 0xF, 16)))
                    .append(Character.toUpperCase(Character.forDigit(b & 0xF, 16)));
        }
        return s.toString();
    }

    private static byte[] unhex(String text) {
        text = text.trim();
        if (text.length() % 2 != 0) {
            throw new IllegalArgumentException("Hexadecimal de longitud impar");
        }
        byte[] bytes = new byte[text.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            int hi = Character.digit(text.charAt(2 * i), 16);
            int lo = Character.digit(text.charAt(2 * i + 1), 16);
            if (hi < 0 || lo < 0) {
                throw new IllegalArgumentException("No es hexadecimal");
            }
            bytes[i] = (byte) (hi << 4 | lo);
        }
        return bytes;
    }

    private String randomText(int length) {
        StringBuilder s = new StringBuilder(length);
        for (int i = 0; i < length; i++) {
            s.append(ALNUM.charAt(random.nextInt(ALNUM.length())));
        }
        return s.toString();
    }

    private static String shiftDown(String text) {
        StringBuilder s = new StringBuilder(text);
        for (int i = 0; i < s.length(); i++) {
            s.setCharAt(i, (char) (s.charAt(i) - 1));
        }
        return s.toString();
    }

    // ---- small helpers ----

    /** Compares dotted versions number by number ("3.10" > "3.9"); a missing version is the lowest. */
    static int compareVersions(String a, String b) {
        String[] x = a.isEmpty() ? new String[0] : a.split("\\D+");
        String[] y = b.split("\\D+");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            long p = i < x.length && !x[i].isEmpty() ? Long.parseLong(x[i]) : 0;
            long q = i < y.length && !y[i].isEmpty() ? Long.parseLong(y[i]) : 0;
            if (p != q) {
                return p < q ? -1 : 1;
            }
        }
        return a.isEmpty() ? -1 : 0;
    }

    private static String text(JsonObject o, String field) {
        JsonElement e = o.get(field);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    private static String header(HttpExchange ex, String name) {
        String value = ex.getRequestHeaders().getFirst(name);
        return value == null ? "" : value;
    }

    private static String query(HttpExchange ex, String name) throws IOException {
        String raw = ex.getRequestURI().getRawQuery();
        for (String pair : raw == null ? new String[0] : raw.split("&")) {
            String[] kv = pair.split("=", 2);
            if (kv[0].equals(name)) {
                return kv.length == 2 ? URLDecoder.decode(kv[1], "UTF-8") : "";
            }
        }
        return "";
    }

    private static boolean isEmpty(byte[] bytes) {
        return bytes == null || bytes.length == 0;
    }

    private static JsonObject ok() {
        JsonObject o = new JsonObject();
        o.addProperty("success", true);
        o.addProperty("code", "0");
        return o;
    }

    private static JsonObject fail(String code, String error) {
        JsonObject o = new JsonObject();
        o.addProperty("success", false);
        if (code != null) {
            o.addProperty("code", code);
        }
        o.addProperty("error", error);
        return o;
    }

    private static JsonObject failWithTickets(String code, String error) {
        JsonObject o = fail(code, error);
        o.add("tickets", new JsonArray());
        return o;
    }

    private Reply json(int code, JsonObject body) {
        return new Reply(code, "application/json; charset=utf-8", gson.toJson(body).getBytes(StandardCharsets.UTF_8));
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }
}
