// Stand-in for the app's backend: accounts, codes, tokens, profiles and follows (user/*).
package com.lannetro.status.stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

/** Accounts, codes, tokens, profiles and follows (user/*). */
final class UserApi extends ApiBase {
    static final int PAGE = 20;

    UserApi(Store s, Views v, Map<String, Handler> routes) {
        super(s, v, routes);
        route("user/phone/account/check", this::phoneCheck);
        route("user/sms/code/get", this::smsCodeGet);
        route("user/sms/code/check", this::smsCodeCheck);
        route("user/phone/register", this::phoneRegister);
        route("user/phone/login", this::phoneLogin);
        route("user/password/reset", this::phonePasswordReset);
        route("user/phone/bind", this::phoneBind);
        route("user/email/account/check", this::emailCheck);
        route("user/email/code/get", this::emailCodeGet);
        route("user/email/code/check", this::emailCodeCheck);
        route("user/email/register", this::emailRegister);
        route("user/email/login", this::emailLogin);
        route("user/email/password/reset", this::emailPasswordReset);
        route("user/email/bind", this::emailBind);
        route("user/facebook/login", r -> socialLogin(r, true));
        route("user/google/login", r -> socialLogin(r, false));
        route("user/facebook/bind", r -> socialBind(r, true));
        route("user/google/bind", r -> socialBind(r, false));
        route("user/visitor/login", this::visitorLogin);
        route("user/visitor/check-bind", this::visitorCheckBind);
        route("user/self-info/get", this::selfInfo);
        route("user/user-info/get", this::userInfo);
        route("user/receivelikes/get", this::receiveLikes);
        route("user/profile/update", this::profileUpdate);
        route("user/me/background/update", this::backgroundUpdate);
        route("user/follow", this::follow);
        route("user/following-list/get", r -> followList(r, true));
        route("user/follower-list/get", r -> followList(r, false));
        route("lannetro/recommend/v2/following", this::recommendUsers);
        route("lannetro/recommend/v2/reporttoken", this::reportFbToken);
        route("user/device-info/report", this::deviceReport);
        route("user/inform/config/list", this::informConfig);
        route("user/feedback", this::feedback);
    }

    /** The login answer: {"code":0,"data":AfUserInfo with a fresh token}. */
    Resp loginAnswer(Req r, Store.User u) {
        Store.Session ses = s.issueToken(u, r.deviceId());
        return Resp.ok(v.user(u, u, ses.token));
    }

    static String smsKey(String pcc, String phone) {
        return "sms:" + Store.normPcc(pcc) + ":" + Store.normPhone(phone);
    }

    static String emailKey(String email) {
        return "email:" + email.trim().toLowerCase();
    }

    static String password(Req r) {
        String p = r.param("password");
        if (p == null || p.isEmpty()) throw bad("missing password");
        return p;
    }

    // ------------------------------------------------------------ phone

    Resp phoneCheck(Req r) {
        String phone = Store.normPhone(required(r, "phone"));
        String pcc = Store.normPcc(r.param("pcc", ""));
        Store.User u = s.userByPhone(pcc, phone);
        JsonObject d = new JsonObject();
        d.addProperty("exists", u != null);
        d.addProperty("has_password", u != null && u.password != null);
        d.addProperty("phone", phone);
        d.addProperty("pcc", pcc);
        return Resp.ok(d);
    }

    Resp smsCodeGet(Req r) {
        String phone = Store.normPhone(required(r, "phone"));
        String pcc = Store.normPcc(r.param("pcc", ""));
        if (phone.length() < 5) throw bad("invalid phone number");
        int type = r.intParam("type", 0);
        Store.CodeRecord rec = s.issueCode(smsKey(pcc, phone), type);
        JsonObject d = new JsonObject();
        d.addProperty("type", type);
        d.addProperty("expire_seconds", Store.CODE_LIFETIME_MS / 1000);
        d.addProperty("resend_seconds", Store.CODE_RESEND_MS / 1000);
        d.addProperty("sent_today", rec.sentToday);
        return Resp.ok(d);
    }

