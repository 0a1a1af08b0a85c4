/*
 * Part of the server stand-in (see StubServer.java): the endpoints the app calls, working on
 * the data seeded from seed.json. code 200 is success, 201 "not logged in", 216 a finished
 * registration; any other code comes with the reason in msg. Tests set up their case through
 * /stub/reset (back to the seed), /stub/set (one seed entry replaced by a JSON value) and
 * /stub/fail (the next request to a path fails with HTTP 500, as a broken server would).
 */
import java.io.IOException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

@SuppressWarnings("unchecked")
public class Api {

    /** Where the pictures and files it hands out are served. */
    static final String HOST = "http://www.lending.example";
    static final int FAIL = 0;

    static Map<String, Object> db;
    static Map<String, Map<String, Object>> sessions = new HashMap<>();
    static Map<String, String> smsCodes = new HashMap<>();
    static Set<String> failNext = new HashSet<>();
    static final SecureRandom random = new SecureRandom();
    static long lastId;

    static synchronized void reset() throws IOException {
        db = (Map<String, Object>) resolveDates(Json.parse(new String(Files.readAllBytes(StubServer.seedFile), StandardCharsets.UTF_8)));
        sessions.clear();
        smsCodes.clear();
        failNext.clear();
        lastId = 1000;
        for (Map.Entry<String, Object> doc : map(db.get("documents")).entrySet()) {
            Files.write(StubServer.uploads.resolve(doc.getKey()), doc.getValue().toString().getBytes(StandardCharsets.UTF_8));
        }
    }

    /** Strings such as "now-3d" or "now+2h" in the seed become dates relative to the start. */
    private static Object resolveDates(Object v) {
        if (v instanceof Map) {
            for (Map.Entry<String, Object> e : ((Map<String, Object>) v).entrySet()) {
                e.setValue(resolveDates(e.getValue()));
            }
        } else if (v instanceof List) {
            List<Object> list = (List<Object>) v;
            for (int i = 0; i < list.size(); i++) {
                list.set(i, resolveDates(list.get(i)));
            }
        } else if (v instanceof String && ((String) v).matches("now[+-]\\d+[dh]")) {
            String s = (String) v;
            Calendar c = Calendar.getInstance();
            int n = Integer.parseInt(s.substring(3, s.length() - 1));
            c.add(s.endsWith("d") ? Calendar.DAY_OF_MONTH : Calendar.HOUR_OF_DAY, n);
            return time(c.getTime());
        }
        return v;
    }

    /** Whether this request is the one a test asked to fail (it fails once). */
    static synchronized boolean failing(String path) {
        return failNext.remove(path);
    }

