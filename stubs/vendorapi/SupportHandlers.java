/*
 * Stand-in for the vendor's web API that this app talks to: the support-case areas
 * (SupportCustomer, SupportCustomerForReqOrRecommend, ResponseFiles). A case (9001 problem support
 * or 9002 request/recommendation) holds items; every step on an item prepends a status entry, and
 * the case's status and percentage follow its items.
 */
package vendorapi;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import vendorapi.VendorApiServer.Reply;
import vendorapi.VendorApiServer.Request;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import static vendorapi.VendorApiServer.GSON;
import static vendorapi.VendorApiServer.obj;
import static vendorapi.VendorApiServer.str;

final class SupportHandlers {

    static final int SUPPORT = 9001;
    static final int REQUEST = 9002;

    static final int WAITING = 0;
    static final int PROCESSING = 1;
    static final int ANSWERED = 2;
    static final int CLOSED = 3;
    static final int TRANSFERRING = 4;

    /** The departments an item can be handed to. */
    static final List<String> DEPARTMENTS = Arrays.asList(Store.POSITION_ELECTRIC, Store.POSITION_TECHNICAL, Store.POSITION_QA);

    private SupportHandlers() {
    }

    static String describe(int status) {
        switch (status) {
            case WAITING: return "WaitingOrder";
            case PROCESSING: return "Processing";
            case ANSWERED: return "ProcessingCompletedButCustomerNotClosed";
            case CLOSED: return "ClosingCase";
            case TRANSFERRING: return "TransferringOrder";
            default: return "Unknown";
        }
    }

    static void register(VendorApiServer s) {
        String sc = "SupportCustomer/";
        String rr = "SupportCustomerForReqOrRecommend/";
        s.route("GET", sc + "FetchSupportCustomers", SupportHandlers::fetchCases);
        s.route("GET", sc + "FetchSupportContexts", req -> fetchItems(req, SUPPORT));
        s.route("GET", rr + "FetchReqOrRecommends", req -> fetchItems(req, REQUEST));
        s.route("GET", sc + "FetchContextProblems", SupportHandlers::fetchContextProblems);
        s.route("GET", sc + "FetchReasonCodes", req -> codes(req.store.reasonCodes));
        s.route("GET", sc + "FetchResponseCodes", req -> codes(req.store.responseCodes));
        s.route("GET", sc + "FetchResponsibilitys", req -> codes(req.store.responsibilities));
        s.route("GET", "ResponseFiles/FetchResponseFiles", SupportHandlers::fetchResponseFiles);
        s.route("POST", sc + "AddSupportCustomer", req -> addSupport(req.store, req.requireUser(), req.json(), false));
        s.route("POST", sc + "AddSupportCustomerFromDealer", req -> addSupport(req.store, req.requireUser(), req.json(), true));
        s.route("POST", rr + "AddSupportCustomerForReqOrRecommend", req -> addRequest(req.store, req.requireUser(), req.json(), false));
        s.route("POST", rr + "AddSupportCustomerForReqOrRecommendFromDealer", req -> addRequest(req.store, req.requireUser(), req.json(), true));
        s.route("POST", sc + "UpdateSupportCustomers/DealerProcessing", req -> dealerProcessing(req.store, req.requireUser(), req.json(), SUPPORT));
        s.route("POST", rr + "UpdateSupportCustomers/DealerProcessing", req -> dealerProcessing(req.store, req.requireUser(), req.json(), REQUEST));
        s.route("POST", sc + "UpdateSupportContexts/StaffProcessing", req -> staffProcessing(req.store, req.requireUser(), req.json(), SUPPORT));
        s.route("POST", rr + "UpdateReqOrRecommends/StaffProcessing", req -> staffProcessing(req.store, req.requireUser(), req.json(), REQUEST));
        s.route("POST", sc + "UpdateSupportContexts/TransferIssues", req -> transfer(req.store, req.requireUser(), req.json(), SUPPORT));
        s.route("POST", rr + "UpdateReqOrRecommends/TransferIssues", req -> transfer(req.store, req.requireUser(), req.json(), REQUEST));
        s.route("POST", sc + "UpdateSupportContexts/DealerSolvingIssues", req -> dealerSolving(req.store, req.requireUser(), req.json()));
        s.route("POST", sc + "UpdateSupportContexts/StaffSolvingIssues", req -> staffSolving(req.store, req.requireUser(), req.json()));
        s.route("POST", rr + "UpdateReqOrRecommends/DealerResponse", req -> requestResponse(req.store, req.requireUser(), req.json(), false));
        s.route("POST", rr + "UpdateReqOrRecommends/StaffResponse", req -> requestResponse(req.store, req.requireUser(), req.json(), true));
        s.route("POST", sc + "UpdateSupportContexts/CustomerClosingCase", req -> close(req.store, req.requireUser(), ids(req.json(), "identifiers"), SUPPORT));
        s.route("POST", rr + "UpdateReqOrRecommends/CustomerClosingCase", req -> close(req.store, req.requireUser(), ids(req.json(), "identifier"), REQUEST));
        seed(s.store);
    }