    Resp smsCodeCheck(Req r) {
        String phone = Store.normPhone(required(r, "phone"));
        String pcc = Store.normPcc(r.param("pcc", ""));
        s.checkCode(smsKey(pcc, phone), required(r, "code"));
        Store.AccessGrant g = s.grant("sms");
        g.pcc = pcc;
        g.phone = phone;
        g.type = r.intParam("type", 0);
        JsonObject d = new JsonObject();
        d.addProperty("type", g.type);
        d.addProperty("sms_access_token", g.token);
        d.addProperty("exists", s.userByPhone(pcc, phone) != null);
        return Resp.ok(d);
    }

    Resp phoneRegister(Req r) {
        Store.AccessGrant g = s.useGrant(required(r, "sms_access_token"), "sms");
        String pw = password(r);
        if (s.userByPhone(g.pcc, g.phone) != null) throw new Resp.ApiError(Codes.ACCOUNT_EXISTS, "phone already registered");
        g.used = true;
        Store.User u = s.newUser(r.param("name", ""));
        u.phone = g.phone;
        u.pcc = g.pcc;
        u.password = pw;
        u.visitorDevice = r.deviceId();
        return loginAnswer(r, u);
    }

    Resp phoneLogin(Req r) {
        String phone = Store.normPhone(required(r, "phone"));
        String pcc = Store.normPcc(r.param("pcc", ""));
        Store.User u = s.userByPhone(pcc, phone);
        if (u == null) throw new Resp.ApiError(Codes.ACCOUNT_NOT_EXIST, "account does not exist");
        if (u.password == null || !u.password.equals(password(r))) {
            throw new Resp.ApiError(Codes.WRONG_PASSWORD, "wrong password");
        }
        return loginAnswer(r, u);
    }

    Resp phonePasswordReset(Req r) {
        Store.AccessGrant g = s.useGrant(required(r, "sms_access_token"), "sms");
        String pw = password(r);
        Store.User u = s.userByPhone(g.pcc, g.phone);
        if (u == null) throw new Resp.ApiError(Codes.ACCOUNT_NOT_EXIST, "account does not exist");
        if (pw.equals(u.password)) throw new Resp.ApiError(Codes.SAME_PASSWORD, "same as the old password");
        g.used = true;
        u.password = pw;
        // a new password ends the other sessions of the account
        s.tokens.values().removeIf(ses -> ses.userId.equals(u.id));
        return loginAnswer(r, u);
    }

    Resp phoneBind(Req r) {
        Store.User me = need(r);
        Store.AccessGrant g = s.useGrant(required(r, "sms_access_token"), "sms");
        Store.User other = s.userByPhone(g.pcc, g.phone);
        if (other != null && other != me) throw new Resp.ApiError(Codes.ACCOUNT_EXISTS, "phone bound to another account");
        g.used = true;
        me.phone = g.phone;
        me.pcc = g.pcc;
        String pw = r.param("password");
        if (pw != null && !pw.isEmpty()) me.password = pw;
        return Resp.ok(v.user(me, me, r.token()));
    }

    // ------------------------------------------------------------ email

    static String email(Req r) {
        String e = required(r, "email").toLowerCase();
        if (!e.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) throw bad("invalid email");
        return e;
    }

    Resp emailCheck(Req r) {
        String e = email(r);
        JsonObject d = new JsonObject();
        d.addProperty("exists", s.userByEmail(e) != null);
        d.addProperty("email", e);
        return Resp.ok(d);
    }

    Resp emailCodeGet(Req r) {
        String e = email(r);
        Store.CodeRecord rec = s.issueCode(emailKey(e), 0);
        JsonObject d = new JsonObject();
        d.addProperty("email", e);
        d.addProperty("expire_seconds", Store.CODE_LIFETIME_MS / 1000);
        d.addProperty("resend_seconds", Store.CODE_RESEND_MS / 1000);
        d.addProperty("sent_today", rec.sentToday);
        return Resp.ok(d);
    }

    Resp emailCodeCheck(Req r) {
        String e = email(r);
        s.checkCode(emailKey(e), required(r, "code"));
        Store.AccessGrant g = s.grant("email");
        g.email = e;
        JsonObject d = new JsonObject();
        d.addProperty("email", e);
        d.addProperty("email_access_token", g.token);
        return Resp.ok(d);
    }