    static synchronized Object call(String path, Map<String, String> f, List<Object[]> files) throws Exception {
        if (path.equals("/stub/ping")) {
            return ok("stub-server " + StubServer.seedFile);
        }
        if (path.equals("/stub/reset")) {
            reset();
            return ok("reset");
        }
        if (path.equals("/stub/set")) {
            db.put(f.get("key"), resolveDates(Json.parse(f.get("json"))));
            return ok("set");
        }
        if (path.equals("/stub/fail")) {
            failNext.add(f.get("path"));
            return ok("fail");
        }
        if (!path.startsWith("/mobile/")) {
            return null;
        }
        switch (path.substring(8)) {
            case "login.action": return login(f);
            case "mobileLogin.action": return mobileLogin(f);
            case "getMobileCode.action": return getMobileCode(f);
            case "checkRegister.action": return checkRegister(f);
            case "register.action": return register(f);
            case "forgetPwd.action": return forgetPwd(f);
            case "logout.action":
                sessions.remove(f.get("jsessionId"));
                return ok("退出成功");
            case "getServiceIP.action": return content(text("agreement"));
            case "aboutUs.action": return content(text("about"));
            case "getArtli.action": return content(text("artli"));
            case "getYimm.action": return content(text("yimm"));
            case "getLegal.action": return with(content(text("legalContent")), "image", img(text("legalImage")));
            case "professTeam.action": return professTeam();
            case "cooPartners.action": return cooPartners(f);
            case "cooPartnersDetail.action": return cooPartnersDetail(f);
            case "articleList.action": return articleList(f);
            case "articleDetails.action": return articleDetails(f);
            case "getServiceQQList.action": return with(ok(""), "qqList", db.get("qq"));
            case "borrowList.action": return borrowList(f);
            case "borrowDetails.action": return borrowDetails(f);
            case "getArtBizList.action": return artBizList(f);
            case "ReceiveImgServlet": return receiveFiles(files);
            default:
                break;
        }
        Map<String, Object> user = user(f);
        if (user == null) {
            return answer(201, "登录已失效，请重新登录");
        }
        switch (path.substring(8)) {
            case "getUserInfo.action": return getUserInfo(user);
            case "securitySetting.action": return securitySetting(user);
            case "modityEmail.action": return modityEmail(user, f);
            case "modifyPwd.action": return modifyPwd(user, f);
            case "modifyPayPwd.action": return modifyPayPwd(user, f);
            case "savePayPwd.action": return savePayPwd(user, f);
            case "getAcountDetails.action": return accountDetails(user);
            case "getUserBank.action": return userBank(user);
            case "withdraw.action": return withdraw(user, f);
            case "withdrawList.action": return page(f, "withdrawList", list(user, "withdraws"));
            case "depositList.action": return page(f, "depositList", list(user, "deposits"));
            case "accountList.action": return page(f, "accountList", list(user, "accounts"));
            case "investList.action": return investList(user, f);
            case "messageList.action": return page(f, "messageList", list(user, "messages"));
            case "messageDetail.action": return messageDetail(user, f);
            case "deleteMessage.action": return deleteMessage(user, f);
            case "investDetails.action": return investDetails(user, f);
            case "repaymentPlan.action": return repaymentPlan(f);
            case "saveInvest.action": return saveInvest(user, f);
            case "listBorrowApply.action": return page(f, "applyList", list(user, "applies"));
            case "getBorrowApply.action": return borrowApply(user, f);
            default: return null;
        }
    }

    // ---- account ----

    private static Object login(Map<String, String> f) {
        Map<String, Object> user = findUser(f.get("userName"));
        if (user == null || !user.get("password").equals(f.get("password"))) {
            return answer(FAIL, "用户名或密码错误");
        }
        return with(with(ok("登录成功"), "jsessionId", newSession(user)), "User", userSummary(user));
    }

    private static Object mobileLogin(Map<String, String> f) {
        Map<String, Object> user = findUser(f.get("mobile"));
        if (user == null) {
            return answer(FAIL, "该手机号未注册");
        }
        if (!useSmsCode(f.get("mobile"), f.get("mobileCode"))) {
            return answer(FAIL, "验证码错误");
        }
        return with(with(ok("登录成功"), "jsessionId", newSession(user)), "user", userSummary(user));
    }

    private static Map<String, Object> userSummary(Map<String, Object> user) {
        Map<String, Object> u = new LinkedHashMap<>();
        u.put("userName", user.get("userName"));
        u.put("mobile", user.get("mobile"));
        u.put("headPic", img(user.get("headPic")));
        return u;
    }

    private static Object getMobileCode(Map<String, String> f) throws IOException {
        String mobile = f.get("mobile");
        if (mobile == null || !mobile.matches("1\\d{10}")) {
            return answer(FAIL, "请输入正确的手机号码");
        }
        String code = String.format("%06d", random.nextInt(1000000));
        smsCodes.put(mobile, code);
        StubServer.sendSms(mobile, code);
        String session = f.get("jsessionId");
        if (session == null || !sessions.containsKey(session)) {
            session = newSession(null);
        }
        return with(ok("0".equals(f.get("type")) ? "语音验证码已发送，请注意接听" : "验证码已发送"), "jsessionId", session);
    }

    private static boolean useSmsCode(String mobile, String code) {
        if (code == null || !code.equals(smsCodes.get(mobile))) {
            return false;
        }
        smsCodes.remove(mobile);
        return true;
    }

    private static Object checkRegister(Map<String, String> f) {
        boolean free = findUser(f.get("value")) == null;
        Map<String, Object> a = answer(200, free ? "可以注册" : "该手机号已被注册");
        a.put("status", free ? 1 : 0);
        return a;
    }

