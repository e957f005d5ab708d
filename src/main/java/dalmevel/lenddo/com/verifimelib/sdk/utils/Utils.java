/*
 * Static helpers around captured documents, with all state kept in two private SharedPreferences
 * files and a documents folder under the app's files dir. recordDocumentImage writes one JSON
 * entry per document name, and getDocument parses it back into a path plus a
 * DocumentTypeDefinition. The listing, counting and weight helpers work on top of those two. Other
 * helpers build file names, rotate and resize bitmaps, and read a file into a base64 upload body.
 */
package dalmevel.lenddo.com.verifimelib.sdk.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Pair;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.HashSet;
import java.util.Set;

import dalmevel.lenddo.com.verifimelib.models.DocumentTypeDefinition;
import dalmevel.lenddo.com.verifimelib.sdk.models.User;

/**
 * Static helpers: the captured-document store (one SharedPreferences entry per document name,
 * holding a JSON string), saved form info and user id, file names under the app's files folder,
 * bitmap rotation and resizing, and the attachment upload body.
 */
public class Utils {
    /**
     * Holds only document entries, so getAll on it lists and counts documents; form info and the
     * user id live in the separate INFO_PREFS file.
     */
    private static final String DOCUMENTS_PREFS = "dalmevel_documents";
    private static final String INFO_PREFS = "dalmevel_info";

    private static SharedPreferences documents(Context context) {
        return context.getSharedPreferences(DOCUMENTS_PREFS, Context.MODE_PRIVATE);
    }

    private static SharedPreferences info(Context context) {
        return context.getSharedPreferences(INFO_PREFS, Context.MODE_PRIVATE);
    }

    /**
     * Stores the path under the definition's name, replacing any earlier document of that name.
     */
    public static void recordDocumentImage(Context context, DocumentTypeDefinition definition, String path) {
        JSONObject json = new JSONObject();
        try {
            json.put("path", path);
            json.put("name", definition.getName());
            json.put("type", definition.getType());
            json.put("label", definition.getLabel());
            json.put("category", definition.getCategory());
            json.put("weight", definition.getWeight());
            json.put("required", definition.isRequired());
        } catch (JSONException e) {
            // put throws JSONException here only for a weight that is NaN or infinite; that
            // surfaces as a RuntimeException and nothing is stored.
            throw new RuntimeException(e);
        }
        // commit writes synchronously, so a getDocument right after sees the new entry.
        documents(context).edit().putString(definition.getName(), json.toString()).commit();
    }

    /**
     * The stored path and definition, or null when nothing (readable) is stored under the name.
     */
    public static Pair<String, DocumentTypeDefinition> getDocument(Context context, String name) {
        String value = documents(context).getString(name, null);
        if (value == null) return null;
        try {
            JSONObject json = new JSONObject(value);
            DocumentTypeDefinition definition = new DocumentTypeDefinition();
            definition.setName(optString(json, "name"));
            definition.setType(optString(json, "type"));
            definition.setLabel(optString(json, "label"));
            definition.setCategory(optString(json, "category"));
            // A missing weight reads as 0 and a missing required flag as false.
            definition.setWeight(json.optDouble("weight", 0));
            definition.setRequired(json.optBoolean("required"));
            return new Pair<>(optString(json, "path"), definition);
        } catch (JSONException e) {
            // A value that is not valid JSON is treated as if nothing were stored.
            return null;
        }
    }

    private static String optString(JSONObject json, String key) {
        // isNull covers both a missing key and a JSON null, so the field comes back as null rather
        // than the text optString would give.
        return json.isNull(key) ? null : json.optString(key);
    }

    public static Set<String> getDocuments(Context context) {
        // Copies the key set, so callers get a set independent of the preferences map.
        return new HashSet<>(documents(context).getAll().keySet());
    }

    public static boolean hasDocumentImage(Context context, String name) {
        return documents(context).contains(name);
    }

    public static void removeDocument(Context context, String name) {
        documents(context).edit().remove(name).commit();
    }

    public static int countDocuments(Context context) {
        return documents(context).getAll().size();
    }