    Store.AccessGrant emailGrant(Req r, String e) {
        Store.AccessGrant g = s.useGrant(required(r, "email_access_token"), "email");
        if (!e.equals(g.email)) throw new Resp.ApiError(Codes.WRONG_CODE, "verification was for another email");
        return g;
    }

    Resp emailRegister(Req r) {
        String e = email(r);
        Store.AccessGrant g = emailGrant(r, e);
        String pw = password(r);
        if (s.userByEmail(e) != null) throw new Resp.ApiError(Codes.ACCOUNT_EXISTS, "email already registered");
        g.used = true;
        Store.User u = s.newUser(r.param("name", ""));
        u.email = e;
        u.password = pw;
        u.visitorDevice = r.deviceId();
        return loginAnswer(r, u);
    }

    Resp emailLogin(Req r) {
        String e = email(r);
        Store.User u = s.userByEmail(e);
        if (u == null) throw new Resp.ApiError(Codes.ACCOUNT_NOT_EXIST, "email does not exist");
        if (u.password == null || !u.password.equals(password(r))) {
            throw new Resp.ApiError(Codes.WRONG_PASSWORD, "wrong password");
        }
        return loginAnswer(r, u);
    }

    Resp emailPasswordReset(Req r) {
        String e = email(r);
        Store.User u = s.userByEmail(e);
        if (u == null) throw new Resp.ApiError(Codes.ACCOUNT_NOT_EXIST, "email does not exist");
        String grantToken = r.param("email_access_token");
        Store.AccessGrant g = null;
        if (grantToken != null && !grantToken.isEmpty()) {
            g = emailGrant(r, e);
        } else {
            s.checkCode(emailKey(e), required(r, "code"));
        }
        String pw = password(r);
        if (pw.equals(u.password)) throw new Resp.ApiError(Codes.SAME_PASSWORD, "same as the old password");
        if (g != null) g.used = true;
        u.password = pw;
        s.tokens.values().removeIf(ses -> ses.userId.equals(u.id));
        return loginAnswer(r, u);
    }

    Resp emailBind(Req r) {
        Store.User me = need(r);
        String e = email(r);
        Store.AccessGrant g = emailGrant(r, e);
        Store.User other = s.userByEmail(e);
        if (other != null && other != me) throw new Resp.ApiError(Codes.ACCOUNT_EXISTS, "email bound to another account");
        g.used = true;
        me.email = e;
        String pw = r.param("password");
        if (pw != null && !pw.isEmpty()) me.password = pw;
        return Resp.ok(v.user(me, me, r.token()));
    }

    // ------------------------------------------------------------ facebook / google / visitor

    Resp socialLogin(Req r, boolean facebook) {
        String id = required(r, "id");
        required(r, "access_token");
        Store.User u = s.findUser(x -> id.equals(facebook ? x.facebookId : x.googleId));
        if (u == null) {
            String mail = r.param("email");
            if (mail != null && !mail.isEmpty()) {
                Store.User byMail = s.userByEmail(mail);
                // an account with that email takes the sign-in when it has no such id yet
                if (byMail != null && (facebook ? byMail.facebookId : byMail.googleId) == null) u = byMail;
            }
        }
        if (u == null) {
            u = s.newUser(r.param("name", ""));
            String mail = r.param("email");
            if (mail != null && !mail.isEmpty() && s.userByEmail(mail) == null) u.email = mail.trim().toLowerCase();
            u.avatarUrl = r.param("avatar", "");
            String g = r.param("gender", "");
            u.sex = g.toLowerCase().startsWith("m") ? "M" : (g.toLowerCase().startsWith("f") ? "F" : "");
            u.visitorDevice = r.deviceId();
        }
        if (facebook) u.facebookId = id;
        else u.googleId = id;
        return loginAnswer(r, u);
    }

    Resp socialBind(Req r, boolean facebook) {
        Store.User me = need(r);
        String id = required(r, "id");
        required(r, "access_token");
        Store.User other = s.findUser(x -> id.equals(facebook ? x.facebookId : x.googleId));
        if (other != null && other != me) throw new Resp.ApiError(Codes.ACCOUNT_EXISTS, "account bound to another user");
        if (facebook) me.facebookId = id;
        else me.googleId = id;
        String mail = r.param("email");
        if ((me.email == null || me.email.isEmpty()) && mail != null && !mail.isEmpty() && s.userByEmail(mail) == null) {
            me.email = mail.trim().toLowerCase();
        }
        return Resp.ok(v.user(me, me, r.token()));
    }

