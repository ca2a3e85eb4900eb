// Stand-in for the notification backend that NotificationApiClient calls (POST {base}/v1/...,
// Bearer Firebase id token, JSON body, 200 with {"result": {...}}, other outcomes by status).
// An HTTPS server on 127.0.0.1 in the app's own process: it checks the id token against the auth
// stand-in and does its work on the Firestore stand-in's documents. Its key pair is made at build
// time with keytool (PKCS12 file named by the system property helpi.backend.keystore, password
// helpi.backend.keystore.password, default "changeit"); start() also makes HttpsURLConnection of
// this JVM trust that key. Sending pushes is outside it: there is no FCM server here.
package com.lorrovo.stubs;

import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.AccountStore;
import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FieldValue;
import com.google.firebase.firestore.FirebaseFirestore;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.time.DateTimeException;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class NotificationBackendStub {
    private static final int MAX_BODY = 256 * 1024;

    private static HttpsServer server;
    /** Results of finished operations by caller, route and operationId, so a retry gets the same answer. */
    private static final Map<String, JSONObject> finished = new HashMap<>();

    private NotificationBackendStub() {
    }

    /** Starts the server on 127.0.0.1:port (0 picks a free port) unless it runs; returns its port. */
    public static synchronized int start(int port) throws Exception {
        if (server != null) return server.getAddress().getPort();
        String path = System.getProperty("helpi.backend.keystore");
        if (path == null) throw new IllegalStateException("System property helpi.backend.keystore is not set");
        char[] password = System.getProperty("helpi.backend.keystore.password", "changeit").toCharArray();
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (InputStream input = new FileInputStream(path)) {
            keys.load(input, password);
        }
        KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keyManagers.init(keys, password);
        TrustManagerFactory trustManagers = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        trustManagers.init(keys);
        SSLContext tls = SSLContext.getInstance("TLS");
        tls.init(keyManagers.getKeyManagers(), trustManagers.getTrustManagers(), null);
        HttpsServer created = HttpsServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        created.setHttpsConfigurator(new HttpsConfigurator(tls));
        created.setExecutor(Executors.newFixedThreadPool(4, runnable -> {
            Thread thread = new Thread(runnable, "notification-backend");
            thread.setDaemon(true);
            return thread;
        }));
        created.createContext("/", NotificationBackendStub::handle);
        created.start();
        HttpsURLConnection.setDefaultSSLSocketFactory(tls.getSocketFactory());
        server = created;
        return created.getAddress().getPort();
    }

    public static synchronized void stop() {
        if (server != null) server.stop(0);
        server = null;
    }

    private static final class ApiError extends RuntimeException {
        final int status;

        ApiError(int status, String message) {
            super(message);
            this.status = status;
        }
    }

    private static void handle(HttpExchange exchange) {
        int status = 200;
        JSONObject body = new JSONObject();
        try {
            if (!"POST".equals(exchange.getRequestMethod())) throw new ApiError(405, "Only POST");
            String authorization = exchange.getRequestHeaders().getFirst("Authorization");
            String uid = authorization != null && authorization.startsWith("Bearer ")
                ? AccountStore.uidForIdToken(authorization.substring(7)) : null;
            if (uid == null) throw new ApiError(401, "A valid id token is required");
            ByteArrayOutputStream raw = new ByteArrayOutputStream();
            try (InputStream input = exchange.getRequestBody()) {
                byte[] chunk = new byte[8192];
                for (int read; raw.size() <= MAX_BODY && (read = input.read(chunk)) >= 0; ) raw.write(chunk, 0, read);
            }
            if (raw.size() > MAX_BODY) throw new ApiError(413, "Request too large");
            JSONObject input;
            try {
                input = new JSONObject(raw.toString("UTF-8"));
            } catch (JSONException error) {
                throw new ApiError(400, "The body is not a JSON object");
            }
            body.put("result", call(exchange.getRequestURI().getPath(), uid, input));
        } catch (ApiError error) {
            status = error.status;
        } catch (Exception error) {
            status = 500;
        }
        try {
            if (status != 200) body = new JSONObject().put("error", new JSONObject().put("status", status));
            byte[] response = body.toString().getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/json");
            exchange.sendResponseHeaders(status, response.length);
            try (OutputStream output = exchange.getResponseBody()) {
                output.write(response);
            }
        } catch (Exception ignored) {
            // The client went away.
        } finally {
            exchange.close();
        }
    }

    /** Routes are served one at a time, so a retried operation id never runs twice. */
    private static synchronized JSONObject call(String route, String uid, JSONObject input) throws Exception {
        String operationId = text(input, "operationId");
        String key = uid + " " + route + " " + operationId;
        JSONObject done = finished.get(key);
        if (done != null) return done;
        JSONObject result;
        switch (route) {
            case "/v1/devices/register": result = registerDevice(uid, input); break;
            case "/v1/devices/unregister": result = unregisterDevice(uid, input); break;
            case "/v1/notifications/time-zone": result = timeZone(uid, input); break;
            case "/v1/executions/start": result = startExecution(uid, input); break;
            case "/v1/executions/complete": result = completeExecution(uid, input); break;
            case "/v1/routines/mutate": result = mutateRoutine(uid, input); break;
            default: throw new ApiError(404, "Unknown route " + route);
        }
        finished.put(key, result);
        return result;
    }

    private static JSONObject registerDevice(String uid, JSONObject input) throws Exception {
        String deviceId = text(input, "deviceId");
        String fcmToken = text(input, "fcmToken");
        DocumentReference device = user(uid).collection("notification_devices").document(deviceId);
        done(firestore().runTransaction(transaction -> {
            DocumentSnapshot current = transaction.get(device);
            Map<String, Object> fields = new HashMap<>();
            fields.put("deviceId", deviceId);
            fields.put("fcmToken", fcmToken);
            fields.put("platform", "android");
            // A device keeps the enabled flag it had; a new one starts enabled.
            fields.put("enabled", current.getBoolean("enabled") == null || current.getBoolean("enabled"));
            fields.put("registeredAt", current.exists() ? current.get("registeredAt") : FieldValue.serverTimestamp());
            fields.put("updatedAt", FieldValue.serverTimestamp());
            transaction.set(device, fields);
            return null;
        }));
        return new JSONObject().put("deviceId", deviceId).put("registered", true);
    }

    private static JSONObject unregisterDevice(String uid, JSONObject input) throws Exception {
        String deviceId = text(input, "deviceId");
        done(user(uid).collection("notification_devices").document(deviceId).delete());
        return new JSONObject().put("deviceId", deviceId).put("registered", false);
    }

    private static JSONObject timeZone(String uid, JSONObject input) throws Exception {
        String zone = zone(input);
        Map<String, Object> fields = new HashMap<>();
        fields.put("timeZone", zone);
        fields.put("timeZoneUpdatedAt", FieldValue.serverTimestamp());
        done(user(uid).collection("notification_settings").document("default")
            .set(fields, com.google.firebase.firestore.SetOptions.merge()));
        return new JSONObject().put("timeZone", zone);
    }

    private static JSONObject startExecution(String uid, JSONObject input) throws Exception {
        String ownerUid = text(input, "ownerUid");
        if (!ownerUid.equals(uid)) throw new ApiError(403, "Only the owner reports its executions");
        String routineId = text(input, "routineId");
        String executionId = text(input, "executionId");
        long startedAt = number(input, "startedAt");
        JSONObject snapshot = input.optJSONObject("snapshot");
        if (snapshot == null) throw new ApiError(400, "snapshot is required");
        String zone = zone(input);
        Map<String, Object> snapshotFields = plain(snapshot);
        DocumentReference execution = user(ownerUid).collection("ejecuciones").document(executionId);
        Object state = done(firestore().runTransaction(transaction -> {
            DocumentSnapshot current = transaction.get(execution);
            if (current.exists()) {
                if (!routineId.equals(current.getString("routineId"))) throw new ApiError(409, "Another routine's execution");
                return current.getString("estado");
            }
            Map<String, Object> fields = new HashMap<>();
            fields.put("executionId", executionId);
            fields.put("ownerUid", ownerUid);
            fields.put("routineId", routineId);
            fields.put("estado", "EN_CURSO");
            fields.put("startedAt", startedAt);
            fields.put("snapshot", snapshotFields);
            fields.put("timeZone", zone);
            fields.put("createdAt", FieldValue.serverTimestamp());
            transaction.set(execution, fields);
            return "EN_CURSO";
        }));
        return new JSONObject().put("executionId", executionId).put("estado", state);
    }

    /** Finishes the execution; a routine left pending deletion goes once none of its executions runs. */
    private static JSONObject completeExecution(String uid, JSONObject input) throws Exception {
        String ownerUid = text(input, "ownerUid");
        if (!ownerUid.equals(uid)) throw new ApiError(403, "Only the owner reports its executions");
        String routineId = text(input, "routineId");
        String executionId = text(input, "executionId");
        long completedAt = number(input, "completedAt");
        DocumentReference execution = user(ownerUid).collection("ejecuciones").document(executionId);
        done(firestore().runTransaction(transaction -> {
            DocumentSnapshot current = transaction.get(execution);
            if (!current.exists()) throw new ApiError(404, "The execution was never started");
            if (!routineId.equals(current.getString("routineId"))) throw new ApiError(409, "Another routine's execution");
            if (completedAt < current.getLong("startedAt")) throw new ApiError(400, "completedAt precedes startedAt");
            Map<String, Object> fields = new HashMap<>();
            fields.put("estado", "FINALIZADA");
            fields.put("completedAt", completedAt);
            fields.put("updatedAt", FieldValue.serverTimestamp());
            transaction.update(execution, fields);
            return null;
        }));
        DocumentReference routine = user(ownerUid).collection("rutinas").document(routineId);
        if (Boolean.TRUE.equals(done(routine.get()).getBoolean("pendienteEliminacion")) && !running(ownerUid, routineId)) {
            done(routine.delete());
        }
        return new JSONObject().put("executionId", executionId).put("estado", "FINALIZADA");
    }

    /**
     * Creates, updates or deletes usuarios/{owner}/rutinas/{id} when the stored version equals
     * expectedVersion (a missing document counts 0, one without version 1); each write raises the
     * version by one. A delete while an execution of the routine runs only marks it
     * pendienteEliminacion and answers pendingDeletion.
     */
    private static JSONObject mutateRoutine(String uid, JSONObject input) throws Exception {
        String ownerUid = text(input, "ownerUid");
        String routineId = text(input, "routineId");
        long expectedVersion = number(input, "expectedVersion");
        String action = text(input, "action");
        if (!action.equals("create") && !action.equals("update") && !action.equals("delete")) {
            throw new ApiError(400, "Unknown action");
        }
        JSONObject fields = input.optJSONObject("routine");
        if (!action.equals("delete") && fields == null) throw new ApiError(400, "routine is required");
        String zone = action.equals("delete") ? null : zone(input);
        if (!mayManage(uid, ownerUid)) throw new ApiError(403, "This account cannot manage the owner's routines");
        boolean running = action.equals("delete") && running(ownerUid, routineId);
        String operationId = text(input, "operationId");
        Map<String, Object> routineFields = fields == null ? null : plain(fields);
        DocumentReference routine = user(ownerUid).collection("rutinas").document(routineId);
        Long written = done(firestore().runTransaction(transaction -> {
            DocumentSnapshot current = transaction.get(routine);
            Long stored = current.getLong("version");
            long version = stored != null ? stored : current.exists() ? 1L : 0L;
            if (action.equals("create") && current.exists()) throw new ApiError(409, "The routine exists");
            if (!action.equals("create") && !current.exists()) throw new ApiError(404, "The routine does not exist");
            if (version != expectedVersion) throw new ApiError(409, "The routine changed");
            long now = System.currentTimeMillis();
            if (action.equals("delete") && !running) {
                transaction.delete(routine);
                return null;
            }
            Map<String, Object> document = action.equals("delete") ? current.getData() : routineFields;
            document.put("id", routineId);
            document.put("ownerUid", ownerUid);
            document.put("version", version + 1);
            document.put("fechaCreacion", current.exists() ? current.get("fechaCreacion") : now);
            document.put("fechaActualizacion", now);
            document.put("pendienteEliminacion", running);
            document.put("changeId", operationId);
            if (zone != null) document.put("timeZone", zone);
            transaction.set(routine, document);
            return version + 1;
        }));
        if (written == null) return new JSONObject().put("deleted", true).put("pendingDeletion", false);
        return new JSONObject().put("version", written).put("pendingDeletion", running);
    }

    /**
     * The owner, unless a tutor is linked and has not allowed routine creation; or the tutor the
     * owner is in the care of.
     */
    private static boolean mayManage(String uid, String ownerUid) throws Exception {
        DocumentSnapshot caller = done(user(uid).get());
        if (uid.equals(ownerUid)) {
            String tutor = caller.getString("tutorVinculadoUid");
            if (tutor == null) return true;
            DocumentSnapshot permission = done(user(ownerUid).collection("permissions").document("routine_creation").get());
            return Boolean.TRUE.equals(permission.getBoolean("allowed")) && tutor.equals(permission.getString("updatedByUid"));
        }
        return "TUTOR".equals(caller.getString("rol")) && ownerUid.equals(caller.getString("usuarioACargoUid"));
    }

    private static boolean running(String ownerUid, String routineId) throws Exception {
        return !done(user(ownerUid).collection("ejecuciones").whereEqualTo("routineId", routineId)
            .whereEqualTo("estado", "EN_CURSO").get()).getDocuments().isEmpty();
    }

    private static FirebaseFirestore firestore() {
        return FirebaseFirestore.getInstance();
    }

    private static DocumentReference user(String uid) {
        return firestore().collection("usuarios").document(uid);
    }

    private static <T> T done(Task<T> task) throws Exception {
        if (!task.isSuccessful()) throw task.getException();
        return task.getResult();
    }

    private static String text(JSONObject input, String name) {
        Object value = input.opt(name);
        if (!(value instanceof String) || ((String) value).isEmpty() || ((String) value).contains("/")) {
            throw new ApiError(400, name + " is required");
        }
        return (String) value;
    }

    private static long number(JSONObject input, String name) {
        Object value = input.opt(name);
        if (!(value instanceof Number)) throw new ApiError(400, name + " must be a number");
        return ((Number) value).longValue();
    }

    private static String zone(JSONObject input) {
        Object zone = input.opt("timeZone");
        try {
            ZoneId.of((String) zone);
        } catch (ClassCastException | NullPointerException | DateTimeException error) {
            throw new ApiError(400, "Unknown time zone");
        }
        return (String) zone;
    }

    /** A JSON object as Firestore fields: objects become maps, arrays lists, null stays null. */
    @SuppressWarnings("unchecked")
    private static Map<String, Object> plain(JSONObject object) throws JSONException {
        Map<String, Object> map = new LinkedHashMap<>();
        for (Iterator<String> keys = object.keys(); keys.hasNext(); ) {
            String key = keys.next();
            map.put(key, plainValue(object.get(key)));
        }
        return map;
    }

    private static Object plainValue(Object value) throws JSONException {
        if (value == JSONObject.NULL) return null;
        if (value instanceof JSONObject) return plain((JSONObject) value);
        if (value instanceof JSONArray) {
            JSONArray array = (JSONArray) value;
            List<Object> list = new ArrayList<>();
            for (int i = 0; i < array.length(); i++) list.add(plainValue(array.get(i)));
            return list;
        }
        return value;
    }
}