    private static Object register(Map<String, String> f) {
        String mobile = f.get("mobile");
        if (mobile == null || !mobile.matches("1\\d{10}")) {
            return answer(FAIL, "请输入正确的手机号码");
        }
        if (findUser(mobile) != null) {
            return answer(FAIL, "该手机号已被注册");
        }
        if (!useSmsCode(mobile, f.get("mobileCode"))) {
            return answer(FAIL, "验证码错误");
        }
        for (String k : new String[] {"password", "realName", "idcardNum", "bankName", "bankNum", "passwordPay"}) {
            if (blank(f.get(k))) {
                return answer(FAIL, "请将信息填写完整");
            }
        }
        Map<String, Object> user = new LinkedHashMap<>();
        user.put("userName", mobile);
        user.put("mobile", mobile);
        user.put("password", f.get("password"));
        user.put("payPwd", f.get("passwordPay"));
        user.put("realName", f.get("realName"));
        user.put("idcardType", f.get("idcardType"));
        user.put("idcardNum", f.get("idcardNum"));
        user.put("unionCode", f.get("unionCode"));
        user.put("email", "");
        user.put("statusRealname", 2);
        user.put("headPic", "");
        user.put("balance", 0.0);
        Map<String, Object> bank = new LinkedHashMap<>();
        for (String k : new String[] {"bankName", "bankNum", "branchName", "province", "city"}) {
            bank.put(k, f.get(k));
        }
        user.put("bank", bank);
        list(db, "users").add(user);
        return answer(216, "注册成功");
    }

    private static Object forgetPwd(Map<String, String> f) {
        Map<String, Object> user = findUser(f.get("mobile"));
        if (user == null) {
            return answer(FAIL, "该手机号未注册");
        }
        if (!useSmsCode(f.get("mobile"), f.get("mobileCode"))) {
            return answer(FAIL, "验证码错误");
        }
        if (blank(f.get("password"))) {
            return answer(FAIL, "请输入新密码");
        }
        user.put("password", f.get("password"));
        return ok("密码重置成功，请重新登录");
    }

    private static Object savePayPwd(Map<String, Object> user, Map<String, String> f) {
        if (!user.get("mobile").equals(f.get("mobile")) || !useSmsCode(f.get("mobile"), f.get("mobileCode"))) {
            return answer(FAIL, "验证码错误");
        }
        if (blank(f.get("payPwd"))) {
            return answer(FAIL, "请输入新支付密码");
        }
        user.put("payPwd", f.get("payPwd"));
        return ok("支付密码设置成功");
    }

    private static Object getUserInfo(Map<String, Object> user) {
        Map<String, Object> u = new LinkedHashMap<>();
        for (String k : new String[] {"userName", "realName", "idcardNum", "mobile", "email"}) {
            u.put(k, user.get(k));
        }
        return with(ok(""), "user", u);
    }

    private static Object securitySetting(Map<String, Object> user) {
        Map<String, Object> u = new LinkedHashMap<>();
        for (String k : new String[] {"userName", "realName", "statusRealname", "idcardNum", "mobile", "email"}) {
            u.put(k, user.get(k));
        }
        u.put("statusPhone", 1);
        u.put("statusEmail", blank((String) user.get("email")) ? 0 : 1);
        u.put("statusPassword", blank((String) user.get("payPwd")) ? 0 : 1);
        return with(ok(""), "userDetail", u);
    }

    private static Object modityEmail(Map<String, Object> user, Map<String, String> f) {
        String email = f.get("email");
        if (email == null || !email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) {
            return answer(FAIL, "邮箱格式不正确");
        }
        user.put("email", email);
        return ok("邮箱修改成功");
    }

    private static Object modifyPwd(Map<String, Object> user, Map<String, String> f) {
        if (!user.get("password").equals(f.get("oldPwd"))) {
            return answer(FAIL, "原登录密码错误");
        }
        if (blank(f.get("newPwd"))) {
            return answer(FAIL, "请输入新密码");
        }
        user.put("password", f.get("newPwd"));
        return ok("登录密码修改成功");
    }

