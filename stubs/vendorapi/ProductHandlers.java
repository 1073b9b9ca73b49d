/*
 * Stand-in for the vendor's web API that this app talks to: the Product and Quality areas
 * (public and staff product information, QC records and their images, the service history of a
 * machine, its electric-control boards).
 */
package vendorapi;

import vendorapi.VendorApiServer.Reply;
import vendorapi.VendorApiServer.Request;

import java.time.LocalDate;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import static vendorapi.VendorApiServer.obj;

final class ProductHandlers {

    /** Service-history filter: mode 1 lists every record, 2 the open ones, 3 the closed ones. */
    static final int MODE_ALL = 1;
    static final int MODE_OPEN = 2;
    static final int MODE_CLOSED = 3;
    static final String STATUS_CLOSED = "Closed";

    private ProductHandlers() {
    }

    static void register(VendorApiServer s) {
        s.route("GET", "Product/AppFetchPublicProductInfo", ProductHandlers::publicInfo);
        s.route("GET", "Product/AppFetchPrivateProductInfo", ProductHandlers::privateInfo);
        s.route("GET", "Quality/FetchAllQuality", ProductHandlers::allQuality);
        s.route("GET", "Quality/FetchQualityImage", ProductHandlers::qualityImage);
        s.route("GET", "Product/AppFetchCustomerService", ProductHandlers::customerService);
        s.route("GET", "Product/AppFetchElecCtrl", ProductHandlers::elecCtrl);
    }

    private static Map<String, Object> content(Request req, Store.Product p, Map<String, Object> info) {
        List<Object> docs = new ArrayList<>();
        for (Store.Doc d : p.docs) {
            docs.add(obj("DocumentTitleEn", d.titleEn, "DocumentTitleTw", d.titleTw, "DocumentType", d.type,
                    "Url", req.mediaUrl(d.mediaName)));
        }
        List<Object> images = new ArrayList<>();
        for (String name : p.images) images.add(obj("Url", req.mediaUrl(name)));
        List<Object> videos = new ArrayList<>();
        for (Store.Video v : p.videos) {
            videos.add(obj("Title", v.title, "VideoGuid", v.guid,
                    "VideoHref", req.mediaUrl(MediaHandlers.videoPage(req.store, v, "watch")),
                    "YoukuHref", req.mediaUrl(MediaHandlers.videoPage(req.store, v, "watch-cn"))));
        }
        return obj("ProductDoc", docs, "ProductImg", images, "ProductInfo", info, "ProductVideo", videos);
    }

    private static Map<String, Object> publicInfoModel(Store.Product p) {
        return obj("Category", p.category, "CustomCorporation", p.customCorporation, "Distributor", p.distributor,
                "InstallationDate", p.installationDate, "MFGNo", p.mfgNo, "MadeInEn", p.madeInEn,
                "MadeInTw", p.madeInTw, "ManufacturerEn", p.manufacturerEn, "ManufacturerTw", p.manufacturerTw,
                "Model", p.model, "SPEC", p.spec, "WarrantyExpiredDate", p.warrantyExpiredDate);
    }

    private static Map<String, Object> privateInfoModel(Store.Product p) {
        return obj("Category", p.category, "CustomCorporation", p.customCorporation, "Distributor", p.distributor,
                "InstallationDate", p.installationDate, "MFGDate", p.mfgDate, "MFGNo", p.mfgNo,
                "MFGSite", p.mfgSite, "MadeInEn", p.madeInEn, "MadeInTw", p.madeInTw,
                "ManufacturerEn", p.manufacturerEn, "ManufacturerTw", p.manufacturerTw, "Model", p.model,
                "OPLine", p.opLine, "OederNo", p.orderNo, "QCBy", p.qcBy, "SPEC", p.spec, "ShipDate", p.shipDate,
                "WarrantyExpiredDate", p.warrantyExpiredDate, "WorkOrder", p.workOrder);
    }

    /** ?barcode=MFGNo; no token needed. */
    private static Reply publicInfo(Request req) {
        Store.Product p = req.store.product(req.param("barcode"));
        if (p == null) return Reply.fail("No machine with the number " + req.param("barcode") + ".");
        return Reply.ok(content(req, p, publicInfoModel(p)));
    }

    /** ?barcode=MFGNo; staff only. */
    private static Reply privateInfo(Request req) {
        Store.User u = req.requireUser();
        if (!u.isStaff()) return Reply.fail("Only staff may see the factory details of a machine.");
        Store.Product p = req.store.product(req.param("barcode"));
        if (p == null) return Reply.fail("No machine with the number " + req.param("barcode") + ".");
        return Reply.ok(content(req, p, privateInfoModel(p)));
    }

