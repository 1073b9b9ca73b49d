/*
 * Stand-in for the vendor's web API that this app talks to: the in-memory state of the server
 * (accounts, banners, countries, problem catalogue, products, factories, registrations, media,
 * support cases) and the small seed it starts with. Nothing is written to disk.
 */
package vendorapi;

import javax.imageio.ImageIO;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

final class Store {

    /** Department GUIDs the app's support screens branch on. */
    static final String POSITION_ELECTRIC = "4b5e1c17-503b-4a04-a28a-4b69df7d1b0b";
    static final String POSITION_TECHNICAL = "032c5907-f5b5-4eb4-9ebf-b8df70055820";
    static final String POSITION_QA = "1bd48e55-c86c-4395-9ae0-478fffa00c91";
    static final String POSITION_DEALER_SERVICE = "45488fc7-7fbe-404b-99f9-f9af5107d0a7";

    static final int TYPE_STAFF = 0;
    static final int TYPE_DEALER = 1;
    static final int TYPE_CUSTOMER = 4;

    static final DateTimeFormatter STAMP = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss");

    // ------------------------------------------------------------ records

    static final class User {
        String guid;
        String userName;
        String password;
        int userType;
        String userLevel;
        String positionIdentifier;
        String positionGroup;
        String displayName;
        String email;
        String company;
        String country;
        String phoneNumber;
        String address;
        String jobTitle;
        String birthday;
        String attributionDealer;
        String supplierGuid;
        String createdDateTime;
        String updateDateTime;
        boolean enabled = true;
        int sequence;
        int saleCount;
        final List<String> passwordResetRequests = new ArrayList<>();

        boolean isStaff() { return userType == TYPE_STAFF || "0".equals(userLevel); }
        boolean isDealer() { return userType == TYPE_DEALER; }
    }

    static final class Banner {
        int sequence;
        String name;
        String mediaName;
        String createDate;
        String updateDate;
        String expiryDate;
        boolean enabled;
        int sort;
    }

    static final class Country {
        final String code, en, tw;
        Country(String code, String en, String tw) { this.code = code; this.en = en; this.tw = tw; }
    }

    static final class MainProblem {
        int id;
        String identifier;
        String title;
        int typeId;
        final List<SecondProblem> second = new ArrayList<>();
    }

    static final class SecondProblem {
        int id;
        String identifier;
        String title;
    }

    static final class Product {
        String mfgNo, category, model, spec, manufacturerEn, manufacturerTw, madeInEn, madeInTw,
                distributor, customCorporation, installationDate, warrantyExpiredDate;
        String mfgDate, mfgSite, opLine, orderNo, qcBy, shipDate, workOrder;
        String itemNo, itemDes;
        String dealerGuid;
        final List<String> images = new ArrayList<>();
        final List<Doc> docs = new ArrayList<>();
        final List<Video> videos = new ArrayList<>();
        final List<ElecCtrl> elecCtrl = new ArrayList<>();
        final List<Quality> quality = new ArrayList<>();
        final List<ServiceRecord> services = new ArrayList<>();
        /** Set when the machine is registered as sold. */
        SoldRecord sold;
    }

    static final class Doc {
        String titleEn, titleTw, mediaName;
        int type;
    }

    static final class Video {
        String title, guid;
    }

    static final class ElecCtrl {
        String series, type, typeEng;
    }

    static final class Quality {
        int sequence;
        String barcode, cat2, note, site, skdWo, mediaName;
    }

    static final class ServiceRecord {
        String customerId, customerDate, customerStatus, customerUser, customerUserCode, customerUserName, itemNo;
        final List<ServiceDetail> details = new ArrayList<>();
    }

    static final class ServiceDetail {
        String customerType, applicant, content, info, status, tecStatus, userCode, userSimpCode;
        final List<SalesOrderLine> orders = new ArrayList<>();
    }

    static final class SalesOrderLine {
        String line, outDate, qty, soNo, sourceNo, status, userCode, userName;
        int serviceNo;
    }

    static final class Factory {
        String factoryId, factoryName, displayName, phoneNumber, address, country, email;
        /** Dealer the factory belongs to; null for factories only staff see. */
        String dealerGuid;
    }

    static final class SoldRecord {
        String soldGuid, barcode, customUserName, customPhoneNumber, custiomAddress, customContry,
                customCorporation, customPrincipal, warrantyStartDate, warrantyExpiryDate, registeredBy, createDate;
    }

    static final class Media {
        final String contentType;
        final byte[] data;
        Media(String contentType, byte[] data) { this.contentType = contentType; this.data = data; }
    }