    /**
     * Sum of the weights of stored documents whose category equals the given one (null matches
     * null).
     */
    public static double getWeightOfDocumentsWithCategory(Context context, String category) {
        // Example: stored entries weighing 1.0 and 0.5 in category "id" and 0.5 in a null category
        // give 1.5 for "id" and 0.5 for null; unreadable entries add nothing.
        double weight = 0;
        for (String name : getDocuments(context)) {
            Pair<String, DocumentTypeDefinition> document = getDocument(context, name);
            if (document != null && TextUtils.equals(category, document.second.getCategory())) {
                weight += document.second.getWeight();
            }
        }
        return weight;
    }

    public static void clearDocuments(Context context) {
        documents(context).edit().clear().commit();
    }

    public static void saveInfoForm(Context context, String key, String value) {
        info(context).edit().putString(key, value).commit();
    }

    /**
     * A User whose id is the saved "user_id", or null when none was saved.
     */
    public static User getUserCredentials(Context context) {
        // Always returns a User; its id is null when no "user_id" was saved.
        User user = new User();
        user.setId(info(context).getString("user_id", null));
        return user;
    }

    private static File documentFile(Context context, String baseName, String extension) {
        File folder = new File(context.getFilesDir(), "documents");
        // Creates the folder if needed on every call; when it already exists, mkdirs just returns
        // false.
        folder.mkdirs();
        return new File(folder, baseName + extension);
    }

    public static File getImageTypeFilename(Context context, String memberId, int type) {
        // String.valueOf keeps a null member id as the text null, so member null with type 2 gives
        // null_2.jpg.
        return documentFile(context, String.valueOf(memberId) + "_" + type, ".jpg");
    }

    public static File getImageTypeFilename(Context context, String memberId, String name) {
        return documentFile(context, String.valueOf(memberId) + "_" + name, ".jpg");
    }

    public static File getImageTypeFilenamePng(Context context, String memberId, String name) {
        return documentFile(context, String.valueOf(memberId) + "_" + name, ".png");
    }

    public static File getJsonTypeFilename(Context context, String memberId, String name) {
        return documentFile(context, String.valueOf(memberId) + "_" + name, ".json");
    }

    public static Bitmap rotateBitmap(Bitmap source, float degrees, boolean recycleSource) {
        Matrix matrix = new Matrix();
        matrix.postRotate(degrees);
        Bitmap rotated = Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), matrix, true);
        // createBitmap can return the source itself, so the source is recycled only when a new
        // bitmap was made.
        if (recycleSource && rotated != source) {
            source.recycle();
        }
        return rotated;
    }

    /**
     * A scaled copy that fits inside maxWidth x maxHeight, keeping the aspect ratio; never enlarged.
     */
    public static Bitmap resize(Bitmap image, int maxWidth, int maxHeight) {
        // Example: 4000x3000 into 1600x1600 takes ratio min(0.4, 0.533) = 0.4 and gives 1600x1200;
        // an 800x600 image is capped at ratio 1 and keeps its size.
        float ratio = Math.min(1f, Math.min((float) maxWidth / image.getWidth(), (float) maxHeight / image.getHeight()));
        // Rounding a very thin side could give 0, so each side is at least 1.
        int width = Math.max(1, Math.round(image.getWidth() * ratio));
        int height = Math.max(1, Math.round(image.getHeight() * ratio));
        return Bitmap.createScaledBitmap(image, width, height, true);
    }

    /**
     * Upload body: application_id, name, file_name and the file bytes as base64 in content.
     */
    public static JSONObject generateOnboardingAttachmentsBody(Context context, File file, String documentName, String applicationId) {
        try {
            byte[] bytes = readFile(file);
            JSONObject body = new JSONObject();
            body.put("application_id", applicationId);
            body.put("name", documentName);
            body.put("file_name", file.getName());
            // NO_WRAP keeps the base64 text on one line.
            body.put("content", Base64.encodeToString(bytes, Base64.NO_WRAP));
            return body;
        } catch (IOException | JSONException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * The whole content of a file.
     */
    public static byte[] readFile(File file) throws IOException {
        // The buffer is sized from file.length(); readFully fills it exactly or throws
        // EOFException if the file ends sooner.
        byte[] data = new byte[(int) file.length()];
        DataInputStream in = new DataInputStream(new FileInputStream(file));
        try {
            in.readFully(data);
        } finally {
            in.close();
        }
        return data;
    }
}
