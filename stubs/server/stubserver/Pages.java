/*
 * Stand-in for the app's backend: the H5 pages WebActivity opens (UrlConst.WEB_*) and the payment page that
 * COMMON_PAYMENT_DETAILS points to, as plain HTML computed from the account and its bills. Paying is handed off
 * to the outside payment apps (upwrp://, alipays://, weixin://); nothing is marked paid here.
 */
package stubserver;

import java.math.BigDecimal;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import stubserver.Store.Account;
import stubserver.Store.Bill;

/**
 * Builds each page from the Store on every request. page picks the page by path and reads userCode
 * from the query. The two usage pages work from the account's last bill, so they need an account
 * with at least one bill: the analysis uses that bill's year and the year before, and the radar
 * compares that bill with up to twelve bills before it. payBill lists either the unpaid bills or
 * the one month asked for, adds up the unpaid amounts, and puts the total into the payment-app
 * links.
 */
final class Pages {

    private final Store store;

    Pages(Store store) {
        this.store = store;
    }

    /** path 对应的页面, 没有这个页面时返回null */
    String page(String path, Map<String, String> query) {
        String userCode = query.getOrDefault("userCode", "").trim();
        switch (path) {
            case "page/about_us":
                return html("关于我们", "<p>本应用是自来水集团的客户服务平台，为用户提供户号绑定、水费查询与缴纳、"
                        + "自助抄表、预约服务、故障报修和消息提醒等服务。</p><p>客户服务中心电话：96116</p>");
            case "page/agreement":
                return html("用户协议与隐私政策", "<p>一、用户在使用本应用前，应阅读并同意本协议。</p>"
                        + "<p>二、为提供户号绑定、账单查询和缴费服务，我们会收集您的手机号码、户号及用水信息，仅用于向您提供服务。</p>"
                        + "<p>三、实名认证信息仅用于核验身份，我们不会向第三方提供您的个人信息，法律法规另有规定的除外。</p>"
                        + "<p>四、如有疑问，请拨打客户服务中心电话96116。</p>");
            case "page/water_analysis":
                return waterAnalysis(store.accounts.get(userCode));
            case "page/water_radar":
                return waterRadar(store.accounts.get(userCode));
            case "page/pay_bill":
                return payBill(userCode, query.getOrDefault("billDate", "").trim());
            default:
                return null;
        }
    }

    private static String html(String title, String body) {
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\">"
                + "<meta name=\"viewport\" content=\"width=device-width, initial-scale=1\"><title>" + title + "</title></head>"
                + "<body><h3>" + title + "</h3>" + body + "</body></html>";
    }

    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    private static String head(Account account) {
        return "<p>用户编号：" + account.code + "</p><p>地址：" + escape(account.address) + "</p>";
    }

    /** 用水分析: 最近一年 (最新账单所在年) 与上一年逐月用水量, 最高、最低和月均 */
    private String waterAnalysis(Account account) {
        if (account == null) {
            return html("用水分析", "<p>用户编号不存在</p>");
        }
        int year = account.bills.get(account.bills.size() - 1).month.getYear();
        List<Bill> thisYear = bills(account, year), lastYear = bills(account, year - 1);
        StringBuilder body = new StringBuilder(head(account));
        body.append("<table border=\"1\"><tr><th>月份</th><th>").append(year).append("年(m³)</th><th>")
                .append(year - 1).append("年(m³)</th></tr>");
        for (int month = 1; month <= 12; month++) {
            body.append("<tr><td>").append(month).append("月</td><td>").append(usage(thisYear, month))
                    .append("</td><td>").append(usage(lastYear, month)).append("</td></tr>");
        }
        body.append("</table>");
        Bill max = thisYear.stream().max((a, b) -> Store.usage(a) - Store.usage(b)).orElseThrow();
        Bill min = thisYear.stream().min((a, b) -> Store.usage(a) - Store.usage(b)).orElseThrow();
        body.append("<p>").append(year).append("年月用水量最高：").append(max.month.getMonthValue()).append("月 ")
                .append(Store.usage(max)).append("m³</p>");
        body.append("<p>").append(year).append("年月用水量最低：").append(min.month.getMonthValue()).append("月 ")
                .append(Store.usage(min)).append("m³</p>");
        body.append("<p>").append(year).append("年月均用水量：").append(average(thisYear)).append("m³</p>");
        if (!lastYear.isEmpty()) {
            body.append("<p>").append(year - 1).append("年月均用水量：").append(average(lastYear)).append("m³</p>");
        }
        return html("用水分析", body.toString());
    }

