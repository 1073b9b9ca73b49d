/*
 * Stand-in for the cloud translation service behind the vendor's web API (CloudTranslation/
 * GetTranslation): no served package translates here, so it gives back the text it was given.
 */
package vendorapi;

import vendorapi.VendorApiServer.Reply;
import vendorapi.VendorApiServer.Request;

import static vendorapi.VendorApiServer.obj;
import static vendorapi.VendorApiServer.str;

final class TranslationHandlers {

    private TranslationHandlers() {
    }

    static void register(VendorApiServer s) {
        s.route("POST", "CloudTranslation/GetTranslation", TranslationHandlers::translate);
    }

    /** Body {"queryText": text}, signed in; content.translatedText is the text itself. */
    private static Reply translate(Request req) {
        req.requireUser();
        String text = str(req.json(), "queryText");
        if (text == null) return Reply.fail("No queryText.");
        return Reply.ok(obj("translatedText", text));
    }
}
