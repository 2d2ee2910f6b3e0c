/*
 * Stand-in for the app's backend: its in-memory data (users, water accounts with meters and monthly bills,
 * bindings, tags, messages, reservation days, dictionary, service points, uploads), seeded at start, and the bill
 * arithmetic (annual price steps, fees) that the bill answers and pages are computed from.
 */
package stubserver;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.YearMonth;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

final class Store {

    static final ZoneId ZONE = ZoneId.of("Asia/Shanghai");
    static final DateTimeFormatter DOT_DATE = DateTimeFormatter.ofPattern("yyyy.MM.dd");

    /** 每个用户最多可绑定的户号数 */
    static final int MAX_BIND_NUM = 3;
    /** 绑定户号前是否须先实名认证 (0 否) */
    static final int FORCE_REALNAME_AUTHC = 0;
    /** 最新的安卓版本 */
    static final String APP_VERSION = "1.2.7";
    /** 最新版本安装包的访问路径 */
    static final String APK_PATH = "files/app/bjzls_" + APP_VERSION + ".apk";
    /** 最新版本的更新说明 */
    static final String APP_UPDATE_CONTENT = "1.优化账单查询\n2.修复已知问题";
    /** 2: 可以不更新 (点弹框外关闭) */
    static final int APP_FORCE_STATE = 2;

    // 居民阶梯水价: 年用水量 0-180m³ 第一阶梯, 181-260m³ 第二阶梯, 260m³以上 第三阶梯 (元/m³, 不含下面两项费用)
    static final int STEP_ONE = 180;
    static final int STEP_TWO = 260;
    static final BigDecimal[] STEP_PRICES = {new BigDecimal("2.07"), new BigDecimal("4.07"), new BigDecimal("6.07")};
    /** 非居民(type 2)不分阶梯的水价 */
    static final BigDecimal FLAT_PRICE = new BigDecimal("6.00");
    /** 污水处理费 (taxFee) */
    static final BigDecimal TAX_PRICE = new BigDecimal("1.36");
    /** 水资源费 (waterborneFee) */
    static final BigDecimal WATERBORNE_PRICE = new BigDecimal("1.57");

    static final class User {
        String id, mobile, openid, nickname, headImage = "";
        int realnameAuthc, liveAuthc, newUser;
        int payRemind = 1, paySuccessRemind = 1, yearsBillNotice = 1, otherNotice = 1;
        /** 最近一次查询水表的户号 (表盘照片上传时取其水表) */
        String lastMeterUserCode;
    }

    /** 一次登录: token 及这次登录下发的会话密钥和签名盐 */
    static final class Session {
        String token, secretKey, md5Salt;
        User user;
    }

    static final class Meter {
        String code, name, checkDate;
        /** 当前表数 (最近一次抄表或自报) */
        int value;
        /** 每月基础用量, 出账用 */
        int monthlyUsage;
    }

    static final class Bill {
        YearMonth month;
        int[] start, end;
        boolean paid;
        String settleAccountsType, institution;
        LocalDate payDate;
    }

    static final class Account {
        String code, address, ownerMobile;
        /** 1 居民阶梯水价, 2 不分阶梯 */
        int type;
        final List<Meter> meters = new ArrayList<>();
        final List<Bill> bills = new ArrayList<>();
    }

    static final class Binding {
        String id, userId, code, tag, tagId;
        int isDefault, sortNo;
    }

    static final class Tag {
        String id, name, userId;
    }

    static final class Msg {
        String userId, title, content;
        long pushTime;
        int type;
        boolean read;
    }

    static final class Period {
        String id, startTime, endTime, takenBy;
    }

    static final class Day {
        String date;
        int reservation;
        final List<Period> periods = new ArrayList<>();
    }

    static final class Upload {
        final String contentType;
        final byte[] bytes;

        Upload(String contentType, byte[] bytes) {
            this.contentType = contentType;
            this.bytes = bytes;
        }
    }