    // ------------------------------------------------------------ access

    private static boolean isParty(Store.User u, Store.SupportCase c) {
        return u.guid.equals(c.customerGuid) || u.guid.equals(c.dealerGuid);
    }

    private static boolean canSee(Store.User u, Store.SupportCase c) {
        return u.isStaff() || isParty(u, c);
    }

    /** Items staff list with an empty key: those at their department; QA also sees the two other departments. */
    private static boolean inStaffQueue(Store.User u, Store.CaseItem item) {
        if (Store.POSITION_QA.equals(u.positionIdentifier)) return DEPARTMENTS.contains(item.positionGuid);
        return u.positionIdentifier != null && u.positionIdentifier.equals(item.positionGuid);
    }

    private static Store.CaseItem item(Store store, String identifier, int type) {
        for (Store.SupportCase c : store.cases) {
            if (c.type != type) continue;
            for (Store.CaseItem i : c.items) if (i.identifier.equalsIgnoreCase(String.valueOf(identifier))) return i;
        }
        return null;
    }

    private static Store.SupportCase mainCase(Store store, String identifier) {
        for (Store.SupportCase c : store.cases) if (c.identifier.equalsIgnoreCase(String.valueOf(identifier))) return c;
        return null;
    }

    // ------------------------------------------------------------ state changes

    private static void step(Store store, Store.CaseItem item, int status, String position, Store.User actor,
                             String problemDescription, String response) {
        Store.StatusEntry e = new Store.StatusEntry();
        e.id = store.nextId();
        e.identifier = Store.newGuid();
        e.statusCode = status;
        e.statusDesc = describe(status);
        e.positionGuid = position;
        e.principalGuid = actor.guid;
        e.problemDescription = problemDescription == null ? "" : problemDescription;
        e.contextResponse = response == null ? "" : response;
        e.createDate = Store.now();
        item.history.add(0, e);
        item.statusCode = status;
        item.statusDescription = e.statusDesc;
        item.positionGuid = position;
        item.principalGuid = actor.guid;
        item.updateDate = e.createDate;
        settle(item.parent);
    }

    private static int progress(int status) {
        switch (status) {
            case TRANSFERRING: return 25;
            case PROCESSING: return 50;
            case ANSWERED: return 75;
            case CLOSED: return 100;
            default: return 0;
        }
    }

    /** The case follows its items: percentage is their mean progress, all closed closes the case. */
    private static void settle(Store.SupportCase c) {
        int sum = 0;
        boolean allClosed = !c.items.isEmpty();
        for (Store.CaseItem i : c.items) {
            sum += progress(i.statusCode);
            allClosed &= i.statusCode == CLOSED;
        }
        c.percentage = c.items.isEmpty() ? 0 : sum / c.items.size();
        if (allClosed) {
            c.statusCode = CLOSED;
        } else if (c.statusCode == WAITING) {
            for (Store.CaseItem i : c.items) if (i.statusCode != WAITING) c.statusCode = PROCESSING;
        }
        c.statusDescription = describe(c.statusCode);
        c.updateDate = Store.now();
    }

    private static Store.SupportCase newCase(Store store, Store.User u, int type) {
        Store.SupportCase c = new Store.SupportCase();
        c.id = store.nextId();
        c.identifier = Store.newGuid();
        int count = 1;
        for (Store.SupportCase other : store.cases) if (other.type == type) count++;
        c.serialNumber = (type == SUPPORT ? "SC" : "RR") + LocalDate.now().format(DateTimeFormatter.BASIC_ISO_DATE)
                + String.format("%03d", count);
        c.type = type;
        c.statusCode = WAITING;
        c.statusDescription = describe(WAITING);
        c.customerGuid = u.guid;
        c.dealerGuid = u.isDealer() ? u.guid : u.attributionDealer;
        c.createDate = Store.now();
        c.updateDate = c.createDate;
        return c;
    }

    private static Store.CaseItem newItem(Store store, Store.SupportCase c) {
        Store.CaseItem i = new Store.CaseItem();
        i.id = store.nextId();
        i.identifier = Store.newGuid();
        i.parent = c;
        i.createDate = Store.now();
        c.items.add(i);
        return i;
    }