    /** A main support case (type 9001 problem support, 9002 request or recommendation). */
    static final class SupportCase {
        int id;
        String identifier, serialNumber;
        int type;
        int statusCode;
        String statusDescription;
        int percentage;
        /** The user the case is for (a dealer itself when it opened the case) and the dealer handling it. */
        String customerGuid, dealerGuid;
        String createDate, updateDate;
        final List<CaseItem> items = new ArrayList<>();
    }

    /** One item of a case: a support context (9001) or a request/recommendation (9002). */
    static final class CaseItem {
        int id;
        String identifier;
        SupportCase parent;
        int statusCode;
        String statusDescription;
        String positionGuid, principalGuid;
        int transferCount;
        String createDate, updateDate;
        /** Text attributes as the app reads them (contextBarCode, photos, responseCode, ...); absent = null. */
        final Map<String, String> text = new LinkedHashMap<>();
        /** Status history, newest first. */
        final List<StatusEntry> history = new ArrayList<>();
        /** One record per main problem of a support context. */
        final List<ContextProblem> problems = new ArrayList<>();
    }

    static final class StatusEntry {
        int id;
        String identifier;
        int statusCode;
        String statusDesc;
        String positionGuid, principalGuid, problemDescription, contextResponse, createDate;
    }

    static final class ContextProblem {
        int id;
        String identifier;
        int typeId;
        final List<String> secondIdentifiers = new ArrayList<>();
        String createDate;
    }

    static final class ResponseFileRecord {
        int id;
        String identifier, mainItemIdentifier, fileObject, createDate;
    }

    /** An entry of the reason, response and responsibility code lists. */
    static final class Code {
        final int id, typeId;
        final String identifier, title;
        Code(int id, int typeId, String title) {
            this.id = id;
            this.typeId = typeId;
            this.title = title;
            this.identifier = UUID.nameUUIDFromBytes(("code-" + id).getBytes(StandardCharsets.UTF_8)).toString();
        }
    }

    // ------------------------------------------------------------ state

    final Map<String, User> users = new LinkedHashMap<>();
    final List<Banner> banners = new ArrayList<>();
    final List<Country> countries = new ArrayList<>();
    final List<MainProblem> problems = new ArrayList<>();
    final Map<String, Product> products = new LinkedHashMap<>();
    final List<Factory> factories = new ArrayList<>();
    final List<SoldRecord> soldRecords = new ArrayList<>();
    /** soldGuid handed out by CheckProductReg, mapped to the machine number. */
    final Map<String, String> pendingSold = new LinkedHashMap<>();
    final Map<String, Media> media = new LinkedHashMap<>();
    final List<SupportCase> cases = new ArrayList<>();
    final Map<String, ResponseFileRecord> responseFiles = new LinkedHashMap<>();
    final List<Code> reasonCodes = new ArrayList<>();
    final List<Code> responseCodes = new ArrayList<>();
    final List<Code> responsibilities = new ArrayList<>();
    private int nextId = 1000;

    Store() {
        seedUsers();
        seedBanners();
        seedCountries();
        seedProblems();
        seedProducts();
        seedFactories();
        seedCodes();
    }

    int nextId() {
        return ++nextId;
    }

    static String newGuid() {
        return UUID.randomUUID().toString();
    }

    static String now() {
        return LocalDateTime.now().withNano(0).format(STAMP);
    }

    /** Accepts a GUID with or without dashes, in any case. */
    User user(String guid) {
        if (guid == null) return null;
        String key = guid.replace("-", "").toLowerCase(Locale.ROOT);
        for (User u : users.values()) {
            if (u.guid.replace("-", "").equals(key)) return u;
        }
        return null;
    }

    /** Sign-in name or e-mail, without regard to case. */
    User userByAccount(String account) {
        if (account == null) return null;
        String a = account.trim();
        for (User u : users.values()) {
            if (u.userName.equalsIgnoreCase(a) || u.email.equalsIgnoreCase(a)) return u;
        }
        return null;
    }

    Product product(String mfgNo) {
        return mfgNo == null ? null : products.get(mfgNo.trim().toUpperCase(Locale.ROOT));
    }

    // ------------------------------------------------------------ seed