    /** ?barcode=MFGNo; staff only; the machine's QC records. */
    private static Reply allQuality(Request req) {
        Store.User u = req.requireUser();
        if (!u.isStaff()) return Reply.fail("Only staff may see QC records.");
        Store.Product p = req.store.product(req.param("barcode"));
        if (p == null) return Reply.fail("No machine with the number " + req.param("barcode") + ".");
        List<Object> list = new ArrayList<>();
        for (Store.Quality q : p.quality) {
            list.add(obj("Barcode", q.barcode, "Cat2", q.cat2, "Note", q.note, "QCUrl", req.mediaUrl(q.mediaName),
                    "Sequence", q.sequence, "Site", q.site, "SkdWo", q.skdWo));
        }
        return Reply.ok(list);
    }

    /** ?target=Sequence; the QC record's image bytes (no token: the app loads it with Glide). */
    private static Reply qualityImage(Request req) {
        String target = req.param("target");
        for (Store.Product p : req.store.products.values()) {
            for (Store.Quality q : p.quality) {
                if (String.valueOf(q.sequence).equals(target)) {
                    Store.Media m = req.store.media(q.mediaName);
                    if (m != null) return Reply.bytes(m.contentType, m.data);
                }
            }
        }
        return Reply.json(404, Reply.wrapper(404, "No QC image " + target + ".", false, null, null));
    }

    /**
     * ?barcode=&mode=&sDate=&eDate= (dates yyyy-MM-dd, both inclusive, either may be left out);
     * staff see every machine, a dealer the machines it sells.
     */
    private static Reply customerService(Request req) {
        Store.User u = req.requireUser();
        Store.Product p = req.store.product(req.param("barcode"));
        if (p == null) return Reply.fail("No machine with the number " + req.param("barcode") + ".");
        if (!u.isStaff() && !(u.isDealer() && u.guid.equals(p.dealerGuid))) {
            return Reply.fail("The service history of this machine is not open to this account.");
        }
        LocalDate from;
        LocalDate to;
        int mode;
        try {
            from = date(req.param("sDate"), LocalDate.MIN);
            to = date(req.param("eDate"), LocalDate.MAX);
            mode = req.param("mode") == null || req.param("mode").isEmpty() ? MODE_ALL : Integer.parseInt(req.param("mode").trim());
        } catch (DateTimeParseException | NumberFormatException e) {
            return Reply.fail("Bad search: " + e.getMessage());
        }
        if (mode < MODE_ALL || mode > MODE_CLOSED) return Reply.fail("Unknown mode " + mode + ".");
        List<Store.ServiceRecord> hits = new ArrayList<>();
        for (Store.ServiceRecord r : p.services) {
            LocalDate day = LocalDate.parse(r.customerDate);
            boolean closed = STATUS_CLOSED.equals(r.customerStatus);
            if (day.isBefore(from) || day.isAfter(to)) continue;
            if (mode == MODE_OPEN && closed || mode == MODE_CLOSED && !closed) continue;
            hits.add(r);
        }
        hits.sort(Comparator.comparing((Store.ServiceRecord r) -> r.customerDate).reversed());
        List<Object> list = new ArrayList<>();
        for (Store.ServiceRecord r : hits) {
            List<Object> details = new ArrayList<>();
            for (Store.ServiceDetail d : r.details) {
                List<Object> orders = new ArrayList<>();
                for (Store.SalesOrderLine o : d.orders) {
                    orders.add(obj("LINE", o.line, "OutDate", o.outDate, "Qty", o.qty, "ServiceNo", o.serviceNo,
                            "SoNo", o.soNo, "SourceNo", o.sourceNo, "Status", o.status, "UserCode", o.userCode,
                            "UserName", o.userName));
                }
                details.add(obj("Barcode", p.mfgNo, "CustoemrUser", d.applicant, "CustomerContent", d.content,
                        "CustomerId", r.customerId, "CustomerInfo", d.info, "CustomerStatus", d.status,
                        "CustomerType", d.customerType, "ItemNo", r.itemNo, "SoDetail", orders,
                        "TecStatus", d.tecStatus, "UserCode", d.userCode, "UserSimpCode", d.userSimpCode));
            }
            list.add(obj("Barcode", p.mfgNo, "CustomerDate", r.customerDate, "CustomerDetail", details,
                    "CustomerId", r.customerId, "CustomerStatus", r.customerStatus, "CustomerUser", r.customerUser,
                    "CustomerUserCode", r.customerUserCode, "CustomerUserName", r.customerUserName,
                    "ItemNo", r.itemNo));
        }
        return Reply.ok(list);
    }

    private static LocalDate date(String text, LocalDate absent) {
        if (text == null || text.trim().isEmpty()) return absent;
        return LocalDate.parse(text.trim().replace('/', '-').replace('.', '-'));
    }

    /** ?barcode=MFGNo; no token needed; always an array (empty for an unknown machine). */
    private static Reply elecCtrl(Request req) {
        Store.Product p = req.store.product(req.param("barcode"));
        List<Object> list = new ArrayList<>();
        if (p != null) {
            for (Store.ElecCtrl e : p.elecCtrl) {
                list.add(obj("AM_Series", e.series, "AM_Type", e.type, "AM_Type_ENG", e.typeEng));
            }
        }
        return Reply.ok(list);
    }
}