    private static List<String> strings(JsonElement e) {
        List<String> out = new ArrayList<>();
        if (e == null || e.isJsonNull()) return out;
        if (e.isJsonArray()) {
            for (JsonElement x : (JsonArray) e) if (!x.isJsonNull() && !x.getAsString().isEmpty()) out.add(x.getAsString());
            return out;
        }
        String text = e.getAsString().trim();
        if (text.startsWith("[") && text.endsWith("]")) {
            try {
                return strings(JsonParser.parseString(text));
            } catch (RuntimeException notJson) {
                // a list printed as "[a, b]" rather than JSON
                for (String part : text.substring(1, text.length() - 1).split(",")) {
                    if (!part.trim().isEmpty()) out.add(part.trim());
                }
                return out;
            }
        }
        if (!text.isEmpty()) out.add(text);
        return out;
    }

    private static List<Integer> ints(JsonElement e) {
        List<Integer> out = new ArrayList<>();
        if (e != null && e.isJsonArray()) for (JsonElement x : (JsonArray) e) out.add(x.getAsInt());
        return out;
    }

    private static List<String> ids(JsonObject body, String key) {
        return strings(body.get(key));
    }

    private static String nonEmpty(String s) {
        return s == null || s.trim().isEmpty() ? null : s;
    }

    /** Body {customerUserName, supportContextDatas:[{barCode, problem, problemType, photos?, secondProblemIdentifiers, errorCode?, machineSerialNumber?, videos?, numberofUnits}]}. */
    static Reply addSupport(Store store, Store.User u, JsonObject body, boolean fromDealer) {
        if (fromDealer != u.isDealer()) return Reply.fail(u.isDealer() ? "A dealer opens cases through the FromDealer endpoints." : "Only a dealer may open a case as a dealer.");
        JsonElement datas = body.get("supportContextDatas");
        if (datas == null || !datas.isJsonArray() || ((JsonArray) datas).size() == 0) return Reply.fail("The case has no item.");
        Store.SupportCase c = newCase(store, u, SUPPORT);
        for (JsonElement e : (JsonArray) datas) {
            JsonObject d = e.getAsJsonObject();
            List<String> barcodes = strings(d.get("barCode"));
            List<Integer> types = ints(d.get("problemType"));
            if (barcodes.isEmpty()) return Reply.fail("An item names no machine.");
            if (types.isEmpty()) return Reply.fail("An item names no problem.");
            Store.CaseItem item = newItem(store, c);
            for (int typeId : types) {
                Store.MainProblem m = null;
                for (Store.MainProblem p : store.problems) if (p.typeId == typeId) m = p;
                if (m == null) return Reply.fail("Unknown problem type " + typeId + ".");
                problem(store, item, m);
            }
            JsonElement seconds = d.get("secondProblemIdentifiers");
            if (seconds != null && seconds.isJsonObject()) {
                for (Map.Entry<String, JsonElement> s : seconds.getAsJsonObject().entrySet()) {
                    Store.MainProblem m = store.mainProblemByIdentifier(s.getKey());
                    if (m == null) return Reply.fail("Unknown problem " + s.getKey() + ".");
                    Store.ContextProblem cp = problem(store, item, m);
                    for (String id : strings(s.getValue())) {
                        boolean known = false;
                        for (Store.SecondProblem sp : m.second) known |= sp.identifier.equalsIgnoreCase(id);
                        if (!known) return Reply.fail("Unknown problem " + id + " under " + m.title + ".");
                        if (!cp.secondIdentifiers.contains(id)) cp.secondIdentifiers.add(id);
                    }
                }
            }
            List<String> photos = strings(d.get("photos"));
            List<String> videos = strings(d.get("videos"));
            item.text.put("contextBarCode", GSON.toJson(barcodes));
            item.text.put("contextProblem", str(d, "problem") == null ? "" : str(d, "problem"));
            item.text.put("contextProblemType", GSON.toJson(types));
            item.text.put("photos", photos.isEmpty() ? null : GSON.toJson(photos));
            item.text.put("videos", videos.isEmpty() ? null : videos.get(0));
            item.text.put("errorCode", str(d, "errorCode") == null ? "" : str(d, "errorCode"));
            item.text.put("machineSerialNumber", str(d, "machineSerialNumber") == null ? barcodes.get(0) : str(d, "machineSerialNumber"));
            item.text.put("numberofUnits", str(d, "numberofUnits"));
            step(store, item, WAITING, Store.POSITION_DEALER_SERVICE, u, item.text.get("contextProblem"), null);
        }
        store.cases.add(0, c);
        return Reply.ok("Case " + c.serialNumber + " was opened.", null);
    }

    private static Store.ContextProblem problem(Store store, Store.CaseItem item, Store.MainProblem m) {
        for (Store.ContextProblem cp : item.problems) if (cp.typeId == m.typeId) return cp;
        Store.ContextProblem cp = new Store.ContextProblem();
        cp.id = store.nextId();
        cp.identifier = Store.newGuid();
        cp.typeId = m.typeId;
        cp.createDate = Store.now();
        item.problems.add(cp);
        return cp;
    }