    final List<User> users = new ArrayList<>();
    final Map<String, Session> sessions = new HashMap<>();
    final Map<String, Account> accounts = new LinkedHashMap<>();
    final List<Binding> bindings = new ArrayList<>();
    final List<Tag> tags = new ArrayList<>();
    final List<Msg> messages = new ArrayList<>();
    final List<Day> days = new ArrayList<>();
    final List<String> repairContents = Arrays.asList("水表不走", "水表漏水", "表井积水", "水表玻璃破损", "水压低", "其他");
    final List<String> repairAreas = Arrays.asList("东城区", "西城区", "朝阳区", "海淀区", "丰台区", "石景山区");
    /** 服务网点: 名称, 地址, 纬度, 经度 (BD09LL) */
    final List<Object[]> servicePoints = new ArrayList<>();
    /** 提交的自报表数, 预约和报修, 按提交顺序 */
    final List<Map<String, String>> repairs = new ArrayList<>();
    /** 上传的文件, 键为访问路径 (files/...) */
    final Map<String, Upload> files = new HashMap<>();
    /** 每个手机号最近一次下发的短信验证码 */
    final Map<String, String> smsCodes = new HashMap<>();
    private int nextUserId = 1, nextTagId = 101, nextBindingId = 11, nextFileId = 1;

    Store() {
        seed();
    }

    String newBindingId() {
        return String.valueOf(nextBindingId++);
    }

    String newTagId() {
        return String.valueOf(nextTagId++);
    }

    /** 上传文件的键: 前缀加序号加随机串 */
    String newFileKey(String prefix) {
        return prefix + (nextFileId++) + Crypto.random(8);
    }

    // ---------------------------------------------------------------- users

    User newUser(String mobile, String openid, String nickname) {
        User user = new User();
        user.id = String.valueOf(nextUserId++);
        user.mobile = mobile;
        user.openid = openid;
        user.nickname = nickname;
        users.add(user);
        return user;
    }

    /** 登录: 新的 token, 会话密钥和签名盐 */
    Session login(User user, String token) {
        Session session = new Session();
        session.token = token;
        session.user = user;
        newSecrets(session);
        sessions.put(token, session);
        return session;
    }

    User userByMobile(String mobile) {
        return users.stream().filter(u -> mobile.equals(u.mobile)).findFirst().orElse(null);
    }

    User userByOpenid(String openid) {
        return users.stream().filter(u -> openid.equals(u.openid)).findFirst().orElse(null);
    }

    /** 每次登录 (及绑定手机号/微信) 下发新的会话密钥和签名盐 */
    void newSecrets(Session session) {
        session.secretKey = Crypto.random(16);
        session.md5Salt = Crypto.random(16);
    }

    // ---------------------------------------------------------------- bindings and tags

    /** 用户绑定的户号, 默认户号在前, 其余按 sortNo */
    List<Binding> bindings(User user) {
        return bindings.stream().filter(b -> b.userId.equals(user.id))
                .sorted(Comparator.comparingInt((Binding b) -> b.isDefault == 1 ? 0 : 1).thenComparingInt(b -> b.sortNo))
                .collect(Collectors.toList());
    }

    Binding binding(User user, String id) {
        return bindings.stream().filter(b -> b.userId.equals(user.id) && b.id.equals(id)).findFirst().orElse(null);
    }

    /** 用户已绑定的户号, 未绑定返回null */
    Account boundAccount(User user, String code) {
        boolean bound = bindings.stream().anyMatch(b -> b.userId.equals(user.id) && b.code.equals(code));
        return bound ? accounts.get(code) : null;
    }

    /** 用户可选的户号标签: 系统标签加自定义标签 */
    List<Tag> tags(User user) {
        return tags.stream().filter(t -> t.userId == null || t.userId.equals(user.id)).collect(Collectors.toList());
    }

    Tag tag(User user, String id) {
        return tags(user).stream().filter(t -> t.id.equals(id)).findFirst().orElse(null);
    }

    // ---------------------------------------------------------------- bills

    static int usage(Bill bill) {
        int total = 0;
        for (int i = 0; i < bill.start.length; i++) {
            total += bill.end[i] - bill.start[i];
        }
        return total;
    }

    /** 本年度截至该账单(含)的累计用水量 */
    static int grandTotal(Account account, Bill bill) {
        return account.bills.stream().filter(b -> b.month.getYear() == bill.month.getYear() && !b.month.isAfter(bill.month))
                .mapToInt(Store::usage).sum();
    }

    Bill bill(Account account, String billDate) {
        return account.bills.stream().filter(b -> b.month.toString().equals(billDate)).findFirst().orElse(null);
    }

    private static int overlap(int from, int to, int low, int high) {
        return Math.max(0, Math.min(to, high) - Math.max(from, low));
    }