    static synchronized String newCaptcha(String session) {
        StringBuilder code = new StringBuilder();
        for (int i = 0; i < 4; i++) {
            code.append("ABCDEFGHJKLMNPQRSTUVWXYZ23456789".charAt(random.nextInt(32)));
        }
        Map<String, Object> s = sessions.get(session);
        if (s != null) {
            s.put("captcha", code.toString());
        }
        StubServer.log("captcha for " + session + ": " + code);
        return code.toString();
    }

    private static Object modifyPayPwd(Map<String, Object> user, Map<String, String> f) {
        Map<String, Object> s = sessions.get(f.get("jsessionId"));
        Object captcha = s.remove("captcha");
        if (captcha == null || !captcha.toString().equalsIgnoreCase(f.get("randomcode"))) {
            return answer(FAIL, "图形验证码错误");
        }
        if (!user.get("payPwd").equals(f.get("oldPwd"))) {
            return answer(FAIL, "原支付密码错误");
        }
        if (blank(f.get("newPwd"))) {
            return answer(FAIL, "请输入新支付密码");
        }
        user.put("payPwd", f.get("newPwd"));
        return ok("支付密码修改成功");
    }

    // ---- money ----

    private static Object accountDetails(Map<String, Object> user) {
        double total = num(user.get("balance"));
        for (Map<String, Object> w : list(user, "withdraws")) {
            if (Arrays.asList("0", "4", "5").contains(String.valueOf(w.get("nstatus")))) {
                total += num(w.get("amount"));
            }
        }
        for (Map<String, Object> i : list(user, "invests")) {
            if ("0".equals(i.get("isPaid"))) {
                total += num(i.get("amount")) + num(i.get("interest"));
            }
        }
        Map<String, Object> account = new LinkedHashMap<>();
        account.put("balance", money(num(user.get("balance"))));
        account.put("total", money(total));
        return with(ok(""), "account", account);
    }

    private static Object userBank(Map<String, Object> user) {
        Map<String, Object> bank = map(user.get("bank"));
        if (bank.isEmpty()) {
            return answer(FAIL, "未绑定银行卡");
        }
        Map<String, Object> b = new LinkedHashMap<>(bank);
        b.put("userName", user.get("realName"));
        return with(ok(""), "userBank", b);
    }

    private static Object withdraw(Map<String, Object> user, Map<String, String> f) {
        if (!user.get("payPwd").equals(f.get("payPwd"))) {
            return answer(FAIL, "支付密码错误");
        }
        double amount = amount(f.get("amount"));
        double fee = num(db.get("withdrawFee"));
        if (amount <= fee) {
            return answer(FAIL, "提现金额须大于手续费" + money(fee) + "元");
        }
        if (amount > num(user.get("balance"))) {
            return answer(FAIL, "提现金额超过可用余额");
        }
        user.put("balance", num(user.get("balance")) - amount);
        Map<String, Object> bank = map(user.get("bank"));
        Map<String, Object> w = new LinkedHashMap<>();
        w.put("bankName", bank.get("bankName"));
        w.put("bankNum", bank.get("bankNum"));
        w.put("amount", money(amount));
        w.put("payFee", money(fee));
        w.put("createTime", time(new Date()));
        w.put("nstatus", "0");
        list(user, "withdraws").add(0, w);
        record(user, "提现", "-" + money(amount), "提现至" + bank.get("bankName") + "，待审核");
        return ok("提现申请已提交，请等待审核");
    }

    private static void record(Map<String, Object> user, String name, String amount, String info) {
        Map<String, Object> r = new LinkedHashMap<>();
        r.put("logName", name);
        r.put("amount", amount);
        r.put("createTime", time(new Date()));
        r.put("info", info + "，余额" + money(num(user.get("balance"))) + "元");
        list(user, "accounts").add(0, r);
    }

    private static Object investList(Map<String, Object> user, Map<String, String> f) {
        String isPaid = f.get("isPaid");
        List<Map<String, Object>> rows = new ArrayList<>();
        for (Map<String, Object> i : list(user, "invests")) {
            if (isPaid == null || isPaid.equals("2") || isPaid.equals(i.get("isPaid"))) {
                rows.add(i);
            }
        }
        return page(f, "investList", rows);
    }