    private void seedUsers() {
        User dealer = user("7f3d2a10-6c1e-4b8f-9a52-0d1e2f3a4b01", "dealer", "dealer123", TYPE_DEALER, "1",
                POSITION_DEALER_SERVICE, "Dealer", "Ravi Kumar", "ravi.kumar@eastline.example",
                "Eastline Sewing Supplies", "IN", "+91-22-5550-1001", "14 Mill Road, Mumbai", "Service manager");
        User customer = user("c1a0e3f2-5b7d-4e8a-9f10-2a3b4c5d6e01", "customer", "customer123", TYPE_CUSTOMER, "4",
                "", "Customer", "Priya Sharma", "priya.sharma@lakeside.example",
                "Lakeside Garments Pvt. Ltd.", "IN", "+91-80-5550-2002", "Plot 7, Peenya Industrial Area, Bengaluru",
                "Production manager");
        customer.attributionDealer = dealer.guid;
        user("2b9c4d61-0a7e-4f35-8c21-6e5d4c3b2a01", "elcc", "elcc123", TYPE_STAFF, "0",
                POSITION_ELECTRIC, "Electric control", "Chen Wei-Lin", "weilin.chen@northwind.example",
                "Northwind", "TW", "+886-4-5550-3001", "No. 1, Industrial Rd., Taichung", "Electric control engineer");
        user("3c0d5e72-1b8f-4046-9d32-7f6e5d4c3b02", "tec", "tec123", TYPE_STAFF, "0",
                POSITION_TECHNICAL, "Technical service", "Lin Chia-Hao", "chiahao.lin@northwind.example",
                "Northwind", "TW", "+886-4-5550-3002", "No. 1, Industrial Rd., Taichung", "Service technician");
        user("4d1e6f83-2c90-4157-ae43-807f6e5d4c03", "qa", "qa123", TYPE_STAFF, "0",
                POSITION_QA, "Quality assurance", "Wang Mei-Ling", "meiling.wang@northwind.example",
                "Northwind", "TW", "+886-4-5550-3003", "No. 1, Industrial Rd., Taichung", "QA engineer");
        user("5e2f7094-3da1-4268-bf54-918070e6d504", "sales", "sales123", TYPE_STAFF, "0",
                POSITION_DEALER_SERVICE, "Dealer service", "Huang Yu-Ting", "yuting.huang@northwind.example",
                "Northwind", "TW", "+886-4-5550-3004", "No. 1, Industrial Rd., Taichung", "Dealer service officer");
        // A customer whose password only the account tests change.
        user("8b5c0327-6ad4-459b-8287-c4b3a3191807", "member", "member123", TYPE_CUSTOMER, "4",
                "", "Customer", "Sofia Marino", "sofia.marino@terrazza-moda.example",
                "Terrazza Moda S.r.l.", "IT", "+39-02-5550-7007", "Via Tessitori 9, Milano", "Workshop owner");
        // A customer and its dealer whose cases only the customer-support tests open, answer and close.
        User agent = user("6f3a8105-4eb2-4379-c065-a29181f7e605", "agent", "agent123", TYPE_DEALER, "1",
                POSITION_DEALER_SERVICE, "Dealer", "Omar Haddad", "omar.haddad@harbourline.example",
                "Harbourline Machines", "BD", "+880-2-5550-5005", "22 Port Road, Chattogram", "Service engineer");
        User buyer = user("7a4b9216-5fc3-448a-d176-b3a292080706", "buyer", "buyer123", TYPE_CUSTOMER, "4",
                "", "Customer", "Nadia Rahman", "nadia.rahman@delta-knit.example",
                "Delta Knitwear Ltd.", "BD", "+880-2-5550-6006", "Plot 3, EPZ Road, Chattogram", "Floor manager");
        buyer.attributionDealer = agent.guid;
        // A customer and its dealer whose cases only the dealer and staff tests take, answer and pass on.
        User reseller = user("8c6d1e24-7b3f-4a90-9e15-3f2a1b0c9d08", "reseller", "reseller123", TYPE_DEALER, "1",
                POSITION_DEALER_SERVICE, "Dealer", "Lucas Moreau", "lucas.moreau@southgate.example",
                "Southgate Sewing Service", "VN", "+84-28-5550-8008", "41 Le Loi Street, Ho Chi Minh City", "Service manager");
        User client = user("9d7e2f35-8c40-4ba1-8f26-4a3b2c1d0e09", "client", "client123", TYPE_CUSTOMER, "4",
                "", "Customer", "Tran Thi Mai", "mai.tran@saigon-stitch.example",
                "Saigon Stitch Co.", "VN", "+84-28-5550-9009", "Lot 12, Tan Thuan EPZ, Ho Chi Minh City", "Plant manager");
        client.attributionDealer = reseller.guid;
    }

    private User user(String guid, String userName, String password, int userType, String userLevel,
                      String position, String positionGroup, String displayName, String email, String company,
                      String country, String phone, String address, String jobTitle) {
        User u = new User();
        u.guid = guid;
        u.userName = userName;
        u.password = password;
        u.userType = userType;
        u.userLevel = userLevel;
        u.positionIdentifier = position;
        u.positionGroup = positionGroup;
        u.displayName = displayName;
        u.email = email;
        u.company = company;
        u.country = country;
        u.phoneNumber = phone;
        u.address = address;
        u.jobTitle = jobTitle;
        u.birthday = "1980-01-01T00:00:00";
        u.supplierGuid = "";
        u.createdDateTime = "2018-01-15T09:00:00";
        u.updateDateTime = "2018-01-15T09:00:00";
        u.sequence = users.size() + 1;
        users.put(guid, u);
        return u;
    }