    /** 按顺序的 key, value, key, value ... 组成的 JSON 对象 */
    static Map<String, Object> map(Object... keyValues) {
        Map<String, Object> map = new LinkedHashMap<>();
        for (int i = 0; i < keyValues.length; i += 2) {
            map.put((String) keyValues[i], keyValues[i + 1]);
        }
        return map;
    }

    private static Map<String, Object> fee(BigDecimal price, int total) {
        return map("price", price, "total", total,
                "amount", price.multiply(BigDecimal.valueOf(total)).setScale(2, RoundingMode.HALF_UP));
    }

    /**
     * 用水量 from..to (本年累计) 的水费: firstStep/secondStep/thirdStep (没有用量的阶梯不给, 用量为0时只给第一阶梯),
     * taxFee, waterborneFee, stepLeft, amount; key 为名称加 suffix (年账单为 "Map"); leftAsText: stepLeft 的两个值给字符串
     */
    private static Map<String, Object> charges(Account account, int from, int to, String suffix, boolean leftAsText) {
        Map<String, Object> map = new LinkedHashMap<>();
        if (account.type == 2) {
            map.put("firstStep" + suffix, fee(FLAT_PRICE, to - from));
        } else {
            int[][] steps = {{0, STEP_ONE}, {STEP_ONE, STEP_TWO}, {STEP_TWO, Integer.MAX_VALUE}};
            String[] names = {"firstStep", "secondStep", "thirdStep"};
            for (int i = 0; i < 3; i++) {
                int total = overlap(from, to, steps[i][0], steps[i][1]);
                if (total > 0 || (i == 0 && to == from)) {
                    map.put(names[i] + suffix, fee(STEP_PRICES[i], total));
                }
            }
            int fist = Math.max(0, STEP_ONE - to);
            int second = Math.max(0, STEP_TWO - Math.max(to, STEP_ONE));
            map.put("stepLeft" + suffix, leftAsText ? map("fist", String.valueOf(fist), "second", String.valueOf(second))
                    : map("fist", fist, "second", second));
        }
        map.put("taxFee" + suffix, fee(TAX_PRICE, to - from));
        map.put("waterborneFee" + suffix, fee(WATERBORNE_PRICE, to - from));
        BigDecimal amount = BigDecimal.ZERO;
        for (Object fee : map.values()) {
            if (((Map<?, ?>) fee).containsKey("amount")) {
                amount = amount.add((BigDecimal) ((Map<?, ?>) fee).get("amount"));
            }
        }
        map.put("amount", amount);
        return map;
    }

    static BigDecimal amount(Account account, Bill bill) {
        int grand = grandTotal(account, bill);
        return (BigDecimal) charges(account, grand - usage(bill), grand, "", false).get("amount");
    }

    private static String join(int[] values) {
        return Arrays.stream(values).mapToObj(String::valueOf).collect(Collectors.joining("/"));
    }

    static String meterCodes(Account account) {
        return account.meters.stream().map(m -> m.code).collect(Collectors.joining("/"));
    }

    /** 月账单 (WaterBillDeatils) */
    static Map<String, Object> billDetails(Account account, Bill bill) {
        int grand = grandTotal(account, bill);
        Map<String, Object> map = map("billDate", bill.month.toString(), "startDate", bill.month.atDay(1).format(DOT_DATE),
                "endDate", bill.month.atEndOfMonth().format(DOT_DATE), "startValue", join(bill.start), "endValue", join(bill.end),
                "waterMeter", meterCodes(account), "total", usage(bill), "grandTotal", grand);
        map.putAll(charges(account, grand - usage(bill), grand, "", false));
        map.put("type", account.type);
        map.put("owe", bill.paid ? 0 : 1);
        return map;
    }

    /** 年账单 (YearBill), 该年没有账单时返回null */
    static Map<String, Object> yearBill(Account account, int year) {
        List<Bill> bills = account.bills.stream().filter(b -> b.month.getYear() == year).collect(Collectors.toList());
        if (bills.isEmpty()) {
            return null;
        }
        int grand = bills.stream().mapToInt(Store::usage).sum();
        Map<String, Object> charges = charges(account, 0, grand, "Map", true);
        Map<String, Object> map = map("amountTotal", charges.remove("amount"), "waterStart", join(bills.get(0).start),
                "waterEnd", join(bills.get(bills.size() - 1).end), "waterMeter", meterCodes(account), "grandTotal", grand);
        map.putAll(charges);
        map.put("type", account.type);
        return map;
    }

