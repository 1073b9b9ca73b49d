/*
 * Stand-in for the vendor's web API that this app talks to: the Registered area (checking a machine
 * before it is registered as sold, and recording the sale with its warranty period).
 */
package vendorapi;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import vendorapi.VendorApiServer.Reply;
import vendorapi.VendorApiServer.Request;

import java.time.LocalDate;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import static vendorapi.VendorApiServer.obj;
import static vendorapi.VendorApiServer.str;

final class RegistrationHandlers {

    private RegistrationHandlers() {
    }

    static void register(VendorApiServer s) {
        s.route("GET", "Registered/CheckProductForDealer", RegistrationHandlers::checkForDealer);
        s.route("GET", "Registered/CheckProductReg", RegistrationHandlers::checkProductReg);
        s.route("POST", "Registered/AddRegistSoldRecord", RegistrationHandlers::addSoldRecord);
    }

    /** Why the machine cannot be registered, or null when it can. */
    private static String refusal(Store.Product p, String barcode) {
        if (p == null) return "No machine with the number " + barcode + ".";
        if (p.sold != null) return "The machine " + p.mfgNo + " is already registered.";
        return null;
    }

    private static Store.User seller(Request req) {
        Store.User u = req.requireUser();
        return u.isStaff() || u.isDealer() ? u : null;
    }

    /** ?barcode=; content is always an object, with barcode null when the machine cannot be registered. */
    private static Reply checkForDealer(Request req) {
        if (seller(req) == null) return Reply.fail("Only staff and dealers register machines.", barcodeModel(null));
        String barcode = req.param("barcode");
        Store.Product p = req.store.product(barcode);
        String refusal = refusal(p, barcode);
        if (refusal != null) return Reply.fail(refusal, barcodeModel(null));
        return Reply.ok(barcodeModel(p));
    }

    private static Object barcodeModel(Store.Product p) {
        return obj("barcode", p == null ? null : p.mfgNo, "cat2", p == null ? null : p.category,
                "itemDes", p == null ? null : p.itemDes, "itemNo", p == null ? null : p.itemNo);
    }

    /** ?barcode=; hands out a soldGuid that AddRegistSoldRecord accepts for this machine. */
    private static Reply checkProductReg(Request req) {
        if (seller(req) == null) return Reply.fail("Only staff and dealers register machines.");
        String barcode = req.param("barcode");
        Store.Product p = req.store.product(barcode);
        String refusal = refusal(p, barcode);
        if (refusal != null) return Reply.fail(refusal);
        String soldGuid = Store.newGuid();
        req.store.pendingSold.put(soldGuid, p.mfgNo);
        return Reply.ok(obj("barcode", p.mfgNo, "cat2", p.category, "itemDes", p.itemDes, "itemNo", p.itemNo,
                "soldGuid", soldGuid));
    }

    /**
     * Body {customUserName, customPhoneNumber, custiomAddress, customContry, customCorporation,
     * customPrincipal, warrantyStartDate, warrantyExpiryDate, productRegists:[{productBarcode,
     * productCAT2, productItemNo, productItemDes, soldGuid?}]}. All machines are registered, or none.
     * content is always null (the two callers parse it as Boolean and as an object).
     */
    private static Reply addSoldRecord(Request req) {
        Store.User u = seller(req);
        if (u == null) return Reply.fail("Only staff and dealers register machines.");
        JsonObject body = req.json();
        String corporation = str(body, "customCorporation");
        if (corporation == null || corporation.trim().isEmpty()) return Reply.fail("The customer is missing.");
        LocalDate start;
        LocalDate end;
        try {
            start = date(str(body, "warrantyStartDate"));
            end = date(str(body, "warrantyExpiryDate"));
        } catch (DateTimeParseException | NullPointerException e) {
            return Reply.fail("The warranty dates are missing or not yyyy-MM-dd / yyyy.MM.dd.");
        }
        if (end.isBefore(start)) return Reply.fail("The warranty ends before it starts.");
        JsonElement regists = body.get("productRegists");
        if (regists == null || !regists.isJsonArray() || ((JsonArray) regists).size() == 0) {
            return Reply.fail("No machine to register.");
        }
        List<Store.Product> machines = new ArrayList<>();
        List<String> soldGuids = new ArrayList<>();
        Set<String> seen = new HashSet<>();
        for (JsonElement e : (JsonArray) regists) {
            JsonObject item = e.getAsJsonObject();
            String barcode = str(item, "productBarcode");
            Store.Product p = req.store.product(barcode);
            String refusal = refusal(p, barcode);
            if (refusal != null) return Reply.fail(refusal);
            if (!seen.add(p.mfgNo)) return Reply.fail("The machine " + p.mfgNo + " is listed twice.");
            String soldGuid = str(item, "soldGuid");
            if (soldGuid != null && !soldGuid.isEmpty() && !p.mfgNo.equals(req.store.pendingSold.get(soldGuid))) {
                return Reply.fail("The soldGuid of " + p.mfgNo + " was not issued for it.");
            }
            machines.add(p);
            soldGuids.add(soldGuid == null || soldGuid.isEmpty() ? Store.newGuid() : soldGuid);
        }
        for (int i = 0; i < machines.size(); i++) {
            Store.Product p = machines.get(i);
            Store.SoldRecord r = new Store.SoldRecord();
            r.soldGuid = soldGuids.get(i);
            r.barcode = p.mfgNo;
            r.customUserName = str(body, "customUserName");
            r.customPhoneNumber = str(body, "customPhoneNumber");
            r.custiomAddress = str(body, "custiomAddress");
            r.customContry = str(body, "customContry");
            r.customCorporation = corporation.trim();
            r.customPrincipal = str(body, "customPrincipal");
            r.warrantyStartDate = start.toString();
            r.warrantyExpiryDate = end.toString();
            r.registeredBy = u.guid;
            r.createDate = Store.now();
            req.store.pendingSold.remove(r.soldGuid);
            req.store.soldRecords.add(r);
            p.sold = r;
            p.customCorporation = r.customCorporation;
            p.installationDate = r.warrantyStartDate;
            p.warrantyExpiredDate = r.warrantyExpiryDate;
            if (u.isDealer()) p.distributor = u.company;
        }
        return Reply.ok("Registered " + machines.size() + " machine(s).", null);
    }

    private static LocalDate date(String text) {
        return LocalDate.parse(text.trim().replace('.', '-').replace('/', '-'));
    }
}
