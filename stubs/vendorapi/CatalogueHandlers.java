/*
 * Stand-in for the vendor's web API that this app talks to: the catalogue lists (home banners,
 * countries, the problem catalogue of support cases).
 */
package vendorapi;

import vendorapi.VendorApiServer.Reply;
import vendorapi.VendorApiServer.Request;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import static vendorapi.VendorApiServer.obj;

final class CatalogueHandlers {

    private CatalogueHandlers() {
    }

    static void register(VendorApiServer s) {
        s.route("GET", "Banner/FetchAllBanner", CatalogueHandlers::banners);
        s.route("GET", "Country/FetchData", CatalogueHandlers::countries);
        s.route("GET", "SupportCustomer/FetchProblemListDatas", CatalogueHandlers::problemList);
        s.route("GET", "SupportCustomer/FetchProblemListData", CatalogueHandlers::problem);
    }

    /** Banners not yet expired, by Sort; disabled ones are listed too (the app keeps those with IsEnable). */
    private static Reply banners(Request req) {
        String now = Store.now();
        List<Store.Banner> current = new ArrayList<>();
        for (Store.Banner b : req.store.banners) {
            if (b.expiryDate.compareTo(now) >= 0) current.add(b);
        }
        current.sort(Comparator.comparingInt(b -> b.sort));
        List<Object> list = new ArrayList<>();
        for (Store.Banner b : current) {
            list.add(obj("BannerName", b.name, "BannerPath", b.mediaName, "CreateDate", b.createDate,
                    "DocumentUrl", req.mediaUrl(b.mediaName), "ExpiryDate", b.expiryDate, "IsEnable", b.enabled,
                    "Sequence", b.sequence, "Sort", b.sort, "UpdateDate", b.updateDate));
        }
        return Reply.ok(list);
    }

    private static Reply countries(Request req) {
        List<Object> list = new ArrayList<>();
        for (Store.Country c : req.store.countries) {
            list.add(obj("code", c.code, "en", c.en, "tw", c.tw));
        }
        return Reply.ok(list);
    }

    private static Map<String, Object> problemModel(Store.MainProblem m) {
        List<Object> second = new ArrayList<>();
        for (Store.SecondProblem s : m.second) {
            second.add(obj("id", s.id, "identifier", s.identifier, "mainProblemIdentifier", m.identifier,
                    "title", s.title));
        }
        return obj("mainProblem", obj("id", m.id, "identifier", m.identifier, "title", m.title, "typeId", m.typeId),
                "secondProblems", second.isEmpty() ? null : second);
    }

    private static Reply problemList(Request req) {
        List<Object> list = new ArrayList<>();
        for (Store.MainProblem m : req.store.problems) list.add(problemModel(m));
        return Reply.ok(list);
    }

    /** ?id= the main problem's id (its identifier is accepted too). */
    private static Reply problem(Request req) {
        String id = req.param("id");
        for (Store.MainProblem m : req.store.problems) {
            if (String.valueOf(m.id).equals(id) || m.identifier.equalsIgnoreCase(String.valueOf(id))) {
                return Reply.ok(problemModel(m));
            }
        }
        return Reply.fail("No problem with id " + id + ".");
    }
}