    Resp visitorLogin(Req r) {
        String dev = r.deviceId();
        if (dev.isEmpty()) throw bad("device id missing");
        Store.User u = s.findUser(x -> dev.equals(x.visitorDevice) && x.isVisitor());
        if (u == null) {
            u = s.newUser("");
            u.name = "visitor" + u.shortId;
            u.visitorDevice = dev;
        }
        return loginAnswer(r, u);
    }

    Resp visitorCheckBind(Req r) {
        String info = r.param("bind_info", "");
        int type = r.intParam("bind_type", 0);
        // data true: no account holds this Google (3) / Facebook (4) id yet, so the visitor may bind it
        Store.User bound = info.isEmpty() ? null
                : s.findUser(x -> info.equals(type == 3 ? x.googleId : type == 4 ? x.facebookId : x.visitorDevice) && !x.isVisitor());
        return Resp.ok(new com.google.gson.JsonPrimitive(bound == null));
    }

    // ------------------------------------------------------------ profile

    Store.User userParam(Req r, String... names) {
        for (String n : names) {
            String id = r.param(n);
            if (id != null && !id.isEmpty()) {
                Store.User u = s.users.get(id);
                if (u == null) u = s.findUser(x -> id.equals(x.shortId));
                if (u == null) throw new Resp.ApiError(Codes.ACCOUNT_NOT_EXIST, "user does not exist");
                return u;
            }
        }
        return null;
    }

    Resp selfInfo(Req r) {
        Store.User viewer = me(r);
        Store.User target = userParam(r, "otherid");
        if (target == null) target = need(r);
        return Resp.ok(v.listNum(target, viewer));
    }

    Resp userInfo(Req r) {
        Store.User target = userParam(r, "user_id", "userId");
        if (target == null) throw bad("missing user_id");
        return Resp.ok(v.listNum(target, me(r)));
    }

    Resp receiveLikes(Req r) {
        Store.User target = userParam(r, "user_id");
        if (target == null) target = need(r);
        return Resp.ok(new com.google.gson.JsonPrimitive(v.receivedLikes(target)));
    }

    Resp profileUpdate(Req r) {
        Store.User me = need(r);
        String vsid = r.param("userVstatusId");
        if (vsid != null && !vsid.isEmpty() && !vsid.equals(me.vstatusId)) {
            if (!vsid.matches("[A-Za-z0-9_.]{2,24}")) throw bad("invalid id");
            Store.User other = s.findUser(x -> vsid.equalsIgnoreCase(x.vstatusId));
            if (other != null && other != me) throw new Resp.ApiError(Codes.ID_TAKEN, "id already taken");
            me.vstatusId = vsid;
            me.vstatusIdEdits++;
        }
        String name = r.param("name");
        if (name != null && !name.trim().isEmpty()) me.name = name.trim();
        String sex = r.param("sex");
        if (sex != null && !sex.isEmpty()) me.sex = sex;
        String bd = r.param("birthday");
        if (bd != null && !bd.isEmpty()) me.birthday = bd;
        String bio = r.param("userBio");
        if (bio != null) me.bio = bio;
        String avatar = r.param("avatarUrl");
        if (avatar != null && !avatar.isEmpty()) me.avatarUrl = avatar;
        return Resp.ok(v.user(me, me, null));
    }

    Resp backgroundUpdate(Req r) {
        Store.User me = need(r);
        me.background = required(r, "url");
        return Resp.ok(v.user(me, me, null));
    }

    // ------------------------------------------------------------ follows

    Resp follow(Req r) {
        Store.User me = need(r);
        Store.User other = userParam(r, "userId", "user_id", "follow_user_id");
        if (other == null) throw bad("missing userId");
        if (other == me) throw bad("cannot follow yourself");
        int reqType = r.intParam("reqType", r.intParam("req_type", 0));
        s.follow(me, other, reqType == 0);
        JsonObject d = new JsonObject();
        d.addProperty("user_id", other.id);
        d.addProperty("follow_flag", Views.followFlag(me, other));
        d.addProperty("followerNum", other.followers.size());
        d.addProperty("followingNum", me.following.size());
        return Resp.ok(d);
    }