    /** Body {customerUserName, reqOrRecommendDatas:[{contextDescription, photos, videos}]}. */
    static Reply addRequest(Store store, Store.User u, JsonObject body, boolean fromDealer) {
        if (fromDealer != u.isDealer()) return Reply.fail(u.isDealer() ? "A dealer opens cases through the FromDealer endpoints." : "Only a dealer may open a case as a dealer.");
        JsonElement datas = body.get("reqOrRecommendDatas");
        if (datas == null || !datas.isJsonArray() || ((JsonArray) datas).size() == 0) return Reply.fail("The request has no item.");
        Store.SupportCase c = newCase(store, u, REQUEST);
        for (JsonElement e : (JsonArray) datas) {
            JsonObject d = e.getAsJsonObject();
            String description = str(d, "contextDescription");
            if (nonEmpty(description) == null) return Reply.fail("A request has no description.");
            Store.CaseItem item = newItem(store, c);
            item.text.put("contextDescription", description);
            item.text.put("photos", GSON.toJson(strings(d.get("photos"))));
            item.text.put("videos", GSON.toJson(strings(d.get("videos"))));
            step(store, item, WAITING, Store.POSITION_DEALER_SERVICE, u, description, null);
        }
        store.cases.add(0, c);
        return Reply.ok("Request " + c.serialNumber + " was opened.", null);
    }

    /** Body {"identifiers":[case]}: the case's dealer takes it; its waiting items become Processing. */
    static Reply dealerProcessing(Store store, Store.User u, JsonObject body, int type) {
        if (!u.isDealer()) return Reply.fail("Only the dealer takes a case.");
        List<Store.SupportCase> cases = new ArrayList<>();
        for (String id : ids(body, "identifiers")) {
            Store.SupportCase c = mainCase(store, id);
            if (c == null || c.type != type) return Reply.fail("No such case " + id + ".");
            if (!u.guid.equals(c.dealerGuid)) return Reply.fail("The case " + c.serialNumber + " is not this dealer's.");
            if (c.statusCode != WAITING) return Reply.fail("The case " + c.serialNumber + " is not waiting.");
            cases.add(c);
        }
        if (cases.isEmpty()) return Reply.fail("No case named.");
        for (Store.SupportCase c : cases) {
            c.statusCode = PROCESSING;
            for (Store.CaseItem i : c.items) {
                if (i.statusCode == WAITING) step(store, i, PROCESSING, Store.POSITION_DEALER_SERVICE, u, null, null);
            }
            settle(c);
        }
        return Reply.ok("Taken.", null);
    }

    /** Body {"identifiers":[item]}: staff take waiting or transferred items of their queue. */
    static Reply staffProcessing(Store store, Store.User u, JsonObject body, int type) {
        if (!u.isStaff()) return Reply.fail("Only staff take items.");
        List<String> ids = ids(body, "identifiers");
        List<Store.CaseItem> items = new ArrayList<>();
        for (String id : ids) {
            Store.CaseItem i = item(store, id, type);
            if (i == null) return Reply.fail("No such item " + id + ".");
            if (i.statusCode != WAITING && i.statusCode != TRANSFERRING) return Reply.fail("The item " + id + " is not waiting.");
            if (!inStaffQueue(u, i)) return Reply.fail("The item " + id + " is not at this department.");
            items.add(i);
        }
        if (items.isEmpty()) return Reply.fail("No item named.");
        for (Store.CaseItem i : items) step(store, i, PROCESSING, u.positionIdentifier, u, null, null);
        return Reply.ok("Taken.", obj("identifers", ids));
    }

    /** Body {"identifiers":[item], "positionGuid":department, "transferOrderDescription"?}. */
    static Reply transfer(Store store, Store.User u, JsonObject body, int type) {
        String target = str(body, "positionGuid");
        if (!DEPARTMENTS.contains(target)) return Reply.fail("Unknown department " + target + ".");
        String text = nonEmpty(str(body, "transferOrderDescription"));
        List<String> ids = ids(body, "identifiers");
        List<Store.CaseItem> items = new ArrayList<>();
        for (String id : ids) {
            Store.CaseItem i = item(store, id, type);
            if (i == null) return Reply.fail("No such item " + id + ".");
            if (i.statusCode == ANSWERED || i.statusCode == CLOSED) return Reply.fail("The item " + id + " is already answered.");
            boolean dealerHolds = u.isDealer() && u.guid.equals(i.parent.dealerGuid)
                    && Store.POSITION_DEALER_SERVICE.equals(i.positionGuid);
            if (!dealerHolds && !(u.isStaff() && inStaffQueue(u, i))) return Reply.fail("The item " + id + " is not held by this account.");
            items.add(i);
        }
        if (items.isEmpty()) return Reply.fail("No item named.");
        for (Store.CaseItem i : items) {
            if (text != null) i.text.put("dealerTransferOrderDescription", text);
            i.transferCount++;
            step(store, i, TRANSFERRING, target, u, text, null);
        }
        return Reply.ok("Transferred.", obj("identifiers", ids, "positionGuid", target,
                "transferOrderDescription", text == null ? "" : text));
    }