    private static Object messageDetail(Map<String, Object> user, Map<String, String> f) {
        Map<String, Object> m = find(list(user, "messages"), "messageId", f.get("messageId"));
        if (m == null) {
            return answer(FAIL, "消息不存在");
        }
        m.put("isRead", "1");
        return with(ok(""), "message", m);
    }

    private static Object deleteMessage(Map<String, Object> user, Map<String, String> f) {
        Map<String, Object> m = find(list(user, "messages"), "messageId", f.get("messageId"));
        if (m == null) {
            return answer(FAIL, "消息不存在");
        }
        list(user, "messages").remove(m);
        return ok("删除成功");
    }

    // ---- products and investing ----

    private static Map<String, Object> productRow(Map<String, Object> p) {
        Map<String, Object> r = new LinkedHashMap<>();
        for (String k : new String[] {"borrowId", "caption", "docNum", "companyName", "duration", "termName", "payName",
                "openDate", "expirationDate", "guarantyValue", "gcompanyName", "purpose", "nstatus"}) {
            r.put(k, String.valueOf(p.get(k)));
        }
        double amount = num(p.get("amount"));
        double invested = num(p.get("amountInvest"));
        List<Object> images = names(p, "images");
        r.put("imagePath", img(images.isEmpty() ? p.get("caption") : images.get(0)));
        r.put("amount", money(amount));
        r.put("amountInvest", money(invested));
        r.put("amountPercent", String.valueOf((int) Math.floor(invested * 100 / amount)));
        r.put("apr", String.valueOf(p.get("apr")));
        r.put("investMin", money(num(p.get("investMin"))).replace(".00", ""));
        r.put("investMax", money(num(p.get("investMax"))).replace(".00", ""));
        r.put("investCount", String.valueOf(p.get("investCount")));
        return r;
    }

    private static Object borrowList(Map<String, String> f) {
        List<Map<String, Object>> rows = new ArrayList<>();
        for (Map<String, Object> p : list(db, "products")) {
            rows.add(productRow(p));
        }
        return page(f, "borrowList", rows);
    }

    private static Object borrowDetails(Map<String, String> f) {
        Map<String, Object> p = find(list(db, "products"), "borrowId", f.get("borrowId"));
        Map<String, Object> d = p == null ? new LinkedHashMap<>() : productRow(p);
        if (p != null) {
            d.put("imageList", pictures(names(p, "images")));
            d.put("certList", pictures(names(p, "certs")));
        }
        return with(ok(""), "borrowDetails", d);
    }

    private static List<Object> pictures(List<Object> names) {
        List<Object> out = new ArrayList<>();
        for (Object name : names) {
            Map<String, Object> pic = new LinkedHashMap<>();
            pic.put("caption", name);
            pic.put("thumb", img(name + "-thumb"));
            pic.put("url", img(name));
            out.add(pic);
        }
        return out;
    }

    private static Object investDetails(Map<String, Object> user, Map<String, String> f) {
        Map<String, Object> p = find(list(db, "products"), "borrowId", f.get("borrowId"));
        if (p == null) {
            return answer(FAIL, "项目不存在");
        }
        Map<String, Object> row = productRow(p);
        Map<String, Object> borrow = new LinkedHashMap<>();
        for (String k : new String[] {"caption", "amount", "duration", "termName", "apr", "payName", "investMax", "investMin"}) {
            borrow.put(k, row.get(k));
        }
        Map<String, Object> account = new LinkedHashMap<>();
        account.put("userName", user.get("userName"));
        account.put("balance", money(num(user.get("balance"))));
        return with(with(ok(""), "borrow", borrow), "account", account);
    }