    private static List<Bill> bills(Account account, int year) {
        return account.bills.stream().filter(b -> b.month.getYear() == year).collect(Collectors.toList());
    }

    private static String usage(List<Bill> bills, int month) {
        return bills.stream().filter(b -> b.month.getMonthValue() == month).findFirst()
                .map(b -> String.valueOf(Store.usage(b))).orElse("-");
    }

    private static String average(List<Bill> bills) {
        return String.format("%.1f", bills.stream().mapToInt(Store::usage).average().orElse(0));
    }

    /** 用水雷达: 本期 (最新账单) 用水量与之前一年的月均比较 */
    private String waterRadar(Account account) {
        if (account == null) {
            return html("用水雷达", "<p>用户编号不存在</p>");
        }
        Bill last = account.bills.get(account.bills.size() - 1);
        List<Bill> before = account.bills.subList(Math.max(0, account.bills.size() - 13), account.bills.size() - 1);
        double average = before.stream().mapToInt(Store::usage).average().orElse(Store.usage(last));
        String comment;
        if (Store.usage(last) > average * 1.2) {
            comment = "本期用水量明显高于近一年平均水平，请检查是否存在漏水。";
        } else if (Store.usage(last) < average * 0.8) {
            comment = "本期用水量低于近一年平均水平。";
        } else {
            comment = "本期用水量与近一年平均水平基本持平。";
        }
        return html("用水雷达", head(account) + "<p>本期(" + last.month + ")用水量：" + Store.usage(last) + "m³</p>"
                + "<p>近一年月均用水量：" + average(before) + "m³</p><p>" + comment + "</p>");
    }

    /** 缴费页: 指定月份的账单, 不指定时为全部待缴账单; 没有户号时先输入用户编号 */
    private String payBill(String userCode, String billDate) {
        String form = "<form action=\"pay_bill\" method=\"get\"><p>用户编号：<input name=\"userCode\" value=\""
                + escape(userCode) + "\"></p><p><input type=\"submit\" value=\"查询\"></p></form>";
        if (userCode.isEmpty()) {
            return html("水费缴纳", form);
        }
        Account account = store.accounts.get(userCode);
        if (account == null) {
            return html("水费缴纳", "<p>用户编号不存在</p>" + form);
        }
        List<Bill> bills = account.bills.stream()
                .filter(b -> billDate.isEmpty() ? !b.paid : b.month.toString().equals(billDate)).collect(Collectors.toList());
        if (bills.isEmpty()) {
            return html("水费缴纳", head(account) + "<p>" + (billDate.isEmpty() ? "该户号暂无待缴账单" : "未查询到该月账单") + "</p>");
        }
        StringBuilder body = new StringBuilder(head(account));
        body.append("<table border=\"1\"><tr><th>账单月份</th><th>用水量(m³)</th><th>金额(元)</th><th>状态</th></tr>");
        BigDecimal total = BigDecimal.ZERO;
        for (Bill bill : bills) {
            BigDecimal amount = Store.amount(account, bill);
            body.append("<tr><td>").append(bill.month).append("</td><td>").append(Store.usage(bill)).append("</td><td>")
                    .append(amount).append("</td><td>").append(bill.paid ? "已缴" : "待缴").append("</td></tr>");
            if (!bill.paid) {
                total = total.add(amount);
            }
        }
        body.append("</table>");
        if (total.signum() == 0) {
            return html("水费缴纳", body.append("<p>该账单已缴清</p>").toString());
        }
        String months = bills.stream().filter(b -> !b.paid).map(b -> b.month.toString()).collect(Collectors.joining(","));
        String order = "userCode=" + account.code + "&billDate=" + URLEncoder.encode(months, StandardCharsets.UTF_8)
                + "&amount=" + total;
        body.append("<p>应缴金额：").append(total).append("元</p><p>请选择支付方式：</p>")
                .append("<p><a href=\"upwrp://pay?").append(escape(order)).append("\">云闪付</a></p>")
                .append("<p><a href=\"alipays://platformapi/startapp?").append(escape(order)).append("\">支付宝</a></p>")
                .append("<p><a href=\"weixin://wxpay/bizpayurl?").append(escape(order)).append("\">微信支付</a></p>");
        return html("水费缴纳", body.toString());
    }
}