    Resp followList(Req r, boolean following) {
        Store.User viewer = me(r);
        Store.User target = userParam(r, "otherid", "user_id");
        if (target == null) target = need(r);
        long cursor = r.longParam("timestamp", 0);
        final Store.User t = target;
        List<Object[]> rows = new ArrayList<>(); // {user, time}
        if (following) {
            for (String id : t.following) rows.add(new Object[]{s.users.get(id), t.followTimes.getOrDefault(id, 0L)});
        } else {
            for (String id : t.followers) {
                Store.User f = s.users.get(id);
                rows.add(new Object[]{f, f.followTimes.getOrDefault(t.id, 0L)});
            }
        }
        rows.sort(Comparator.comparingLong((Object[] o) -> -(Long) o[1]));
        List<Object[]> page = pageByTime(rows, cursor, PAGE, o -> (Long) o[1]);
        JsonArray a = new JsonArray();
        for (Object[] o : page) {
            JsonObject u = v.user((Store.User) o[0], viewer, null);
            u.addProperty("follow_time", (Long) o[1]);
            a.add(u);
        }
        if (a.size() == 0) return list(a, false);
        JsonObject d = new JsonObject();
        d.add(following ? "followings" : "followers", a);
        return okWith(d, "has_next", new JsonPrimitive(page.size() == PAGE));
    }

    Resp recommendUsers(Req r) {
        Store.User viewer = me(r);
        List<Store.User> all = new ArrayList<>();
        for (Store.User u : s.users.values()) {
            if (u.isVisitor() || (viewer != null && (u == viewer || viewer.following.contains(u.id)))) continue;
            all.add(u);
        }
        all.sort(Comparator.comparingInt((Store.User u) -> -(u.followers.size() * 10 + v.publishedCount(u, null))).thenComparing(u -> u.id));
        JsonArray a = new JsonArray();
        for (Store.User u : all.subList(0, Math.min(PAGE, all.size()))) {
            JsonObject o = v.user(u, viewer, null);
            // followed by someone the viewer follows, or just popular
            int type = 2;
            if (viewer != null) for (String f : viewer.following) if (u.followers.contains(f)) type = 4;
            o.addProperty("recommendType", type);
            a.add(o);
        }
        return Resp.ok(a);
    }

    Resp reportFbToken(Req r) {
        Store.User me = need(r);
        String fbId = r.param("fbId", "");
        if (!fbId.isEmpty()) {
            Store.User other = s.findUser(x -> fbId.equals(x.facebookId));
            if (other == null) me.facebookId = fbId;
        }
        return Resp.ok();
    }

    Resp deviceReport(Req r) {
        JsonObject d = r.json().deepCopy();
        d.addProperty("device", r.deviceId());
        d.addProperty("time", s.now());
        s.reports.add(d);
        return Resp.ok();
    }

    Resp informConfig(Req r) {
        int type = r.intParam("data_type", 0);
        JsonArray out = new JsonArray();
        for (JsonElement e : s.seedArray("informConfig")) {
            JsonObject o = e.getAsJsonObject();
            if (!o.has("data_type") || o.get("data_type").getAsInt() == type) out.add(o);
        }
        return Resp.ok(out);
    }

    Resp feedback(Req r) throws Exception {
        Store.User me = me(r);
        JsonObject d = new JsonObject();
        d.addProperty("kind", "feedback");
        d.addProperty("user_id", me == null ? "" : me.id);
        for (Map.Entry<String, String> e : r.form().entrySet()) d.addProperty(e.getKey(), e.getValue());
        JsonArray files = new JsonArray();
        for (Multipart.Part p : r.multipart().files.values()) {
            files.add(s.storeFile(p.data, p.fileName, null, me == null ? "" : me.id).md5);
        }
        d.add("files", files);
        d.addProperty("time", s.now());
        s.reports.add(d);
        JsonObject out = new JsonObject();
        out.addProperty("feedback_id", s.reports.size());
        return Resp.ok(out);
    }
}
