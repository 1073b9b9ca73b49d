/*
 * Stand-in for the vendor's web API that this app talks to: the Account area (sign-in, forgotten
 * and changed passwords, user look-up by GUID, garment factories).
 */
package vendorapi;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import vendorapi.VendorApiServer.Reply;
import vendorapi.VendorApiServer.Request;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import static vendorapi.VendorApiServer.obj;
import static vendorapi.VendorApiServer.str;

final class AccountHandlers {

    private AccountHandlers() {
    }

    static void register(VendorApiServer s) {
        s.route("POST", "Account/Login", req -> login(req, false));
        s.route("POST", "Account/LoginFromDealer", req -> login(req, true));
        s.route("GET", "Account/Forget", AccountHandlers::forget);
        s.route("POST", "Account/EditPersonalPassword", AccountHandlers::editPersonalPassword);
        s.route("POST", "Account/FetchUsersByGUID", AccountHandlers::fetchUsersByGuid);
        s.route("GET", "Account/AppFetchArvind", AccountHandlers::fetchArvind);
        s.route("POST", "Account/AppAddGarment", AccountHandlers::addGarment);
    }

    /** The user as the token's "userinfo" claim carries it (PascalCase keys). */
    static Map<String, Object> userInfo(Store.User u) {
        return obj(
                "Address", u.address,
                "AttributionDealer", u.attributionDealer,
                "Birthday", u.birthday,
                "Company", u.company,
                "Country", u.country,
                "CreatedDateTime", u.createdDateTime,
                "DisplayName", u.displayName,
                "Email", u.email,
                "IsEnable", u.enabled,
                "JobTitle", u.jobTitle,
                "PhoneNumber", u.phoneNumber,
                "SaleCount", u.saleCount,
                "Sequence", u.sequence,
                "SupplierGuid", u.supplierGuid,
                "UpdateDateTime", u.updateDateTime,
                "UserGuid", u.guid,
                "UserLevel", u.userLevel,
                "UserName", u.userName,
                "UserType", u.userType,
                "PositionIdentifier", u.positionIdentifier);
    }

    /** The user as FetchUsersByGUID lists it (camelCase keys, GUID without dashes). */
    static Map<String, Object> userByGuid(Store.User u) {
        return obj(
                "address", u.address,
                "attributionDealer", u.attributionDealer == null ? "" : u.attributionDealer,
                "birthday", u.birthday,
                "company", u.company,
                "country", u.country,
                "createdDateTime", u.createdDateTime,
                "displayName", u.displayName,
                "email", u.email,
                "isEnable", u.enabled,
                "jobTitle", u.jobTitle,
                "phoneNumber", u.phoneNumber,
                "positionGroup", u.positionGroup,
                "positionIdentifier", u.positionIdentifier,
                "saleCount", u.saleCount,
                "sequence", u.sequence,
                "supplierGuid", u.supplierGuid,
                "updateDateTime", u.updateDateTime,
                "userGuid", u.guid.replace("-", ""),
                "userLevel", u.userLevel,
                "userName", u.userName,
                "userType", u.userType);
    }

    /** Body {"username","password"}; reply {"success","code","message","token"} (not the wrapper). */
    private static Reply login(Request req, boolean dealerOnly) {
        JsonObject body = req.json();
        String account = str(body, "username");
        String password = str(body, "password");
        Store.User u = req.store.userByAccount(account);
        if (u == null || password == null || !u.password.equals(password)) {
            return loginReply(false, "401", "The account or password is incorrect.", "");
        }
        if (!u.enabled) {
            return loginReply(false, "403", "The account is disabled.", "");
        }
        if (dealerOnly && !u.isDealer()) {
            return loginReply(false, "403", "The account is not a dealer account.", "");
        }
        return loginReply(true, "200", "Signed in as " + u.displayName + ".", req.server.issueToken(u));
    }

    private static Reply loginReply(boolean success, String code, String message, String token) {
        return Reply.json(200, obj("success", success, "code", code, "message", message, "token", token));
    }