    // ---------------------------------------------------------------- seed

    private void seed() {
        User demo = newUser(StubServer.DEMO_MOBILE, null, "水务用户");
        Session session = login(demo, StubServer.DEMO_TOKEN);
        session.secretKey = StubServer.DEMO_SECRET_KEY;
        session.md5Salt = StubServer.DEMO_MD5_SALT;
        User other = newUser("13900139000", null, "李女士");
        other.realnameAuthc = 1;

        account("100000001", "北京市东城区安定门外大街128号院3号楼2单元501", StubServer.DEMO_MOBILE, 1, 2,
                meter("SB21030101", "厨房水表", 1203, 9));
        account("100000002", "北京市西城区阜成门内大街36号楼1门302", StubServer.DEMO_MOBILE, 1, 1,
                meter("SB21030201", "厨房水表", 860, 12), meter("SB21030202", "卫生间水表", 455, 11));
        account("100000003", "北京市朝阳区安苑路20号院5号楼1单元1102", StubServer.DEMO_MOBILE, 1, 1,
                meter("SB21030301", "厨房水表", 2310, 10));
        account("100000004", "北京市海淀区中关村南大街9号底商101", StubServer.DEMO_MOBILE, 2, 0,
                meter("SB21030401", "水表", 5120, 30));
        // 这家底商2024年7月开户, 之前没有账单
        accounts.get("100000004").bills.subList(0, 6).clear();
        account("100000005", "北京市丰台区方庄芳城园一区8号楼603", "13900139000", 1, 1,
                meter("SB21030501", "厨房水表", 1570, 8));
        account("100000006", "北京市石景山区鲁谷路74号院2号楼404", "13700137000", 1, 3,
                meter("SB21030601", "厨房水表", 990, 7));

        String[] systemTags = {"家", "父母家", "公司", "出租房"};
        for (int i = 0; i < systemTags.length; i++) {
            Tag tag = new Tag();
            tag.id = String.valueOf(i + 1);
            tag.name = systemTags[i];
            tags.add(tag);
        }
        Tag custom = new Tag();
        custom.id = newTagId();
        custom.name = "爷爷家";
        custom.userId = demo.id;
        tags.add(custom);

        bind(demo, "100000001", "1", 1);
        bind(demo, "100000002", "2", 0);
        bind(other, "100000005", "1", 1);
        for (Binding binding : bindings) {
            messages(binding.userId, accounts.get(binding.code));
        }
        // 2025-07-01 之前推送的消息已读
        long readBefore = LocalDate.of(2025, 7, 1).atStartOfDay(ZONE).toInstant().toEpochMilli();
        for (Msg msg : messages) {
            msg.read = msg.pushTime < readBefore;
        }

        // 预约日期: 明天起7天, 周末不预约, 工作日4个时段, 每个时段可约1户; 第一个工作日的第一个时段已被约
        LocalDate date = LocalDate.now(ZONE).plusDays(1);
        String[][] times = {{"09:00", "10:00"}, {"10:00", "11:00"}, {"14:00", "15:00"}, {"15:00", "16:00"}};
        for (int i = 0; i < 7; i++, date = date.plusDays(1)) {
            Day day = new Day();
            day.date = date.toString();
            boolean weekend = date.getDayOfWeek() == DayOfWeek.SATURDAY || date.getDayOfWeek() == DayOfWeek.SUNDAY;
            day.reservation = weekend ? 0 : 1;
            for (int j = 0; !weekend && j < times.length; j++) {
                Period period = new Period();
                period.id = day.date.replace("-", "") + "0" + (j + 1);
                period.startTime = times[j][0];
                period.endTime = times[j][1];
                day.periods.add(period);
            }
            days.add(day);
        }
        days.stream().filter(d -> d.reservation == 1).findFirst().ifPresent(d -> d.periods.get(0).takenBy = other.id);

        files.put(APK_PATH, new Upload("application/vnd.android.package-archive", apk()));

        servicePoints.add(new Object[]{"东城区安定门营业厅", "北京市东城区安定门外大街甲88号", 39.9563, 116.4139});
        servicePoints.add(new Object[]{"西城区阜成门营业厅", "北京市西城区阜成门外大街2号", 39.9285, 116.3563});
        servicePoints.add(new Object[]{"朝阳区亚运村营业厅", "北京市朝阳区安立路66号", 40.0024, 116.4142});
        servicePoints.add(new Object[]{"海淀区中关村营业厅", "北京市海淀区中关村大街27号", 39.9838, 116.3224});
        servicePoints.add(new Object[]{"丰台区方庄营业厅", "北京市丰台区方庄路9号", 39.8710, 116.4386});
    }