    private static void putIfGiven(Store.CaseItem i, String key, String value) {
        if (value != null) i.text.put(key, value);
    }

    private static String codeList(JsonElement e, List<Store.Code> known, String what) {
        if (e == null || e.isJsonNull()) return null;
        List<Integer> codes = ints(e);
        for (int code : codes) {
            boolean ok = code == 0;
            for (Store.Code k : known) ok |= k.typeId == code;
            if (!ok) throw new IllegalArgumentException("Unknown " + what + " code " + code + ".");
        }
        return GSON.toJson(codes);
    }

    /** Body {identifier, qaNotes?, responseCodes?, responseDescription?}: the dealer answers a context it holds. */
    static Reply dealerSolving(Store store, Store.User u, JsonObject body) {
        Store.CaseItem i = item(store, str(body, "identifier"), SUPPORT);
        if (i == null) return Reply.fail("No such item.");
        if (!u.isDealer() || !u.guid.equals(i.parent.dealerGuid) || !Store.POSITION_DEALER_SERVICE.equals(i.positionGuid)) {
            return Reply.fail("The item is not held by this dealer.");
        }
        if (i.statusCode != WAITING && i.statusCode != PROCESSING) return Reply.fail("The item is not open.");
        String codes;
        try {
            codes = codeList(body.get("responseCodes"), store.responseCodes, "response");
        } catch (IllegalArgumentException e) {
            return Reply.fail(e.getMessage());
        }
        putIfGiven(i, "responseCode", codes);
        putIfGiven(i, "responseDescription", str(body, "responseDescription"));
        putIfGiven(i, "qaNotes", str(body, "qaNotes"));
        step(store, i, ANSWERED, Store.POSITION_DEALER_SERVICE, u, null, str(body, "responseDescription"));
        return Reply.ok("Answered.", null);
    }

    /**
     * Body {identifier, reasonCodes, reasonDescription?, responseCodes, qaNotes?, responseDescription?,
     * responsibilityCodes, materialNumbers, responseFiles?:[{title,url}]}: staff answer a context they took.
     */
    static Reply staffSolving(Store store, Store.User u, JsonObject body) {
        Store.CaseItem i = item(store, str(body, "identifier"), SUPPORT);
        if (i == null) return Reply.fail("No such item.");
        if (!u.isStaff() || !inStaffQueue(u, i)) return Reply.fail("The item is not at this department.");
        if (i.statusCode != PROCESSING) return Reply.fail("The item has not been taken.");
        String reasons;
        String responses;
        String responsible;
        try {
            reasons = codeList(body.get("reasonCodes"), store.reasonCodes, "reason");
            responses = codeList(body.get("responseCodes"), store.responseCodes, "response");
            responsible = codeList(body.get("responsibilityCodes"), store.responsibilities, "responsibility");
        } catch (IllegalArgumentException e) {
            return Reply.fail(e.getMessage());
        }
        JsonElement files = body.get("responseFiles");
        if (files != null && files.isJsonArray() && ((JsonArray) files).size() > 0) {
            JsonArray clean = new JsonArray();
            for (JsonElement f : (JsonArray) files) {
                String url = str(f.getAsJsonObject(), "url");
                if (url == null || store.media(url) == null) return Reply.fail("No uploaded file named " + url + ".");
                JsonObject o = new JsonObject();
                o.add("title", new JsonPrimitive(String.valueOf(str(f.getAsJsonObject(), "title"))));
                o.add("url", new JsonPrimitive(url));
                clean.add(o);
            }
            Store.ResponseFileRecord r = new Store.ResponseFileRecord();
            r.id = store.nextId();
            r.identifier = Store.newGuid();
            r.mainItemIdentifier = i.identifier;
            r.fileObject = clean.toString();
            r.createDate = Store.now();
            store.responseFiles.put(r.identifier, r);
            i.text.put("responseFiles", r.identifier);
        }
        putIfGiven(i, "reasonCodes", reasons);
        putIfGiven(i, "responseCode", responses);
        putIfGiven(i, "responsibilityCodes", responsible);
        JsonElement materials = body.get("materialNumbers");
        if (materials != null && !materials.isJsonNull()) i.text.put("materialNumbers", GSON.toJson(strings(materials)));
        putIfGiven(i, "qaNotes", str(body, "qaNotes"));
        putIfGiven(i, "reasonDescription", str(body, "reasonDescription"));
        putIfGiven(i, "responseDescription", str(body, "responseDescription"));
        step(store, i, ANSWERED, i.positionGuid, u, null, str(body, "responseDescription"));
        return Reply.ok("Answered.", null);
    }