    /** GET ?account=; no token needed. Records a reset request for the account's e-mail address. */
    private static Reply forget(Request req) {
        String account = req.param("account");
        if (account == null || account.trim().isEmpty()) {
            return Reply.fail("Please enter the account.");
        }
        Store.User u = req.store.userByAccount(account);
        if (u == null) {
            return Reply.fail("No account named " + account.trim() + ".");
        }
        u.passwordResetRequests.add(Store.now());
        String email = u.email;
        int at = email.indexOf('@');
        String masked = (at > 1 ? email.substring(0, 1) + "***" + email.substring(at) : email);
        return Reply.ok("Password reset instructions were sent to " + masked + ".", masked);
    }

    /** Body {"oldPassword","newPassword"}; changes the caller's password when the old one matches. */
    private static Reply editPersonalPassword(Request req) {
        Store.User u = req.requireUser();
        JsonObject body = req.json();
        String oldPassword = str(body, "oldPassword");
        String newPassword = str(body, "newPassword");
        if (oldPassword == null || !u.password.equals(oldPassword)) {
            return Reply.fail("The old password is incorrect.", "The old password is incorrect.");
        }
        if (newPassword == null || newPassword.isEmpty()) {
            return Reply.fail("The new password is empty.", "The new password is empty.");
        }
        u.password = newPassword;
        u.updateDateTime = Store.now();
        return Reply.ok("The password was changed.", "The password was changed.");
    }

    /** Body {"identifiers":[guid...]}; the known users among them, in the order asked. */
    private static Reply fetchUsersByGuid(Request req) {
        req.requireUser();
        JsonElement ids = req.json().get("identifiers");
        List<Object> found = new ArrayList<>();
        if (ids != null && ids.isJsonArray()) {
            List<Store.User> seen = new ArrayList<>();
            for (JsonElement e : (JsonArray) ids) {
                Store.User u = e.isJsonNull() ? null : req.store.user(e.getAsString());
                if (u != null && !seen.contains(u)) {
                    seen.add(u);
                    found.add(userByGuid(u));
                }
            }
        }
        return Reply.ok(found);
    }

    /** Garment factories the caller may register machines for: all for staff, their own for a dealer. */
    private static Reply fetchArvind(Request req) {
        Store.User u = req.requireUser();
        if (!u.isStaff() && !u.isDealer()) {
            return Reply.fail("Only staff and dealers have garment factories.");
        }
        List<Object> list = new ArrayList<>();
        for (Store.Factory f : req.store.factories) {
            if (u.isStaff() || u.guid.equals(f.dealerGuid)) {
                list.add(obj("Address", f.address, "FactoryId", f.factoryId, "DisplayName", f.displayName,
                        "PhoneNumber", f.phoneNumber, "FactoryName", f.factoryName, "Country", f.country));
            }
        }
        return Reply.ok(list);
    }

    /** Body AddGarmentModel {Address, Country, DisplayName, Email, PhoneNumber, UserName}; fcId = new FactoryId. */
    private static Reply addGarment(Request req) {
        Store.User u = req.requireUser();
        if (!u.isStaff() && !u.isDealer()) {
            return Reply.fail("Only staff and dealers may add garment factories.");
        }
        JsonObject body = req.json();
        String name = trim(str(body, "UserName"));
        String country = trim(str(body, "Country"));
        String[] required = {name, country, trim(str(body, "DisplayName")), trim(str(body, "PhoneNumber")),
                trim(str(body, "Address")), trim(str(body, "Email"))};
        for (String value : required) {
            if (value == null || value.isEmpty()) {
                return Reply.fail("Every field of the factory is required.");
            }
        }
        if (!required[5].contains("@")) {
            return Reply.fail("The e-mail address is not valid.");
        }
        for (Store.Factory f : req.store.factories) {
            boolean visible = u.isStaff() || u.guid.equals(f.dealerGuid);
            if (visible && f.factoryName.toLowerCase(Locale.ROOT).equals(name.toLowerCase(Locale.ROOT))
                    && f.country.equalsIgnoreCase(country)) {
                return Reply.fail("The factory " + name + " is already added.");
            }
        }
        Store.Factory f = req.store.factory(Store.newGuid(), name, required[2], required[3], required[4], country,
                required[5], u.isDealer() ? u.guid : null);
        return Reply.json(200, Reply.wrapper(200, "The factory was added.", true, f.factoryId, f.factoryId));
    }

    private static String trim(String s) {
        return s == null ? null : s.trim();
    }
}