    private void seedBanners() {
        banner(1, "Spring catalogue", new Color(0x1E, 0x5A, 0xA8), true, 1, "2099-12-31T00:00:00");
        banner(2, "New overlock series", new Color(0x2E, 0x8B, 0x57), true, 2, "2099-12-31T00:00:00");
        banner(3, "Autumn trade fair", new Color(0x80, 0x80, 0x80), false, 3, "2099-12-31T00:00:00");
        banner(4, "Summer promotion 2018", new Color(0xC0, 0x39, 0x2B), true, 4, "2018-08-31T00:00:00");
    }

    private void banner(int seq, String name, Color colour, boolean enabled, int sort, String expiry) {
        Banner b = new Banner();
        b.sequence = seq;
        b.name = name;
        b.mediaName = "banners/banner-" + seq + ".png";
        b.createDate = "2018-02-01T08:00:00";
        b.updateDate = "2018-02-01T08:00:00";
        b.expiryDate = expiry;
        b.enabled = enabled;
        b.sort = sort;
        banners.add(b);
        putMedia(b.mediaName, "image/png", png(640, 280, colour));
    }

    private void seedCountries() {
        countries.add(new Country("TW", "Taiwan", "\u53f0\u7063"));
        countries.add(new Country("CN", "China", "\u4e2d\u570b"));
        countries.add(new Country("IN", "India", "\u5370\u5ea6"));
        countries.add(new Country("BD", "Bangladesh", "\u5b5f\u52a0\u62c9"));
        countries.add(new Country("VN", "Vietnam", "\u8d8a\u5357"));
        countries.add(new Country("US", "United States", "\u7f8e\u570b"));
    }

    private void seedProblems() {
        mainProblem(1, "Stitch quality", "Skipped stitches", "Thread breakage", "Uneven stitch length");
        mainProblem(2, "Feeding", "Fabric does not feed", "Puckering");
        mainProblem(3, "Noise and vibration", "Abnormal noise", "Excessive vibration");
        mainProblem(6, "Electric control", "Motor does not start", "Error code on the control panel",
                "Needle positioner fault");
    }

    private void mainProblem(int typeId, String title, String... seconds) {
        MainProblem m = new MainProblem();
        m.id = problems.size() + 1;
        m.identifier = UUID.nameUUIDFromBytes(("main-problem-" + typeId).getBytes(StandardCharsets.UTF_8)).toString();
        m.title = title;
        m.typeId = typeId;
        int next = 1;
        for (MainProblem p : problems) next += p.second.size();
        for (String s : seconds) {
            SecondProblem sp = new SecondProblem();
            sp.id = next++;
            sp.identifier = UUID.nameUUIDFromBytes(("second-problem-" + sp.id).getBytes(StandardCharsets.UTF_8)).toString();
            sp.title = s;
            m.second.add(sp);
        }
        problems.add(m);
    }