    /** Dealer: {identifier, responseDescription?}; staff: {identifier, tecDesc?, qaDesc?}. */
    static Reply requestResponse(Store store, Store.User u, JsonObject body, boolean staff) {
        Store.CaseItem i = item(store, str(body, "identifier"), REQUEST);
        if (i == null) return Reply.fail("No such request.");
        if (staff) {
            if (!u.isStaff() || !inStaffQueue(u, i)) return Reply.fail("The request is not at this department.");
            if (i.statusCode != PROCESSING) return Reply.fail("The request has not been taken.");
            putIfGiven(i, "tecDetermination", str(body, "tecDesc"));
            putIfGiven(i, "qaProposedSolutions", str(body, "qaDesc"));
            StringBuilder answer = new StringBuilder();
            for (String part : new String[]{str(body, "tecDesc"), str(body, "qaDesc")}) {
                if (nonEmpty(part) != null) answer.append(answer.length() > 0 ? "\n" : "").append(part);
            }
            if (answer.length() > 0) i.text.put("responseDescription", answer.toString());
        } else {
            if (!u.isDealer() || !u.guid.equals(i.parent.dealerGuid) || !Store.POSITION_DEALER_SERVICE.equals(i.positionGuid)) {
                return Reply.fail("The request is not held by this dealer.");
            }
            if (i.statusCode != WAITING && i.statusCode != PROCESSING) return Reply.fail("The request is not open.");
            putIfGiven(i, "responseDescription", str(body, "responseDescription"));
        }
        step(store, i, ANSWERED, i.positionGuid, u, null, i.text.get("responseDescription"));
        return Reply.ok("Answered.", obj("identifier", i.identifier,
                "qaDesc", orEmpty(i.text.get("qaProposedSolutions")),
                "responseDescription", orEmpty(i.text.get("responseDescription")),
                "tecDesc", orEmpty(i.text.get("tecDetermination"))));
    }

    /** The customer (the user the case is for) closes answered items. */
    static Reply close(Store store, Store.User u, List<String> ids, int type) {
        List<Store.CaseItem> items = new ArrayList<>();
        for (String id : ids) {
            Store.CaseItem i = item(store, id, type);
            if (i == null) return Reply.fail("No such item " + id + ".");
            if (!u.guid.equals(i.parent.customerGuid)) return Reply.fail("Only the customer closes the item " + id + ".");
            if (i.statusCode != ANSWERED) return Reply.fail("The item " + id + " has no answer to accept yet.");
            items.add(i);
        }
        if (items.isEmpty()) return Reply.fail("No item named.");
        for (Store.CaseItem i : items) step(store, i, CLOSED, i.positionGuid, u, null, null);
        return Reply.ok("Closed.", type == SUPPORT ? obj("identifiers", ids) : null);
    }

    // ------------------------------------------------------------ reads

    private static String orEmpty(String s) {
        return s == null ? "" : s;
    }

    private static Reply fetchCases(Request req) {
        Store.User u = req.requireUser();
        List<Object> list = new ArrayList<>();
        for (Store.SupportCase c : req.store.cases) {
            if (!canSee(u, c)) continue;
            Store.User customer = req.store.user(c.customerGuid);
            Store.User dealer = req.store.user(c.dealerGuid);
            list.add(obj("createDate", c.createDate, "customerCompanyName", customer.company,
                    "customerUserGuid", customer.guid, "customerUserName", customer.userName,
                    "dealerCompanyName", dealer == null ? "" : dealer.company,
                    "dealerUserGuid", dealer == null ? "" : dealer.guid,
                    "dealerUserName", dealer == null ? "" : dealer.userName,
                    "id", c.id, "identifier", c.identifier, "percentage", c.percentage,
                    "serialNumber", c.serialNumber, "statusCode", c.statusCode,
                    "statusDescription", c.statusDescription, "type", c.type, "updateDate", c.updateDate));
        }
        return Reply.ok(list);
    }

    /** ?mainSupportIdentifier= a case, or empty: every item the caller may work on. */
    private static Reply fetchItems(Request req, int type) {
        Store.User u = req.requireUser();
        String key = req.param("mainSupportIdentifier");
        List<Object> list = new ArrayList<>();
        for (Store.SupportCase c : req.store.cases) {
            if (c.type != type || !canSee(u, c)) continue;
            if (nonEmpty(key) != null && !c.identifier.equalsIgnoreCase(key.trim())) continue;
            for (Store.CaseItem i : c.items) {
                if (nonEmpty(key) == null && u.isStaff() && !isParty(u, c) && !inStaffQueue(u, i)) continue;
                list.add(type == SUPPORT ? contextModel(req.store, i) : requestModel(req.store, i));
            }
        }
        return Reply.ok(list);
    }

