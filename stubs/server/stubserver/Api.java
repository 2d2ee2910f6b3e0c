/*
 * Stand-in for the app's backend: one handler per UrlConst path ("api/<constant name lower-case>"). Each computes
 * its answer from the request and the Store; StubServer wraps it in the envelope (encrypting it for mode E).
 */
package stubserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import stubserver.Store.Account;
import stubserver.Store.Bill;
import stubserver.Store.Binding;
import stubserver.Store.Day;
import stubserver.Store.Meter;
import stubserver.Store.Msg;
import stubserver.Store.Period;
import stubserver.Store.Session;
import stubserver.Store.Tag;
import stubserver.Store.Upload;
import stubserver.Store.User;

import static stubserver.Store.map;

final class Api {

    /** E: data 加密后作为字符串; P: data 原样 (字符串或对象); I: app 不读 data, 给 "ok" */
    enum Mode { E, P, I }

    interface Handler {
        Object handle(Req r);
    }

    static final class Route {
        final boolean open;
        final Mode mode;
        final Handler handler;

        Route(boolean open, Mode mode, Handler handler) {
            this.open = open;
            this.mode = mode;
            this.handler = handler;
        }
    }

    static final class Part {
        final String filename, contentType;
        final byte[] bytes;

        Part(String filename, String contentType, byte[] bytes) {
            this.filename = filename;
            this.contentType = contentType;
            this.bytes = bytes;
        }
    }

    static final class Req {
        /** "http://host:port/", 拼接返回给 app 的地址 */
        String base, token;
        Session session;
        User user;
        final Map<String, String> params = new HashMap<>();
        final Map<String, List<Part>> files = new HashMap<>();

        String get(String key) {
            String value = params.get(key);
            return value == null ? "" : value.trim();
        }
    }

    /** 业务错误: code 和提示语原样返回给 app */
    static final class BizException extends RuntimeException {
        final int code;

        BizException(int code, String msg) {
            super(msg);
            this.code = code;
        }
    }

    private static final String PHONE = "^1\\d{10}$";

    final Map<String, Route> routes = new HashMap<>();
    private final Store store;