    /** 安装包: 构建打出的本应用的包, 其路径由构建以系统属性 stubserver.apk 给出 (pom.xml) */
    private static byte[] apk() {
        try {
            return Files.readAllBytes(Path.of(System.getProperty("stubserver.apk")));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private static Meter meter(String code, String name, int value, int monthlyUsage) {
        Meter meter = new Meter();
        meter.code = code;
        meter.name = name;
        meter.value = value;
        meter.monthlyUsage = monthlyUsage;
        return meter;
    }

    /** 户号及其 2024-01 至 2025-06 的月账单, 最后 unpaid 个月未缴 */
    private void account(String code, String address, String ownerMobile, int type, int unpaid, Meter... meters) {
        Account account = new Account();
        account.code = code;
        account.address = address;
        account.ownerMobile = ownerMobile;
        account.type = type;
        account.meters.addAll(Arrays.asList(meters));
        YearMonth first = YearMonth.of(2024, 1);
        int months = 18;
        for (int i = 0; i < months; i++) {
            Bill bill = new Bill();
            bill.month = first.plusMonths(i);
            bill.start = new int[meters.length];
            bill.end = new int[meters.length];
            for (int j = 0; j < meters.length; j++) {
                int summer = bill.month.getMonthValue() >= 6 && bill.month.getMonthValue() <= 8 ? 3 : 0;
                int usage = meters[j].monthlyUsage + (i * 3 + j * 2 + code.charAt(8)) % 5 + summer;
                bill.start[j] = meters[j].value;
                bill.end[j] = meters[j].value + usage;
                meters[j].value = bill.end[j];
            }
            bill.paid = i < months - unpaid;
            if (bill.paid) {
                bill.payDate = bill.month.plusMonths(1).atDay(15);
                bill.settleAccountsType = i % 3 == 0 ? "代扣" : "线上缴费";
                bill.institution = i % 3 == 0 ? "中国工商银行" : (i % 2 == 0 ? "支付宝" : "微信支付");
            }
            account.bills.add(bill);
        }
        for (Meter meter : meters) {
            meter.checkDate = first.plusMonths(months - 1).atEndOfMonth().toString();
        }
        accounts.put(code, account);
    }

    private void bind(User user, String code, String tagId, int isDefault) {
        Binding binding = new Binding();
        binding.id = newBindingId();
        binding.userId = user.id;
        binding.code = code;
        binding.tagId = tagId;
        binding.tag = tag(user, tagId).name;
        binding.isDefault = isDefault;
        binding.sortNo = bindings(user).size() + 1;
        bindings.add(binding);
    }

    /** 近6个月账单的消息: 账单通知, 缴费成功或缴费提醒 */
    private void messages(String userId, Account account) {
        for (Bill bill : account.bills.subList(account.bills.size() - 6, account.bills.size())) {
            String month = bill.month.getYear() + "年" + String.format("%02d", bill.month.getMonthValue()) + "月";
            BigDecimal amount = amount(account, bill);
            message(userId, 3, "账单通知", "您的户号" + account.code + month + "账单已出，本期用水" + usage(bill)
                    + "m³，金额" + amount + "元。", bill.month.plusMonths(1).atDay(3).atTime(9, 0).atZone(ZONE).toInstant().toEpochMilli());
            if (bill.paid) {
                message(userId, 2, "缴费成功", "您的户号" + account.code + month + "水费" + amount + "元已缴纳成功。",
                        bill.payDate.atTime(10, 30).atZone(ZONE).toInstant().toEpochMilli());
            } else {
                message(userId, 1, "缴费提醒", "您的户号" + account.code + month + "水费" + amount + "元尚未缴纳，请及时缴费。",
                        bill.month.plusMonths(1).atDay(20).atTime(9, 0).atZone(ZONE).toInstant().toEpochMilli());
            }
        }
    }

    private void message(String userId, int type, String title, String content, long pushTime) {
        Msg msg = new Msg();
        msg.userId = userId;
        msg.type = type;
        msg.title = title;
        msg.content = content;
        msg.pushTime = pushTime;
        messages.add(msg);
    }
}