    private void seedProducts() {
        String dealerGuid = "7f3d2a10-6c1e-4b8f-9a52-0d1e2f3a4b01";

        Product a = product("116L000001", "700LD", "700LD-5-24", "5-thread overlock, 24 mm stitch width",
                "700LD524", "Overlock machine, 5 thread", dealerGuid, "2018-02-26", "WO180220-03", "L2",
                "SO180301-12", "Chang Ming-Hui");
        a.distributor = "Eastline Sewing Supplies";
        a.customCorporation = "Lakeside Garments Pvt. Ltd.";
        a.installationDate = "2018-03-12";
        a.warrantyExpiredDate = "2019-03-11";
        image(a, 1, new Color(0x1F, 0x77, 0xB4));
        image(a, 2, new Color(0x17, 0xBE, 0xCF));
        doc(a, "Instruction manual", "\u4f7f\u7528\u8aaa\u660e\u66f8", 1);
        doc(a, "Parts list", "\u96f6\u4ef6\u8868", 2);
        video(a, "Threading the 700LD", "a5c1e7d2-0f3b-4c69-8e14-7d2a9b3c4e51");
        elec(a, "DM-700", "\u63a7\u5236\u7bb1", "Control box");
        elec(a, "SM-24", "\u4f3a\u670d\u99ac\u9054", "Servo motor");
        quality(a, 12, "Taichung", "WO180220-03", "Stitch test passed", new Color(0xFF, 0x7F, 0x0E));
        quality(a, 13, "Taichung", "WO180220-03", "Noise test passed", new Color(0xD6, 0x27, 0x28));
        ServiceRecord r1 = service(a, "CS20180415001", "2018-04-15", "Closed", "Priya Sharma");
        ServiceDetail d1 = detail(r1, "Repair", "Priya Sharma", "Skipped stitches at high speed",
                "Looper timing adjusted, needle replaced", "Completed");
        order(d1, 1, "SO180416-05", "CS20180415001", "2", "2018-04-16", "Shipped", "Needle DC x 27 #11");
        ServiceRecord r2 = service(a, "CS20180920007", "2018-09-20", "Closed", "Priya Sharma");
        detail(r2, "Maintenance", "Priya Sharma", "Half-year maintenance", "Oil changed, belts checked", "Completed");
        ServiceRecord r3 = service(a, "CS20190302003", "2019-03-02", "Processing", "Priya Sharma");
        ServiceDetail d3 = detail(r3, "Repair", "Priya Sharma", "Motor does not start",
                "Control box replacement ordered", "Waiting for parts");
        order(d3, 1, "SO190303-02", "CS20190302003", "1", "2019-03-05", "Ordered", "Control box DM-700");
        order(d3, 2, "SO190303-02", "CS20190302003", "1", "2019-03-05", "Ordered", "Motor cable");
        SoldRecord sold = new SoldRecord();
        sold.soldGuid = "0e6b3c2a-9d41-4f7e-8a35-1c2d3e4f5a61";
        sold.barcode = a.mfgNo;
        sold.customUserName = "Priya Sharma";
        sold.customPhoneNumber = "+91-80-5550-2002";
        sold.custiomAddress = "Plot 7, Peenya Industrial Area, Bengaluru";
        sold.customContry = "IN";
        sold.customCorporation = a.customCorporation;
        sold.customPrincipal = "Priya Sharma";
        sold.warrantyStartDate = a.installationDate;
        sold.warrantyExpiryDate = a.warrantyExpiredDate;
        sold.registeredBy = dealerGuid;
        sold.createDate = "2018-03-12T10:30:00";
        a.sold = sold;
        soldRecords.add(sold);

        Product b = product("116L000010", "700LD", "700LD-4-24", "4-thread overlock, 24 mm stitch width",
                "700LD424", "Overlock machine, 4 thread", dealerGuid, "2018-11-05", "WO181029-01", "L2",
                "SO181110-04", "Chang Ming-Hui");
        b.distributor = "Eastline Sewing Supplies";
        image(b, 1, new Color(0x2C, 0xA0, 0x2C));
        doc(b, "Instruction manual", "\u4f7f\u7528\u8aaa\u660e\u66f8", 1);
        video(b, "Changing the knife", "b6d2f8e3-1a4c-4d7a-9f25-8e3b0c4d5f62");
        elec(b, "DM-700", "\u63a7\u5236\u7bb1", "Control box");
        quality(b, 14, "Taichung", "WO181029-01", "Stitch test passed", new Color(0x94, 0x67, 0xBD));

        Product c = product("117K000020", "S007KD", "S007KD-7", "Direct-drive lockstitch with auto trimmer",
                "S007KD7", "Lockstitch machine, direct drive", null, "2019-01-14", "WO190108-02", "L5",
                "SO190120-09", "Tsai Pei-Yu");
        image(c, 1, new Color(0x8C, 0x56, 0x4B));
        doc(c, "Instruction manual", "\u4f7f\u7528\u8aaa\u660e\u66f8", 1);
        elec(c, "DD-7", "\u76f4\u9a45\u99ac\u9054", "Direct-drive motor");
        elec(c, "OP-3", "\u64cd\u4f5c\u9762\u677f", "Operation panel");
        quality(c, 15, "Taichung", "WO190108-02", "Trimmer test passed", new Color(0xE3, 0x77, 0xC2));

        Product d = product("118S000031", "S007K", "S007K-3", "Lockstitch, standard bed",
                "S007K3", "Lockstitch machine", dealerGuid, "2019-02-18", "WO190211-04", "L5",
                "SO190225-01", "Tsai Pei-Yu");
        d.distributor = "Eastline Sewing Supplies";
        image(d, 1, new Color(0xBC, 0xBD, 0x22));
        elec(d, "SM-12", "\u4f3a\u670d\u99ac\u9054", "Servo motor");
        quality(d, 16, "Taichung", "WO190211-04", "Stitch test passed", new Color(0x7F, 0x7F, 0x7F));

        // Unregistered machines the registration tests register (120R00010x: product registration,
        // 120R00020x: sold records); the last one has a number longer than the app's 20 characters.
        for (String mfgNo : new String[] {"120R000101", "120R000102", "120R000103", "120R000104", "120R000105",
                "120R000201", "120R000202", "120R000203", "120R000204", "120R0001060000000000X"}) {
            product(mfgNo, "700LD", "700LD-5-24", "5-thread overlock, 24 mm stitch width", "700LD524",
                    "Overlock machine, 5 thread", dealerGuid, "2019-03-04", "WO190301-05", "L2", "SO190310-02",
                    "Chang Ming-Hui");
        }
    }