    private static List<Object> history(Store.CaseItem i) {
        List<Object> list = new ArrayList<>();
        for (Store.StatusEntry e : i.history) {
            list.add(obj("contextResponse", e.contextResponse, "createDate", e.createDate, "id", e.id,
                    "identifier", e.identifier, "mainContextId", i.id, "mainContextIdentifier", i.identifier,
                    "positionGuid", e.positionGuid, "principalGuid", e.principalGuid,
                    "problemDescription", e.problemDescription, "statusCode", e.statusCode,
                    "statusDesc", e.statusDesc, "updateDate", e.createDate));
        }
        return list;
    }

    private static Map<String, Object> contextModel(Store store, Store.CaseItem i) {
        Store.SupportCase c = i.parent;
        Store.User customer = store.user(c.customerGuid);
        Store.User dealer = store.user(c.dealerGuid);
        Map<String, String> t = i.text;
        return obj("contextBarCode", t.get("contextBarCode"), "contextProblem", t.get("contextProblem"),
                "contextProblemType", t.get("contextProblemType"), "contextStatus", history(i),
                "createDate", i.createDate, "customerCompanyName", customer.company,
                "customerUserGuid", customer.guid, "customerUserName", customer.userName,
                "dealerCompanyName", dealer == null ? "" : dealer.company,
                "dealerTransferOrderDescription", orEmpty(t.get("dealerTransferOrderDescription")),
                "dealerUserGuid", dealer == null ? "" : dealer.guid, "dealerUserName", dealer == null ? "" : dealer.userName,
                "errorCode", orEmpty(t.get("errorCode")), "id", i.id, "identifier", i.identifier,
                "isNotElectronicControlType", String.valueOf(!orEmpty(t.get("contextProblemType")).contains("6")),
                "machineSerialNumber", orEmpty(t.get("machineSerialNumber")), "mainSupportIdentifier", c.identifier,
                "materialNumbers", orEmpty(t.get("materialNumbers")), "percentage", progress(i.statusCode),
                "photos", t.get("photos"), "positionGuid", i.positionGuid, "principalGuid", i.principalGuid,
                "qaNotes", orEmpty(t.get("qaNotes")), "reasonCodes", orEmpty(t.get("reasonCodes")),
                "reasonDescription", orEmpty(t.get("reasonDescription")), "responseCode", t.get("responseCode"),
                "responseDescription", orEmpty(t.get("responseDescription")),
                "responsibilityCodes", orEmpty(t.get("responsibilityCodes")), "serialNumber", c.serialNumber,
                "statusCode", i.statusCode, "statusDescription", i.statusDescription,
                "transferOrderFrequency", String.valueOf(i.transferCount), "updateDate", i.updateDate,
                "responseFiles", t.get("responseFiles"), "videos", t.get("videos"));
    }

    private static Map<String, Object> requestModel(Store store, Store.CaseItem i) {
        Store.SupportCase c = i.parent;
        Store.User customer = store.user(c.customerGuid);
        Store.User dealer = store.user(c.dealerGuid);
        Map<String, String> t = i.text;
        return obj("contextDescription", t.get("contextDescription"), "createDate", i.createDate,
                "customerCompanyName", customer.company, "customerUserGuid", customer.guid,
                "customerUserName", customer.userName, "dealerCompanyName", dealer == null ? "" : dealer.company,
                "dealerTransferOrderDescription", orEmpty(t.get("dealerTransferOrderDescription")),
                "dealerUserGuid", dealer == null ? "" : dealer.guid, "dealerUserName", dealer == null ? "" : dealer.userName,
                "id", i.id, "identifier", i.identifier, "mainSupportIdentifier", c.identifier,
                "percentage", progress(i.statusCode), "photos", t.get("photos"), "positionGuid", i.positionGuid,
                "principalGuid", i.principalGuid, "qaProposedSolutions", orEmpty(t.get("qaProposedSolutions")),
                "reqOrRecommendStatus", history(i), "responseDescription", orEmpty(t.get("responseDescription")),
                "responseFiles", t.get("responseFiles"),
                "serialNumber", c.serialNumber, "statusCode", i.statusCode, "statusDescription", i.statusDescription,
                "tecDetermination", orEmpty(t.get("tecDetermination")), "updateDate", i.updateDate,
                "videos", t.get("videos"));
    }