    /** Installments of an investment: {termTime, amount (principal), interest}. */
    static List<Map<String, Object>> plan(Map<String, Object> p, double principal) {
        int n = (int) num(p.get("duration"));
        double apr = num(p.get("apr")) / 100;
        boolean days = String.valueOf(p.get("termName")).contains("天");
        String method = String.valueOf(p.get("payName"));
        List<Map<String, Object>> rows = new ArrayList<>();
        Calendar c = Calendar.getInstance();
        if (days || method.contains("到期还本付息")) {
            c.add(days ? Calendar.DAY_OF_MONTH : Calendar.MONTH, n);
            rows.add(installment(c, principal, principal * apr * (days ? n / 365.0 : n / 12.0)));
            return rows;
        }
        double r = apr / 12;
        double left = principal;
        double payment = principal * r * Math.pow(1 + r, n) / (Math.pow(1 + r, n) - 1);
        for (int i = 1; i <= n; i++) {
            c.add(Calendar.MONTH, 1);
            double interest = round(left * r);
            double part = method.contains("等额本息") ? (i == n ? left : round(payment - interest)) : (i == n ? left : 0);
            left = round(left - part);
            rows.add(installment(c, part, interest));
        }
        return rows;
    }

    private static Map<String, Object> installment(Calendar c, double amount, double interest) {
        Map<String, Object> row = new LinkedHashMap<>();
        row.put("termTime", new SimpleDateFormat("yyyy-MM-dd").format(c.getTime()));
        row.put("amount", round(amount));
        row.put("interest", round(interest));
        return row;
    }

    private static Object repaymentPlan(Map<String, String> f) {
        Map<String, Object> p = find(list(db, "products"), "borrowId", f.get("borrowId"));
        double amount = amount(f.get("amount"));
        if (p == null || amount <= 0) {
            return answer(FAIL, "请输入正确的投资金额");
        }
        return with(ok(""), "repaymentPlanList", plan(p, amount));
    }

    private static Object saveInvest(Map<String, Object> user, Map<String, String> f) {
        Map<String, Object> p = find(list(db, "products"), "borrowId", f.get("borrowId"));
        if (p == null) {
            return answer(FAIL, "项目不存在");
        }
        String now = time(new Date());
        if (!"2".equals(p.get("nstatus")) || now.compareTo((String) p.get("openDate")) < 0
                || now.compareTo((String) p.get("expirationDate")) > 0) {
            return answer(FAIL, "该项目当前不可投资");
        }
        if (!user.get("payPwd").equals(f.get("payPwd"))) {
            return answer(FAIL, "支付密码错误");
        }
        double amount = amount(f.get("amount"));
        double min = num(p.get("investMin"));
        double max = num(p.get("investMax"));
        double left = num(p.get("amount")) - num(p.get("amountInvest"));
        if (amount <= 0) {
            return answer(FAIL, "请输入正确的投资金额");
        }
        if (min > 0 && amount < min && amount < left) {
            return answer(FAIL, "投资金额不能低于" + money(min) + "元");
        }
        if (max > 0 && amount > max) {
            return answer(FAIL, "投资金额不能高于" + money(max) + "元");
        }
        if (amount > left) {
            return answer(FAIL, "投资金额超过项目剩余可投金额" + money(left) + "元");
        }
        if (amount > num(user.get("balance"))) {
            return answer(FAIL, "账户余额不足");
        }
        user.put("balance", num(user.get("balance")) - amount);
        p.put("amountInvest", num(p.get("amountInvest")) + amount);
        p.put("investCount", (long) num(p.get("investCount")) + 1);
        if (num(p.get("amountInvest")) >= num(p.get("amount"))) {
            p.put("nstatus", "3");
        }
        List<Map<String, Object>> rows = plan(p, amount);
        for (int i = 0; i < rows.size(); i++) {
            Map<String, Object> r = new LinkedHashMap<>();
            r.put("caption", p.get("caption"));
            r.put("amount", money(num(rows.get(i).get("amount"))));
            r.put("interest", money(num(rows.get(i).get("interest"))));
            r.put("investTime", now);
            r.put("temp", String.valueOf(i + 1));
            r.put("tempTotal", String.valueOf(rows.size()));
            r.put("termTime", rows.get(i).get("termTime"));
            r.put("isPaid", "0");
            list(user, "invests").add(i, r);
        }
        record(user, "投资", "-" + money(amount), "投资" + p.get("caption"));
        return ok("投资成功");
    }