    private Product product(String mfgNo, String category, String model, String spec, String itemNo, String itemDes,
                            String dealerGuid, String mfgDate, String workOrder, String opLine, String orderNo,
                            String qcBy) {
        Product p = new Product();
        p.mfgNo = mfgNo;
        p.category = category;
        p.model = model;
        p.spec = spec;
        p.manufacturerEn = "Northwind Sewing Machine Co., Ltd.";
        p.manufacturerTw = "\u5317\u98a8\u7e2b\u7d09\u6a5f\u80a1\u4efd\u6709\u9650\u516c\u53f8";
        p.madeInEn = "Taiwan";
        p.madeInTw = "\u53f0\u7063";
        p.distributor = "";
        p.customCorporation = "";
        p.installationDate = "";
        p.warrantyExpiredDate = "";
        p.mfgDate = mfgDate;
        p.mfgSite = "Taichung";
        p.opLine = opLine;
        p.orderNo = orderNo;
        p.qcBy = qcBy;
        p.shipDate = LocalDate.parse(mfgDate).plusDays(7).toString();
        p.workOrder = workOrder;
        p.itemNo = itemNo;
        p.itemDes = itemDes;
        p.dealerGuid = dealerGuid;
        products.put(mfgNo, p);
        return p;
    }

    private void image(Product p, int n, Color colour) {
        String name = "products/" + p.mfgNo + "/" + p.category + "-" + n + ".png";
        putMedia(name, "image/png", png(480, 480, colour));
        p.images.add(name);
    }

    private void doc(Product p, String titleEn, String titleTw, int type) {
        Doc d = new Doc();
        d.titleEn = titleEn;
        d.titleTw = titleTw;
        d.type = type;
        d.mediaName = "files/" + p.mfgNo + "/" + titleEn.replace(' ', '-') + ".pdf";
        putMedia(d.mediaName, "application/pdf", pdf(p.category + " - " + titleEn));
        p.docs.add(d);
    }

    private void video(Product p, String title, String guid) {
        Video v = new Video();
        v.title = title;
        v.guid = guid;
        p.videos.add(v);
    }

    private void elec(Product p, String series, String type, String typeEng) {
        ElecCtrl e = new ElecCtrl();
        e.series = series;
        e.type = type;
        e.typeEng = typeEng;
        p.elecCtrl.add(e);
    }

    private void quality(Product p, int sequence, String site, String skdWo, String note, Color colour) {
        Quality q = new Quality();
        q.sequence = sequence;
        q.barcode = p.mfgNo;
        q.cat2 = p.category;
        q.note = note;
        q.site = site;
        q.skdWo = skdWo;
        q.mediaName = "quality/" + sequence + ".png";
        putMedia(q.mediaName, "image/png", png(320, 240, colour));
        p.quality.add(q);
    }

    private ServiceRecord service(Product p, String id, String date, String status, String customerUser) {
        ServiceRecord r = new ServiceRecord();
        r.customerId = id;
        r.customerDate = date;
        r.customerStatus = status;
        r.customerUser = customerUser;
        r.customerUserCode = "D0012";
        r.customerUserName = "Eastline Sewing Supplies";
        r.itemNo = p.itemNo;
        p.services.add(r);
        return r;
    }

    private ServiceDetail detail(ServiceRecord r, String type, String applicant, String content, String info,
                                 String tecStatus) {
        ServiceDetail d = new ServiceDetail();
        d.customerType = type;
        d.applicant = applicant;
        d.content = content;
        d.info = info;
        d.status = r.customerStatus;
        d.tecStatus = tecStatus;
        d.userCode = "D0012";
        d.userSimpCode = "EAST";
        r.details.add(d);
        return d;
    }

    private void order(ServiceDetail d, int line, String soNo, String sourceNo, String qty, String outDate,
                       String status, String part) {
        SalesOrderLine o = new SalesOrderLine();
        o.line = String.valueOf(line);
        o.serviceNo = line;
        o.soNo = soNo;
        o.sourceNo = sourceNo;
        o.qty = qty;
        o.outDate = outDate;
        o.status = status + " (" + part + ")";
        o.userCode = "D0012";
        o.userName = "Eastline Sewing Supplies";
        d.orders.add(o);
    }

