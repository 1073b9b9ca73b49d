/*
 * Stand-in for the vendor's web API that this app talks to: the media store (banner, product and
 * QC images, product files, uploaded photos and videos), served by name under /media/<name> and
 * under the image-server form /api/products?cloudpath=<name>, and Media/UploadObjects.
 */
package vendorapi;

import vendorapi.VendorApiServer.Reply;
import vendorapi.VendorApiServer.Request;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import static vendorapi.VendorApiServer.obj;

final class MediaHandlers {

    private MediaHandlers() {
    }

    static void register(VendorApiServer s) {
        s.route("GET", "products", req -> serve(req, req.param("cloudpath")));
        s.route("POST", "Media/UploadObjects", MediaHandlers::upload);
    }

    static Reply serve(Request req, String name) {
        Store.Media m;
        synchronized (req.store) {
            m = req.store.media(name);
        }
        if (m == null) return Reply.json(404, Reply.wrapper(404, "No media named " + name + ".", false, null, null));
        return Reply.bytes(m.contentType, m.data);
    }

    /** The name of a small page standing for a product video (kept in the media store). */
    static String videoPage(Store store, Store.Video v, String kind) {
        String name = "videos/" + v.guid + "/" + kind + ".html";
        if (store.media(name) == null) {
            String html = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + escape(v.title)
                    + "</title></head><body><h1>" + escape(v.title) + "</h1><p>Video " + v.guid + "</p></body></html>";
            store.putMedia(name, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
        }
        return name;
    }

    private static String escape(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    /**
     * multipart/form-data, one file per part. Each part is stored as "images/<part name>.<ext>" or
     * "videos/<part name>.<ext>" (by its content type) and the reply lists one object per part, in
     * part order, whose "name" is that stored name.
     */
    private static Reply upload(Request req) {
        req.requireUser();
        String type = req.headers.getFirst("Content-Type");
        String boundary = type == null ? null : parameter(type, "boundary");
        if (boundary == null) return Reply.fail("The upload must be multipart/form-data.");
        List<Part> parts = parts(req.body, boundary);
        if (parts.isEmpty()) return Reply.fail("The upload holds no file.");
        List<Object> objects = new ArrayList<>();
        for (Part p : parts) {
            if (p.name == null || p.name.isEmpty()) return Reply.fail("A part has no name.");
            String contentType = p.contentType == null ? guessType(p.fileName) : p.contentType.toLowerCase(Locale.ROOT);
            String folder = contentType.startsWith("video/") ? "videos" : "images";
            String name = folder + "/" + p.name.replace('/', '_') + extension(p.fileName, contentType);
            req.store.putMedia(name, contentType, p.data);
            objects.add(obj("name", name));
        }
        return Reply.ok("Uploaded " + objects.size() + " file(s).", objects);
    }

    private static String guessType(String fileName) {
        String f = fileName == null ? "" : fileName.toLowerCase(Locale.ROOT);
        if (f.endsWith(".mp4")) return "video/mp4";
        if (f.endsWith(".jpg") || f.endsWith(".jpeg")) return "image/jpeg";
        return "image/png";
    }

    private static String extension(String fileName, String contentType) {
        if (fileName != null) {
            String f = fileName.replace('\\', '/');
            f = f.substring(f.lastIndexOf('/') + 1);
            int dot = f.lastIndexOf('.');
            if (dot > 0 && dot < f.length() - 1) return f.substring(dot).toLowerCase(Locale.ROOT);
        }
        if (contentType.startsWith("video/")) return ".mp4";
        if (contentType.contains("jp")) return ".jpg";
        return ".png";
    }

    // ------------------------------------------------------------ multipart

    static final class Part {
        String name, fileName, contentType;
        byte[] data;
    }

    private static String parameter(String header, String key) {
        for (String piece : header.split(";")) {
            String p = piece.trim();
            int eq = p.indexOf('=');
            if (eq > 0 && p.substring(0, eq).trim().equalsIgnoreCase(key)) {
                String v = p.substring(eq + 1).trim();
                if (v.length() >= 2 && v.startsWith("\"") && v.endsWith("\"")) v = v.substring(1, v.length() - 1);
                return v;
            }
        }
        return null;
    }

    static List<Part> parts(byte[] body, String boundary) {
        byte[] delimiter = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        List<Part> parts = new ArrayList<>();
        int pos = indexOf(body, delimiter, 0);
        while (pos >= 0) {
            int start = pos + delimiter.length;
            if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') break;
            start = skipLineBreak(body, start);
            int next = indexOf(body, delimiter, start);
            if (next < 0) break;
            int end = next;
            if (end >= 2 && body[end - 2] == '\r' && body[end - 1] == '\n') end -= 2;
            else if (end >= 1 && body[end - 1] == '\n') end -= 1;
            byte[] headEnd = "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1);
            int split = indexOf(body, headEnd, start);
            if (split < 0 || split > end) break;
            Map<String, String> headers = new LinkedHashMap<>();
            String head = new String(body, start, split - start, StandardCharsets.UTF_8);
            for (String line : head.split("\r\n")) {
                int colon = line.indexOf(':');
                if (colon > 0) headers.put(line.substring(0, colon).trim().toLowerCase(Locale.ROOT), line.substring(colon + 1).trim());
            }
            Part part = new Part();
            String disposition = headers.get("content-disposition");
            if (disposition != null) {
                part.name = parameter(disposition, "name");
                part.fileName = parameter(disposition, "filename");
            }
            part.contentType = headers.get("content-type");
            int dataStart = split + headEnd.length;
            part.data = java.util.Arrays.copyOfRange(body, dataStart, Math.max(dataStart, end));
            parts.add(part);
            pos = next;
        }
        return parts;
    }

    private static int skipLineBreak(byte[] b, int i) {
        if (i < b.length && b[i] == '\r') i++;
        if (i < b.length && b[i] == '\n') i++;
        return i;
    }

    private static int indexOf(byte[] hay, byte[] needle, int from) {
        outer:
        for (int i = Math.max(0, from); i <= hay.length - needle.length; i++) {
            for (int j = 0; j < needle.length; j++) {
                if (hay[i + j] != needle[j]) continue outer;
            }
            return i;
        }
        return -1;
    }
}