    Api(Store store) {
        this.store = store;
        // 登录前的接口, 不需要token
        routes.put("api/login_wechat", new Route(true, Mode.P, this::loginWechat));
        routes.put("api/get_login_phone_code", new Route(true, Mode.I, r -> sendSms(r.get("phone"))));
        routes.put("api/login_phone", new Route(true, Mode.P, this::loginPhone));
        // 用户
        route("api/get_phone_code", Mode.I, r -> sendSms(r.get("phone")));
        route("api/we_chat_bind_phone", Mode.E, this::weChatBindPhone);
        route("api/mobile_bind_we_chat", Mode.E, this::mobileBindWeChat);
        route("api/login_out", Mode.I, r -> store.sessions.remove(r.session.token));
        route("api/get_user_info", Mode.E, r -> userInfo(r.user));
        route("api/upload_head_image", Mode.P, this::uploadHeadImage);
        route("api/check_version", Mode.E, this::checkVersion);
        route("api/real_name_auth", Mode.E, this::realNameAuth);
        // 首页
        route("api/get_login_order_id", Mode.E, this::getLoginOrderId);
        route("api/get_biz_num", Mode.E, this::getBizNum);
        route("api/get_unread_num", Mode.E, r -> String.valueOf(messages(r.user).stream().filter(m -> !m.read).count()));
        route("api/find_new_message", Mode.E, this::findNewMessage);
        route("api/find_service_point", Mode.E, this::findServicePoint);
        // 户号绑定
        route("api/max_bind_num", Mode.E, r -> map("forceRealnameAuthc", Store.FORCE_REALNAME_AUTHC, "maxBindNum", Store.MAX_BIND_NUM));
        route("api/user_can_bind", Mode.I, this::canBind);
        route("api/usercode_can_bind", Mode.I, this::canBind);
        route("api/get_bind_account_list", Mode.E, this::getBindAccountList);
        route("api/resort", Mode.I, this::resort);
        route("api/set_code_is_default", Mode.I, this::setCodeIsDefault);
        route("api/user_code_bind_infos_unbind", Mode.I, r -> store.bindings.remove(binding(r)));
        route("api/get_bind_code_captcha", Mode.I, r -> sendSms(r.get("phoneNumber")));
        route("api/verify_address", Mode.E, r -> account(r.get("userCode")).address);
        route("api/user_code_bind_infos_bind", Mode.I, this::bind);
        // 户号标签
        route("api/get_account_tag", Mode.E, r -> tagList(store.tags(r.user)));
        route("api/update_tag", Mode.I, this::updateTag);
        route("api/get_user_account_tag_list", Mode.E, r -> tagList(customTags(r.user)));
        route("api/update_user_account_tag", Mode.I, this::updateUserAccountTag);
        route("api/delete_user_account_tag", Mode.I, this::deleteUserAccountTag);
        route("api/save_user_account_tag", Mode.I, this::saveUserAccountTag);
        // 消息
        route("api/get_message_page", Mode.E, this::getMessagePage);
        route("api/get_message_remind_config", Mode.E, r -> map("payRemind", r.user.payRemind,
                "paySuccessRemind", r.user.paySuccessRemind, "yearsBillNotice", r.user.yearsBillNotice,
                "otherNotice", r.user.otherNotice, "userId", r.user.id));
        route("api/update_message_remind_config", Mode.I, this::updateMessageRemindConfig);
        // 预约, 自报表数, 报修
        route("api/get_reservation_date_time", Mode.E, this::getReservationDateTime);
        route("api/save_reservation", Mode.I, this::saveReservation);
        route("api/query_meters", Mode.E, this::queryMeters);
        route("api/dial_image_upload", Mode.P, this::dialImageUpload);
        route("api/save_dial_data", Mode.I, this::saveDialData);
        route("api/find_dic_item", Mode.E, r -> map("contents", named(store.repairContents), "areas", named(store.repairAreas)));
        route("api/repair_save", Mode.I, this::repairSave);
        // 缴费和账单
        route("api/find_water_cost_list", Mode.E, this::findWaterCostList);
        route("api/common_payment_details", Mode.P,
                r -> r.base + "page/pay_bill?userCode=" + URLEncoder.encode(r.get("userCode"), StandardCharsets.UTF_8));
        route("api/find_payment_fee", Mode.E, this::findPaymentFee);
        route("api/get_bill_details", Mode.E, this::monthBill);
        route("api/get_monthly_bill", Mode.E, this::monthBill);
        route("api/payment_record", Mode.E, this::paymentRecord);
        route("api/get_months_and_years", Mode.E, this::getMonthsAndYears);
        route("api/get_annual_bill", Mode.E, this::getAnnualBill);
    }

    private void route(String path, Mode mode, Handler handler) {
        routes.put(path, new Route(false, mode, handler));
    }

    static BizException error(String msg) {
        return new BizException(1, msg);
    }