    private void seedFactories() {
        String dealerGuid = "7f3d2a10-6c1e-4b8f-9a52-0d1e2f3a4b01";
        factory("9a1b2c3d-4e5f-4a6b-8c7d-0e1f2a3b4c01", "Lakeside Garments Pvt. Ltd.", "Priya Sharma",
                "+91-80-5550-2002", "Plot 7, Peenya Industrial Area, Bengaluru", "India",
                "priya.sharma@lakeside.example", dealerGuid);
        factory("9a1b2c3d-4e5f-4a6b-8c7d-0e1f2a3b4c02", "Riverbank Apparel", "Abdul Karim",
                "+880-2-5550-4004", "House 12, Road 5, Gazipur", "Bangladesh",
                "karim@riverbank.example", dealerGuid);
    }

    Factory factory(String id, String name, String displayName, String phone, String address, String country,
                    String email, String dealerGuid) {
        Factory f = new Factory();
        f.factoryId = id;
        f.factoryName = name;
        f.displayName = displayName;
        f.phoneNumber = phone;
        f.address = address;
        f.country = country;
        f.email = email;
        f.dealerGuid = dealerGuid;
        factories.add(f);
        return f;
    }

    private void seedCodes() {
        String[] reasons = {"Operator handling", "Part wear", "Assembly defect", "Electrical component failure",
                "Design issue"};
        for (int i = 0; i < reasons.length; i++) reasonCodes.add(new Code(101 + i, i + 1, reasons[i]));
        // The app treats the last response code as "other" and asks for free text with it.
        String[] responses = {"Adjusted on site", "Part replaced", "Software updated", "Machine exchanged", "Other"};
        for (int i = 0; i < responses.length; i++) responseCodes.add(new Code(201 + i, i + 1, responses[i]));
        String[] responsible = {"Customer", "Dealer", "Factory", "Supplier"};
        for (int i = 0; i < responsible.length; i++) responsibilities.add(new Code(301 + i, i + 1, responsible[i]));
    }

    // ------------------------------------------------------------ cases of the dealer and staff tests

    /**
     * Cases of the customer "client" (dealer "reseller") that only the dealer and staff tests work on, each
     * brought by the server's own steps to the state its test starts from. The serial number names the case:
     * DS/DR a problem-support/request case at the dealer, SS/SR one at the factory. Called after the support seed.
     */
    void seedDealerStaffCases() {
        User client = userByAccount("client"), reseller = userByAccount("reseller");
        User elcc = userByAccount("elcc"), tec = userByAccount("tec"), qa = userByAccount("qa");
        // The dealer's tabs and what it may do: DS-HELD's items are held by the dealer, passed on and answered.
        supportCase("DS-WAITING", client, 1, 1);
        supportCase("DS-TAKE", client, 1, 1);
        requestCase("DR-TAKE", client);
        SupportCase held = taken(supportCase("DS-HELD", client, 1, 3), reseller);
        passOn(reseller, held.items.get(1), POSITION_TECHNICAL);
        answer(reseller, held.items.get(2));
        SupportCase closed = taken(supportCase("DS-CLOSED", client, 1, 1), reseller);
        answer(reseller, closed.items.get(0));
        act(SupportHandlers.close(this, client, List.of(closed.items.get(0).identifier), SupportHandlers.SUPPORT));
        taken(supportCase("DS-SOLVE", client, 1, 1), reseller);
        taken(requestCase("DR-ANSWER", client), reseller);
        taken(supportCase("DS-MOVE", client, 6, 1), reseller);
        taken(requestCase("DR-MOVE", client), reseller);
        taken(requestCase("DR-HELD", client), reseller);
        // The staff's tabs: items the dealer passed to the technical department (SS-MOVE: to the electric one), some taken.
        passOn(reseller, taken(supportCase("SS-WAITING", client, 1, 1), reseller).items.get(0), POSITION_TECHNICAL);
        passOn(reseller, taken(requestCase("SR-WAITING", client), reseller).items.get(0), POSITION_TECHNICAL);
        for (String serial : new String[] {"SS-HELD", "SS-TAKE", "SS-QA", "SR-TAKE", "SR-ANSWER", "SR-HELD"}) {
            SupportCase c = taken(serial.startsWith("SS") ? supportCase(serial, client, 1, 1) : requestCase(serial, client), reseller);
            passOn(reseller, c.items.get(0), POSITION_TECHNICAL);
            if (serial.endsWith("HELD") || serial.equals("SR-ANSWER")) staffTakes(tec, c.items.get(0));
            if (serial.equals("SS-QA")) staffTakes(qa, c.items.get(0));
        }
        SupportCase move = taken(supportCase("SS-MOVE", client, 6, 1), reseller);
        passOn(reseller, move.items.get(0), POSITION_ELECTRIC);
        staffTakes(elcc, move.items.get(0));
    }