    private static Object artBizList(Map<String, String> f) {
        List<Map<String, Object>> rows = new ArrayList<>();
        for (Map<String, Object> a : list(db, "artBiz")) {
            if (String.valueOf(a.get("type")).equals(f.get("type"))) {
                Map<String, Object> r = new LinkedHashMap<>();
                r.put("id", a.get("id"));
                r.put("name", a.get("name"));
                r.put("image", img(a.get("name")));
                r.put("thumbs", img(a.get("name") + "-thumb"));
                rows.add(r);
            }
        }
        return page(f, "artBizList", rows);
    }

    // ---- borrowing applications ----

    private static Object receiveFiles(List<Object[]> files) throws IOException {
        if (files.isEmpty()) {
            return answer(FAIL, "未收到文件");
        }
        List<String> stored = new ArrayList<>();
        for (Object[] file : files) {
            String name = (++lastId) + "-" + ((String) file[1]).replaceAll("[^\\w.\\-]", "_");
            Path target = StubServer.uploads.resolve(name);
            Files.write(target, (byte[]) file[2]);
            stored.add(name);
        }
        return with(ok("上传成功"), "filePath", String.join(",", stored));
    }

    private static Object borrowApply(Map<String, Object> user, Map<String, String> f) {
        for (String k : new String[] {"name", "idcardnum", "telephone", "address", "uploadpic", "uploadcertificate"}) {
            if (blank(f.get(k))) {
                return answer(FAIL, "请将信息填写完整");
            }
        }
        if (!Arrays.asList("2", "3").contains(f.get("zone"))) {
            return answer(FAIL, "请选择发布区域");
        }
        Map<String, Object> a = new LinkedHashMap<>();
        a.put("name", f.get("name"));
        a.put("zone", f.get("zone"));
        a.put("idcardnum", f.get("idcardnum"));
        a.put("telephone", f.get("telephone"));
        a.put("address", f.get("address"));
        a.put("createTime", time(new Date()));
        a.put("isaudit", "0");
        a.put("comment", "");
        a.put("auditTime", "");
        a.put("pictureList", uploaded(f.get("uploadpic")));
        a.put("certificateList", uploaded(f.get("uploadcertificate")));
        list(user, "applies").add(0, a);
        return ok("提交成功");
    }

    private static List<Object> uploaded(String filePath) {
        List<Object> out = new ArrayList<>();
        for (String stored : filePath.split(",")) {
            String original = stored.substring(stored.indexOf('-') + 1);
            int dot = original.lastIndexOf('.');
            Map<String, Object> item = new LinkedHashMap<>();
            item.put("name", dot < 0 ? original : original.substring(0, dot));
            item.put("type", dot < 0 ? "" : original.substring(dot));
            item.put("path", HOST + "/files/" + stored);
            out.add(item);
        }
        return out;
    }

    // ---- information pages ----

    private static Object professTeam() {
        List<Object> rows = new ArrayList<>();
        for (Map<String, Object> t : list(db, "team")) {
            Map<String, Object> r = new LinkedHashMap<>(t);
            r.put("imagePath", img(t.get("title")));
            rows.add(r);
        }
        return with(ok(""), "teamList", rows);
    }

    private static Object cooPartners(Map<String, String> f) {
        List<Map<String, Object>> rows = new ArrayList<>();
        for (Map<String, Object> p : list(db, "partners")) {
            Map<String, Object> r = new LinkedHashMap<>(p);
            r.put("imagePath", img(p.get("title")));
            rows.add(r);
        }
        return page(f, "partnersList", rows);
    }

    private static Object cooPartnersDetail(Map<String, String> f) {
        Map<String, Object> p = find(list(db, "partners"), "articleID", f.get("articleID"));
        if (p == null) {
            return answer(FAIL, "合作伙伴不存在");
        }
        Map<String, Object> r = new LinkedHashMap<>(p);
        r.put("imagePath", img(p.get("title")));
        return with(ok(""), "article", r);
    }

    private static Object articleList(Map<String, String> f) {
        List<Map<String, Object>> rows = new ArrayList<>();
        for (Map<String, Object> a : list(db, "articles")) {
            if (f.get("type") == null || String.valueOf(a.get("type")).equals(f.get("type"))) {
                Map<String, Object> r = new LinkedHashMap<>();
                for (String k : new String[] {"articleId", "title", "summary", "createTime"}) {
                    r.put(k, a.get(k));
                }
                r.put("imagePath", img(a.get("title")));
                rows.add(r);
            }
        }
        return page(f, "articleList", rows);
    }