    /** ?mainContextIdentifier= an item: one record per main problem (an empty list for requests). */
    private static Reply fetchContextProblems(Request req) {
        Store.User u = req.requireUser();
        String key = req.param("mainContextIdentifier");
        List<Object> list = new ArrayList<>();
        Store.CaseItem i = item(req.store, key, SUPPORT);
        if (i == null) {
            if (item(req.store, key, REQUEST) != null) return Reply.ok(list);
            return Reply.fail("No such item " + key + ".");
        }
        if (!canSee(u, i.parent)) return Reply.fail("The item is not open to this account.");
        List<String> barcodes = strings(JsonParser.parseString(i.text.get("contextBarCode")));
        for (Store.ContextProblem cp : i.problems) {
            Store.MainProblem m = null;
            for (Store.MainProblem p : req.store.problems) if (p.typeId == cp.typeId) m = p;
            List<Object> status = new ArrayList<>();
            status.add(obj("createDate", cp.createDate, "id", cp.id, "identifier", cp.identifier,
                    "mainProblemId", m.id, "mainProblemIdentifier", m.identifier, "principalGuid", i.principalGuid,
                    "problemDescription", i.text.get("contextProblem"), "statusCode", i.statusCode,
                    "statusDesc", i.statusDescription, "updateDate", i.updateDate));
            list.add(obj("barcode", barcodes.isEmpty() ? "" : barcodes.get(0), "createDate", cp.createDate,
                    "id", cp.id, "identifier", cp.identifier, "mainContextIdentifier", i.identifier,
                    "percentage", progress(i.statusCode), "problem", GSON.toJson(cp.secondIdentifiers),
                    "problemStatus", status, "problemType", cp.typeId, "serialNumber", i.parent.serialNumber,
                    "statusCode", i.statusCode, "statusDescription", i.statusDescription, "updateDate", i.updateDate));
        }
        return Reply.ok(list);
    }

    /** ?id= the record named by an item's responseFiles. */
    private static Reply fetchResponseFiles(Request req) {
        Store.User u = req.requireUser();
        Store.ResponseFileRecord r = req.store.responseFiles.get(req.param("id"));
        if (r == null) return Reply.fail("No response files " + req.param("id") + ".");
        Store.CaseItem i = item(req.store, r.mainItemIdentifier, SUPPORT);
        if (i != null && !canSee(u, i.parent)) return Reply.fail("The files are not open to this account.");
        return Reply.ok(obj("createDate", r.createDate, "fileObject", r.fileObject, "id", r.id,
                "identifier", r.identifier, "mainItemIdentifier", r.mainItemIdentifier, "updateDate", r.createDate));
    }

    /** The code lists are read without a token. */
    private static Reply codes(List<Store.Code> codes) {
        List<Object> list = new ArrayList<>();
        for (Store.Code c : codes) list.add(obj("id", c.id, "identifier", c.identifier, "title", c.title, "typeId", c.typeId));
        return Reply.ok(list);
    }

    // ------------------------------------------------------------ seed

    /** One problem case already at the electric-control department, and one request waiting for the dealer. */
    private static void seed(Store store) {
        Store.User customer = store.userByAccount("customer");
        Store.User dealer = store.userByAccount("dealer");
        Store.MainProblem electric = null;
        for (Store.MainProblem m : store.problems) if (m.typeId == 6) electric = m;
        JsonObject data = new JsonObject();
        data.add("barCode", GSON.toJsonTree(Arrays.asList("116L000001")));
        data.addProperty("problem", "The motor stops after a few stitches and the panel shows E7.");
        data.add("problemType", GSON.toJsonTree(Arrays.asList(6)));
        JsonObject seconds = new JsonObject();
        seconds.add(electric.identifier, GSON.toJsonTree(Arrays.asList(electric.second.get(0).identifier, electric.second.get(1).identifier)));
        data.add("secondProblemIdentifiers", seconds);
        data.addProperty("errorCode", "E7");
        data.addProperty("numberofUnits", 1);
        JsonObject body = new JsonObject();
        body.addProperty("customerUserName", customer.userName);
        JsonArray datas = new JsonArray();
        datas.add(data);
        body.add("supportContextDatas", datas);
        addSupport(store, customer, body, false);
        Store.SupportCase c = store.cases.get(0);
        JsonObject take = new JsonObject();
        take.add("identifiers", GSON.toJsonTree(Arrays.asList(c.identifier)));
        dealerProcessing(store, dealer, take, SUPPORT);
        JsonObject move = new JsonObject();
        move.add("identifiers", GSON.toJsonTree(Arrays.asList(c.items.get(0).identifier)));
        move.addProperty("positionGuid", Store.POSITION_ELECTRIC);
        move.addProperty("transferOrderDescription", "Control box suspected, please check.");
        transfer(store, dealer, move, SUPPORT);

        JsonObject request = new JsonObject();
        request.addProperty("contextDescription", "Please add a thread-break sensor option to the 700LD.");
        request.add("photos", new JsonArray());
        request.add("videos", new JsonArray());
        JsonObject requestBody = new JsonObject();
        requestBody.addProperty("customerUserName", customer.userName);
        JsonArray requests = new JsonArray();
        requests.add(request);
        requestBody.add("reqOrRecommendDatas", requests);
        addRequest(store, customer, requestBody, false);
        store.seedDealerStaffCases();
    }
}