    private static int parseInt(String text, int fallback) {
        try {
            return Integer.parseInt(text);
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    private static String required(Req r, String key, String msg) {
        if (r.get(key).isEmpty()) {
            throw error(msg);
        }
        return r.get(key);
    }

    // ---------------------------------------------------------------- 登录和用户

    private Object sendSms(String mobile) {
        if (!mobile.matches(PHONE)) {
            throw error("请输入正确的手机号码");
        }
        String code = Crypto.smsCode();
        store.smsCodes.put(mobile, code);
        // No SMS is sent; the code is only kept in the Store's smsCodes and printed to the
        // server's standard output.
        System.out.println("[stub server] 短信验证码 " + mobile + ": " + code);
        return null;
    }

    /** 校验下发给该手机号的验证码, 用过即作废 */
    private void checkSms(String mobile, String code) {
        if (!mobile.matches(PHONE)) {
            throw error("请输入正确的手机号码");
        }
        if (code.isEmpty() || !code.equals(store.smsCodes.get(mobile))) {
            throw error("验证码错误");
        }
        store.smsCodes.remove(mobile);
    }

    /** 微信授权码换出的 openid (替身: 由授权码算出, 同一授权码即同一微信用户) */
    private static String openid(String code) {
        if (code.isEmpty()) {
            throw error("微信授权失败，请重试");
        }
        return "o" + Crypto.md5(code).substring(0, 27);
    }

    /** 登录结果 (LoginBean): secretKey 和 md5Salt 用解密它的页面的 key/iv 加密 */
    private static Map<String, Object> loginBean(Session session, String key, String iv) {
        Map<String, Object> info = userInfo(session.user);
        info.remove("newUser");
        return map("token", session.token, "secretKey", Crypto.encrypt(session.secretKey, key, iv),
                "md5Salt", Crypto.encrypt(session.md5Salt, key, iv), "userInfo", info);
    }

    private static Map<String, Object> userInfo(User user) {
        return map("headImage", user.headImage, "mobile", user.mobile == null ? "" : user.mobile,
                "nickname", user.nickname, "mobileBind", user.mobile == null ? 0 : 1,
                "realnameAuthc", user.realnameAuthc, "wechatBind", user.openid == null ? 0 : 1,
                "liveAuthc", user.liveAuthc, "newUser", user.newUser);
    }

    private Object loginWechat(Req r) {
        String openid = openid(r.get("code"));
        User user = store.userByOpenid(openid);
        if (user == null) {
            user = store.newUser(null, openid, "微信用户" + openid.substring(openid.length() - 4));
            user.newUser = 1;
        }
        return loginBean(store.login(user, Crypto.random(32)), "YOUR_AES_IV_HERE", "YOUR_AES_KEY");
    }

    private Object loginPhone(Req r) {
        String phone = r.get("phone");
        checkSms(phone, r.get("phoneCode"));
        User user = store.userByMobile(phone);
        if (user == null) {
            user = store.newUser(phone, null, "用户" + phone.substring(7));
            user.newUser = 1;
        }
        return loginBean(store.login(user, Crypto.random(32)), "AES_KEY_16_CHARS", "AES_IV");
    }

    /** type 1 绑定手机号 (BindMobileActivity), 2 更换手机号 (ReplaceMobileActivity); 两个页面解密用的 key/iv 不同 */
    private Object weChatBindPhone(Req r) {
        String phone = r.get("newPhone");
        checkSms(phone, r.get("phoneCode"));
        User owner = store.userByMobile(phone);
        if (owner != null && owner != r.user) {
            throw error("该手机号已绑定其他账号");
        }
        r.user.mobile = phone;
        store.newSecrets(r.session);
        return "1".equals(r.get("type")) ? loginBean(r.session, "AES_KEY_PLACEHOLDER", "AES_IV_PLACEHOLDER")
                : loginBean(r.session, "YOUR_AES_IV_HERE", "YOUR_AES_KEY");
    }

    private Object mobileBindWeChat(Req r) {
        String openid = openid(r.get("code"));
        User owner = store.userByOpenid(openid);
        if (owner != null && owner != r.user) {
            throw error("该微信已绑定其他账号");
        }
        r.user.openid = openid;
        store.newSecrets(r.session);
        return loginBean(r.session, "AES_KEY_PLACEHOLDER", "AES_IV_PLACEHOLDER");
    }

    private static Part file(Req r) {
        List<Part> parts = r.files.get("file");
        if (parts == null || parts.isEmpty()) {
            throw error("请上传图片");
        }
        return parts.get(0);
    }

    /** 存下上传的文件, 返回它的访问路径 (files/<dir>/<key>.<扩展名>) */
    private String save(Part part, String dir, String key) {
        int dot = part.filename.lastIndexOf('.');
        String path = "files/" + dir + "/" + key + (dot >= 0 ? part.filename.substring(dot).toLowerCase() : "");
        store.files.put(path, new Upload(part.contentType, part.bytes));
        return path;
    }

    private Object uploadHeadImage(Req r) {
        r.user.headImage = r.base + save(file(r), "head", store.newFileKey("h"));
        return r.user.headImage;
    }

    private Object checkVersion(Req r) {
        return map("versionCode", Store.APP_VERSION, "fullPath", r.base + Store.APK_PATH,
                "updateContent", Store.APP_UPDATE_CONTENT, "forceState", Store.APP_FORCE_STATE);
    }

    /** 实名认证: 手机号须是本人手机号, 身份证号须合规 (18位校验码或15位数字); 返回 "true"/"false" */
    private Object realNameAuth(Req r) {
        boolean ok = !r.get("realName").isEmpty() && idCardValid(r.get("certCode").toUpperCase())
                && (r.user.mobile == null || r.user.mobile.equals(r.get("phone")));
        if (ok) {
            r.user.realnameAuthc = 1;
        }
        return String.valueOf(ok);
    }

    private static boolean idCardValid(String id) {
        if (id.matches("\\d{15}")) {
            return true;
        }
        if (!id.matches("\\d{17}[\\dX]")) {
            return false;
        }
        int[] weights = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
        int sum = 0;
        for (int i = 0; i < 17; i++) {
            sum += (id.charAt(i) - '0') * weights[i];
        }
        return "10X98765432".charAt(sum % 11) == id.charAt(17);
    }

    // ---------------------------------------------------------------- 首页

    /** 默认户号, 没有默认时为第一个户号, 没有户号时为 "" */
    private Object getLoginOrderId(Req r) {
        List<Binding> list = store.bindings(r.user);
        return list.isEmpty() ? "" : list.get(0).code;
    }

    /** 待缴账单数, 绑定户号数, 网上可查的最早年份 */
    private Object getBizNum(Req r) {
        List<Binding> list = store.bindings(r.user);
        int firstYear = store.accounts.values().stream().flatMap(a -> a.bills.stream())
                .mapToInt(b -> b.month.getYear()).min().orElse(LocalDate.now().getYear());
        return map("qtyNum", list.stream().mapToInt(b -> unpaid(store.accounts.get(b.code)).size()).sum(),
                "userCodeNum", list.size(), "lastYear", String.valueOf(firstYear));
    }

    /** 用户的消息, 新的在前 */
    private List<Msg> messages(User user) {
        return store.messages.stream().filter(m -> m.userId.equals(user.id))
                .sorted(Comparator.comparingLong((Msg m) -> m.pushTime).reversed()).collect(Collectors.toList());
    }

    /** 最新的3条消息 */
    private Object findNewMessage(Req r) {
        return messages(r.user).stream().limit(3).map(m -> map("content", m.content)).collect(Collectors.toList());
    }

    /** 服务网点; 带 lat/lng 时按距离(米)由近到远, 带 keyword 时按名称或地址筛选 */
    private Object findServicePoint(Req r) {
        Double lat = parseDouble(r.get("lat")), lng = parseDouble(r.get("lng"));
        String keyword = r.get("keyword");
        List<Map<String, Object>> list = new ArrayList<>();
        for (Object[] point : store.servicePoints) {
            if (!keyword.isEmpty() && !((String) point[0]).contains(keyword) && !((String) point[1]).contains(keyword)) {
                continue;
            }
            Map<String, Object> item = map("name", point[0], "address", point[1], "lat", point[2], "lng", point[3]);
            if (lat != null && lng != null) {
                item.put("distance", distance(lat, lng, (Double) point[2], (Double) point[3]));
            }
            list.add(item);
        }
        if (lat != null && lng != null) {
            list.sort(Comparator.comparingInt(m -> (Integer) m.get("distance")));
        }
        return list;
    }

    private static Double parseDouble(String text) {
        try {
            return text.isEmpty() ? null : Double.valueOf(text);
        } catch (NumberFormatException e) {
            return null;
        }
    }

    private static int distance(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1), dLng = Math.toRadians(lng2 - lng1);
        double a = Math.pow(Math.sin(dLat / 2), 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLng / 2), 2);
        return (int) Math.round(6371000 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a)));
    }

    // ---------------------------------------------------------------- 户号绑定

    private Object canBind(Req r) {
        if (store.bindings(r.user).size() >= Store.MAX_BIND_NUM) {
            throw error("每个用户最多可绑定" + Store.MAX_BIND_NUM + "个户号");
        }
        return null;
    }

    private Object getBindAccountList(Req r) {
        List<Map<String, Object>> list = new ArrayList<>();
        for (Binding b : store.bindings(r.user)) {
            Account account = store.accounts.get(b.code);
            list.add(map("id", b.id, "code", b.code, "address", account.address, "tag", b.tag, "tagId", b.tagId,
                    "isDefault", b.isDefault, "mobile", account.ownerMobile, "sortNo", b.sortNo));
        }
        return list;
    }

    /** 用户的一个绑定 (参数 id) */
    private Binding binding(Req r) {
        Binding binding = store.binding(r.user, r.get("id"));
        if (binding == null) {
            throw error("未查询到该户号");
        }
        return binding;
    }

    /** 户号 (用户编号) */
    private Account account(String code) {
        Account account = store.accounts.get(code);
        if (account == null) {
            throw error("用户编号不存在");
        }
        return account;
    }

    /** userCodeBindInfoDTOJson: 户号列表 JSON, 按其中的 id 改 sortNo */
    private Object resort(Req r) {
        List<JsonElement> items = new ArrayList<>();
        try {
            JsonParser.parseString(r.get("userCodeBindInfoDTOJson")).getAsJsonArray().forEach(items::add);
        } catch (RuntimeException e) {
            throw error("排序数据有误");
        }
        for (JsonElement element : items) {
            JsonObject item = element.getAsJsonObject();
            Binding binding = store.binding(r.user, item.get("id").getAsString());
            if (binding != null) {
                binding.sortNo = item.get("sortNo").getAsInt();
            }
        }
        return null;
    }

    /** 每个用户只有一个默认户号 */
    private Object setCodeIsDefault(Req r) {
        Binding binding = binding(r);
        if ("1".equals(r.get("isDefault"))) {
            store.bindings(r.user).forEach(b -> b.isDefault = 0);
        }
        binding.isDefault = "1".equals(r.get("isDefault")) ? 1 : 0;
        return null;
    }

    /** 绑定户号: 地址须与户号一致, 验证码须发给户号预留的手机号 */
    private Object bind(Req r) {
        Account account = account(r.get("code"));
        if (store.boundAccount(r.user, account.code) != null) {
            throw error("该户号已绑定");
        }
        canBind(r);
        if (!account.address.equals(r.get("address"))) {
            throw error("地址与用户编号不符");
        }
        Tag tag = store.tag(r.user, r.get("tagId"));
        if (tag == null) {
            throw error("请选择户号标签");
        }
        if (!account.ownerMobile.equals(r.get("phone"))) {
            throw error("手机号码与户号预留手机号码不一致");
        }
        checkSms(r.get("phone"), r.get("phoneCode"));
        List<Binding> list = store.bindings(r.user);
        Binding binding = new Binding();
        binding.id = store.newBindingId();
        binding.userId = r.user.id;
        binding.code = account.code;
        binding.tag = tag.name;
        binding.tagId = tag.id;
        binding.sortNo = list.stream().mapToInt(b -> b.sortNo).max().orElse(0) + 1;
        if ("1".equals(r.get("isDefault"))) {
            list.forEach(b -> b.isDefault = 0);
            binding.isDefault = 1;
        }
        store.bindings.add(binding);
        return null;
    }

    // ---------------------------------------------------------------- 户号标签

    private static List<Map<String, Object>> tagList(List<Tag> tags) {
        return tags.stream().map(t -> map("id", t.id, "name", t.name)).collect(Collectors.toList());
    }

    private List<Tag> customTags(User user) {
        return store.tags.stream().filter(t -> user.id.equals(t.userId)).collect(Collectors.toList());
    }

    private Tag customTag(Req r) {
        return customTags(r.user).stream().filter(t -> t.id.equals(r.get("id"))).findFirst()
                .orElseThrow(() -> error("未查询到该标签"));
    }

    /** 参数 name: 不能为空, 不能和用户的其他标签重名 */
    private String tagName(Req r, Tag self) {
        String name = required(r, "name", "请填写标签名称");
        if (store.tags(r.user).stream().anyMatch(t -> t != self && t.name.equals(name))) {
            throw error("标签名称已存在");
        }
        return name;
    }

    private Object updateTag(Req r) {
        Binding binding = binding(r);
        Tag tag = store.tag(r.user, r.get("newTagId"));
        if (tag == null) {
            throw error("请选择户号标签");
        }
        binding.tagId = tag.id;
        binding.tag = tag.name;
        return null;
    }

    /** 改名后用这个标签的户号一起改 */
    private Object updateUserAccountTag(Req r) {
        Tag tag = customTag(r);
        tag.name = tagName(r, tag);
        store.bindings.stream().filter(b -> b.tagId.equals(tag.id)).forEach(b -> b.tag = tag.name);
        return null;
    }

    /** 删除后用这个标签的户号改用第一个系统标签 */
    private Object deleteUserAccountTag(Req r) {
        Tag tag = customTag(r);
        store.tags.remove(tag);
        Tag first = store.tags.get(0);
        store.bindings.stream().filter(b -> b.tagId.equals(tag.id)).forEach(b -> {
            b.tagId = first.id;
            b.tag = first.name;
        });
        return null;
    }

    private Object saveUserAccountTag(Req r) {
        Tag tag = new Tag();
        tag.name = tagName(r, null);
        tag.id = store.newTagId();
        tag.userId = r.user.id;
        store.tags.add(tag);
        return null;
    }

    // ---------------------------------------------------------------- 消息

    /** 分页取消息 (MsgCenterItem), 取到的消息记为已读 */
    private Object getMessagePage(Req r) {
        int pageNo = Math.max(1, parseInt(r.get("pageNo"), 1));
        int pageSize = Math.max(1, parseInt(r.get("pageSize"), 10));
        List<Msg> all = messages(r.user);
        List<Map<String, Object>> records = new ArrayList<>();
        for (Msg msg : all.subList(Math.min(all.size(), (pageNo - 1) * pageSize), Math.min(all.size(), pageNo * pageSize))) {
            msg.read = true;
            records.add(map("title", msg.title, "content", msg.content, "pushTime", msg.pushTime, "type", msg.type));
        }
        return map("records", records, "total", all.size(), "size", pageSize, "current", pageNo,
                "pages", (all.size() + pageSize - 1) / pageSize);
    }

    private Object updateMessageRemindConfig(Req r) {
        if (!r.user.id.equals(r.get("userId"))) {
            throw error("未查询到消息提醒设置");
        }
        r.user.payRemind = parseInt(r.get("payRemind"), r.user.payRemind);
        r.user.paySuccessRemind = parseInt(r.get("paySuccessRemind"), r.user.paySuccessRemind);
        r.user.yearsBillNotice = parseInt(r.get("yearsBillNotice"), r.user.yearsBillNotice);
        r.user.otherNotice = parseInt(r.get("otherNotice"), r.user.otherNotice);
        return null;
    }

    // ---------------------------------------------------------------- 预约, 自报表数, 报修

    /** 预约日期 (ReserveConfirmDate): reservation 0 为非预约日或预约已满的时段 */
    private Object getReservationDateTime(Req r) {
        List<Map<String, Object>> list = new ArrayList<>();
        for (Day day : store.days) {
            List<Map<String, Object>> periods = new ArrayList<>();
            for (Period p : day.periods) {
                periods.add(map("id", p.id, "startTime", p.startTime, "endTime", p.endTime,
                        "reservation", p.takenBy == null ? 1 : 0));
            }
            list.add(map("date", day.date, "reservation", day.reservation, "periods", periods));
        }
        return list;
    }

    /** 用户绑定的户号 (参数 userCode) */
    private Account boundAccount(Req r) {
        Account account = store.boundAccount(r.user, r.get("userCode"));
        if (account == null) {
            throw error("未查询到该户号");
        }
        return account;
    }

    /** 提交的记录: 所给参数加上提交的用户 */
    private static Map<String, String> record(Req r, String... keys) {
        Map<String, String> record = new LinkedHashMap<>();
        record.put("userId", r.user.id);
        for (String key : keys) {
            record.put(key, r.get(key));
        }
        return record;
    }

    /** 预约上门: 一个时段约一户 */
    private Object saveReservation(Req r) {
        boundAccount(r);
        Day day = store.days.stream().filter(d -> d.date.equals(r.get("apptDate")) && d.reservation == 1).findFirst()
                .orElseThrow(() -> error("该日期不可预约"));
        Period period = day.periods.stream().filter(p -> p.id.equals(r.get("periodId"))).findFirst()
                .orElseThrow(() -> error("请选择预约时段"));
        if (period.takenBy != null) {
            throw error("该时段预约已满，请选择其他时段");
        }
        required(r, "contacter", "请输入联系人");
        required(r, "contacterPhone", "请输入联系电话");
        period.takenBy = r.user.id;
        return null;
    }

    private Object queryMeters(Req r) {
        Account account = boundAccount(r);
        r.user.lastMeterUserCode = account.code;
        return account.meters.stream().map(m -> map("meterCode", m.code, "meterName", m.name,
                "lastCheckDate", m.checkDate, "lastValue", String.valueOf(m.value))).collect(Collectors.toList());
    }

    /**
     * 表盘照片: 存下图片, 返回 imgKey 和识别出的表数 (meterCode)。从照片上识别数字超出替身的能力,
     * 这里给的是服务器上该水表的当前表数: 用户最近查询水表的户号 (没有则其第一个户号) 的第一块表。
     */
    private Object dialImageUpload(Req r) {
        String imgKey = store.newFileKey("dial");
        save(file(r), "dial", imgKey);
        Account account = r.user.lastMeterUserCode == null ? null : store.boundAccount(r.user, r.user.lastMeterUserCode);
        List<Binding> list = store.bindings(r.user);
        if (account == null && !list.isEmpty()) {
            account = store.accounts.get(list.get(0).code);
        }
        return map("imgKey", imgKey, "meterCode", account == null ? "" : String.valueOf(account.meters.get(0).value));
    }

    /** 自报表数: meterCodes/meterNumbers/meterImgKeys 逗号分隔一一对应; 表数记为水表当前表数 */
    private Object saveDialData(Req r) {
        Account account = boundAccount(r);
        required(r, "contacter", "请输入联系人");
        required(r, "contacterPhone", "请输入联系电话");
        String[] codes = r.get("meterCodes").split(",");
        String[] numbers = r.get("meterNumbers").split(",");
        if (codes.length != numbers.length) {
            throw error("表数信息不完整");
        }
        Meter[] meters = new Meter[codes.length];
        int[] values = new int[codes.length];
        for (int i = 0; i < codes.length; i++) {
            String code = codes[i];
            meters[i] = account.meters.stream().filter(m -> m.code.equals(code)).findFirst()
                    .orElseThrow(() -> error("水表编号有误"));
            values[i] = parseInt(numbers[i].trim(), -1);
            if (values[i] < 0) {
                throw error("请填写正确的表数");
            }
            if (values[i] < meters[i].value) {
                throw error("本次表数不能小于上次表数");
            }
        }
        for (int i = 0; i < meters.length; i++) {
            meters[i].value = values[i];
            meters[i].checkDate = LocalDate.now(Store.ZONE).toString();
        }
        return null;
    }

    private static List<Map<String, Object>> named(List<String> names) {
        return names.stream().map(name -> map("name", name)).collect(Collectors.toList());
    }

    /** 报修: 文字字段加 0..n 个文件 (先视频后图片), 文件存下, 记录里是它们的地址 */
    private Object repairSave(Req r) {
        if (!store.repairContents.contains(r.get("content"))) {
            throw error("请选择反映内容");
        }
        if (!store.repairAreas.contains(r.get("area"))) {
            throw error("请选择所在地区");
        }
        required(r, "street", "请输入街道");
        required(r, "address", "请输入详细地址");
        required(r, "desc", "请输入问题描述");
        if (!r.get("mobile").matches(PHONE)) {
            throw error("请输入正确的手机号码");
        }
        Map<String, String> record = record(r, "content", "area", "street", "address", "meterCode", "mobile", "desc");
        List<String> urls = new ArrayList<>();
        for (Part part : r.files.getOrDefault("file", new ArrayList<>())) {
            urls.add(r.base + save(part, "repair", store.newFileKey("r")));
        }
        record.put("files", String.join(",", urls));
        store.repairs.add(record);
        return null;
    }

    // ---------------------------------------------------------------- 缴费和账单

    private static List<Bill> unpaid(Account account) {
        return account.bills.stream().filter(b -> !b.paid).collect(Collectors.toList());
    }

    /** 新的在前 */
    private static List<Bill> newestFirst(List<Bill> bills) {
        List<Bill> list = new ArrayList<>(bills);
        list.sort(Comparator.comparing((Bill b) -> b.month).reversed());
        return list;
    }

    /** 绑定的户号及其待缴账单数 (WaterFreeItem) */
    private Object findWaterCostList(Req r) {
        List<Map<String, Object>> list = new ArrayList<>();
        for (Binding b : store.bindings(r.user)) {
            Account account = store.accounts.get(b.code);
            list.add(map("userCode", account.code, "address", account.address, "qty", unpaid(account).size(),
                    "tag", b.tag, "isDefault", b.isDefault));
        }
        return list;
    }

    /** 待缴账单 (WaterBillItem) */
    private Object findPaymentFee(Req r) {
        Account account = boundAccount(r);
        return newestFirst(unpaid(account)).stream().map(b -> map("billDate", b.month.toString(),
                "startDate", b.month.atDay(1).format(Store.DOT_DATE), "endDate", b.month.atEndOfMonth().format(Store.DOT_DATE),
                "amount", Store.amount(account, b))).collect(Collectors.toList());
    }

    /** 月账单; 没有这个月的账单时为 {} */
    private Object monthBill(Req r) {
        Account account = boundAccount(r);
        Bill bill = store.bill(account, r.get("billDate"));
        return bill == null ? map() : Store.billDetails(account, bill);
    }

    /** 缴费记录 (PayMentItem) */
    private Object paymentRecord(Req r) {
        Account account = boundAccount(r);
        return newestFirst(account.bills).stream().filter(b -> b.paid).map(b -> map("billDate", b.month.toString(),
                "settleAccountsType", b.settleAccountsType, "amount", Store.amount(account, b), "institution", b.institution,
                "type", "水费", "date", b.payDate.format(Store.DOT_DATE))).collect(Collectors.toList());
    }

    /** 可查询的月份和年份 (YearMonth): 首张账单那年的1月至最近的账单月 (其间可能有没出账的月份), 新的在前 */
    private Object getMonthsAndYears(Req r) {
        List<Bill> bills = newestFirst(boundAccount(r).bills);
        List<java.time.YearMonth> months = new ArrayList<>();
        for (java.time.YearMonth m = bills.get(0).month; m.getYear() >= bills.get(bills.size() - 1).month.getYear(); m = m.minusMonths(1)) {
            months.add(m);
        }
        return map("months", months.stream().map(String::valueOf).collect(Collectors.toList()),
                "years", months.stream().map(m -> String.valueOf(m.getYear())).distinct().collect(Collectors.toList()));
    }

    /** 年账单; 没有这一年的账单时为 {} */
    private Object getAnnualBill(Req r) {
        Map<String, Object> bill = Store.yearBill(boundAccount(r), parseInt(r.get("year"), 0));
        return bill == null ? map() : bill;
    }
}