    private static Object articleDetails(Map<String, String> f) {
        Map<String, Object> a = find(list(db, "articles"), "articleId", f.get("articleId"));
        if (a == null) {
            return answer(FAIL, "文章不存在");
        }
        Map<String, Object> r = new LinkedHashMap<>(a);
        r.put("imagePath", img(a.get("title")));
        return with(ok(""), "article", r);
    }

    // ---- helpers ----

    private static Map<String, Object> user(Map<String, String> f) {
        Map<String, Object> s = sessions.get(f.get("jsessionId"));
        return s == null ? null : (Map<String, Object>) s.get("user");
    }

    private static String newSession(Map<String, Object> user) {
        String id = UUID.randomUUID().toString().replace("-", "");
        Map<String, Object> s = new HashMap<>();
        s.put("user", user);
        sessions.put(id, s);
        return id;
    }

    private static Map<String, Object> findUser(String nameOrMobile) {
        for (Map<String, Object> u : list(db, "users")) {
            if (u.get("userName").equals(nameOrMobile) || u.get("mobile").equals(nameOrMobile)) {
                return u;
            }
        }
        return null;
    }

    private static Map<String, Object> find(List<Map<String, Object>> rows, String key, String value) {
        for (Map<String, Object> r : rows) {
            if (String.valueOf(r.get(key)).equals(value)) {
                return r;
            }
        }
        return null;
    }

    /** One page of rows, with the number of pages. */
    private static Object page(Map<String, String> f, String name, List<Map<String, Object>> rows) {
        int page = Math.max(1, (int) amount(f.get("page")));
        int size = amount(f.get("pageSize")) >= 1 ? (int) amount(f.get("pageSize")) : 10;
        int from = Math.min(rows.size(), (page - 1) * size);
        Map<String, Object> a = with(ok(""), name, new ArrayList<>(rows.subList(from, Math.min(rows.size(), from + size))));
        a.put("pageCount", (rows.size() + size - 1) / size);
        return a;
    }

    static List<Map<String, Object>> list(Map<String, Object> owner, String key) {
        Object v = owner.get(key);
        if (v == null) {
            v = new ArrayList<>();
            owner.put(key, v);
        }
        return (List<Map<String, Object>>) v;
    }

    private static List<Object> names(Map<String, Object> owner, String key) {
        Object v = owner.get(key);
        return v == null ? new ArrayList<>() : (List<Object>) v;
    }

    private static Map<String, Object> map(Object v) {
        return v == null ? new LinkedHashMap<>() : (Map<String, Object>) v;
    }

    private static String text(String key) {
        return String.valueOf(db.get(key));
    }

    private static Map<String, Object> content(String content) {
        return with(ok(""), "content", content);
    }

    private static String img(Object name) {
        try {
            return name == null || name.toString().isEmpty() ? "" : HOST + "/img/" + URLEncoder.encode(name.toString(), "UTF-8") + ".png";
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    static Map<String, Object> answer(int code, String msg) {
        Map<String, Object> a = new LinkedHashMap<>();
        a.put("code", code);
        a.put("msg", msg);
        return a;
    }

    static Map<String, Object> ok(String msg) {
        return answer(200, msg);
    }

    private static Map<String, Object> with(Map<String, Object> a, String key, Object value) {
        a.put(key, value);
        return a;
    }

    private static boolean blank(String s) {
        return s == null || s.trim().isEmpty();
    }

    private static double num(Object v) {
        return v instanceof Number ? ((Number) v).doubleValue() : amount(String.valueOf(v));
    }

    /** A number typed by the user; -1 when it is not one. */
    private static double amount(String s) {
        try {
            return Double.parseDouble(s.trim());
        } catch (RuntimeException e) {
            return -1;
        }
    }

    private static double round(double v) {
        return Math.round(v * 100) / 100.0;
    }

    private static String money(double v) {
        return String.format("%.2f", v);
    }

    private static String time(Date d) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(d);
    }
}