    private SupportCase supportCase(String serial, User customer, int problemType, int items) {
        MainProblem m = null;
        for (MainProblem p : problems) if (p.typeId == problemType) m = p;
        List<Object> datas = new ArrayList<>();
        for (int n = 1; n <= items; n++) {
            datas.add(VendorApiServer.obj("barCode", List.of("116L000001"), "problem", serial + " item " + n + ": " + m.second.get(0).title + ".",
                    "problemType", List.of(problemType), "secondProblemIdentifiers", Map.of(m.identifier, List.of(m.second.get(0).identifier)),
                    "numberofUnits", 1));
        }
        act(SupportHandlers.addSupport(this, customer, json("customerUserName", customer.userName, "supportContextDatas", datas), false));
        cases.get(0).serialNumber = serial;
        return cases.get(0);
    }

    private SupportCase requestCase(String serial, User customer) {
        List<Object> datas = List.of(VendorApiServer.obj("contextDescription", serial + ": please add a longer stitch length.",
                "photos", List.of(), "videos", List.of()));
        act(SupportHandlers.addRequest(this, customer, json("customerUserName", customer.userName, "reqOrRecommendDatas", datas), false));
        cases.get(0).serialNumber = serial;
        return cases.get(0);
    }

    private SupportCase taken(SupportCase c, User dealer) {
        act(SupportHandlers.dealerProcessing(this, dealer, json("identifiers", List.of(c.identifier)), c.type));
        return c;
    }

    private void passOn(User by, CaseItem i, String position) {
        act(SupportHandlers.transfer(this, by, json("identifiers", List.of(i.identifier), "positionGuid", position,
                "transferOrderDescription", "Please check " + i.parent.serialNumber + " at the factory."), i.parent.type));
    }

    private void staffTakes(User staff, CaseItem i) {
        act(SupportHandlers.staffProcessing(this, staff, json("identifiers", List.of(i.identifier)), i.parent.type));
    }

    private void answer(User dealer, CaseItem i) {
        act(SupportHandlers.dealerSolving(this, dealer, json("identifier", i.identifier, "responseCodes", List.of(1),
                "responseDescription", "Adjusted the looper timing on site.")));
    }

    private static com.google.gson.JsonObject json(Object... keysAndValues) {
        return VendorApiServer.GSON.toJsonTree(VendorApiServer.obj(keysAndValues)).getAsJsonObject();
    }

    private static void act(VendorApiServer.Reply reply) {
        String body = new String(reply.body, StandardCharsets.UTF_8);
        if (!body.contains("\"success\":true")) throw new IllegalStateException("seed step refused: " + body);
    }

    MainProblem mainProblemByIdentifier(String identifier) {
        for (MainProblem m : problems) if (m.identifier.equalsIgnoreCase(identifier)) return m;
        return null;
    }

    // ------------------------------------------------------------ media

    void putMedia(String name, String contentType, byte[] data) {
        media.put(name, new Media(contentType, data));
    }

    Media media(String name) {
        return name == null ? null : media.get(name);
    }

    /** A solid-colour PNG. */
    static byte[] png(int width, int height, Color colour) {
        BufferedImage img = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(colour);
        g.fillRect(0, 0, width, height);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(img, "png", out);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return out.toByteArray();
    }

    /** A one-page PDF showing a title. */
    static byte[] pdf(String title) {
        String safe = title.replaceAll("[^\\x20-\\x7E]", "?").replace("\\", "\\\\").replace("(", "\\(").replace(")", "\\)");
        String stream = "BT /F1 20 Tf 72 760 Td (" + safe + ") Tj ET";
        String[] objects = {
                "<< /Type /Catalog /Pages 2 0 R >>",
                "<< /Type /Pages /Kids [3 0 R] /Count 1 >>",
                "<< /Type /Page /Parent 2 0 R /MediaBox [0 0 595 842] /Contents 4 0 R"
                        + " /Resources << /Font << /F1 5 0 R >> >> >>",
                "<< /Length " + stream.length() + " >>\nstream\n" + stream + "\nendstream",
                "<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica >>"
        };
        StringBuilder out = new StringBuilder("%PDF-1.4\n");
        int[] offsets = new int[objects.length];
        for (int i = 0; i < objects.length; i++) {
            offsets[i] = out.length();
            out.append(i + 1).append(" 0 obj\n").append(objects[i]).append("\nendobj\n");
        }
        int xref = out.length();
        out.append("xref\n0 ").append(objects.length + 1).append("\n0000000000 65535 f \n");
        for (int off : offsets) out.append(String.format(Locale.ROOT, "%010d 00000 n \n", off));
        out.append("trailer\n<< /Size ").append(objects.length + 1).append(" /Root 1 0 R >>\nstartxref\n")
                .append(xref).append("\n%%EOF\n");
        return out.toString().getBytes(StandardCharsets.US_ASCII);
    }
}
