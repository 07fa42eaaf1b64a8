// Stand-in for the collection back-end that the app talks to (it can't be had here): a small working
// replacement on plain JDK (com.sun.net.httpserver). It keeps real state for its run, seeded from
// stubs/collection-data.tsv, and computes every reply from that state and the request.
// Start: java stubs/CollectionServer.java [port]   (default 8089, the port of the app's *_url settings)
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import javax.imageio.ImageIO;

public class CollectionServer {

    static final int PORT = 8089;
    static final String STATUS_OK = "200";
    static final int LOW_BALANCE = 500;

    final Path dir;
    final HttpServer server;
    public final List<Map<String, String>> collectors = new ArrayList<>();
    public final List<Map<String, String>> retailers = new ArrayList<>();
    public final List<Map<String, String>> requests = new ArrayList<>();
    public final List<Map<String, String>> notifications = new ArrayList<>();
    public final List<Map<String, String>> chats = new ArrayList<>();
    public final Map<String, String> app = new HashMap<>();
    public final Map<String, String> tokens = new HashMap<>();
    final long startedAt = System.currentTimeMillis();

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : PORT;
        new CollectionServer(Paths.get("stubs"), port).server.start();
        System.out.println("collection back-end stand-in on http://localhost:" + port + "/");
    }

    public CollectionServer(Path dir, int port) throws IOException {
        this.dir = dir;
        for (String line : Files.readAllLines(dir.resolve("collection-data.tsv"), StandardCharsets.UTF_8)) {
            if (line.isEmpty() || line.startsWith("#")) continue;
            String[] parts = line.split("\t");
            Map<String, String> record = new LinkedHashMap<>();
            for (int i = 1; i < parts.length; i++) {
                int eq = parts[i].indexOf('=');
                record.put(parts[i].substring(0, eq), parts[i].substring(eq + 1));
            }
            if (record.containsKey("hoursAgo")) {
                long hours = Long.parseLong(record.get("hoursAgo"));
                record.put("time", format(startedAt - hours * 3600_000L));
            }
            switch (parts[0]) {
                case "collector": collectors.add(record); break;
                case "retailer": retailers.add(record); break;
                case "request": requests.add(record); break;
                case "notification": notifications.add(record); break;
                case "chat": chats.add(record); break;
                case "app": app.putAll(record); break;
                default: throw new IOException("unknown record " + parts[0]);
            }
        }
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
    }

    public void start() {
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    // ---- HTTP ----

    synchronized void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath().substring(1);
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        Map<String, String> form = parseForm(exchange.getRequestURI().getRawQuery());
        form.putAll(parseForm(body));
        try {
            if (path.startsWith("image/")) {
                send(exchange, "image/png", image(path));
            } else if (path.equals("check_version")) {
                send(exchange, "text/plain", app.get("version").getBytes(StandardCharsets.UTF_8));
            } else if (path.equals("update_check")) {
                send(exchange, "application/vnd.android.package-archive", Files.readAllBytes(dir.resolve(app.get("package"))));
            } else if (path.startsWith("report_")) {
                send(exchange, "text/html; charset=utf-8", report(path, form).getBytes(StandardCharsets.UTF_8));
            } else if (path.equals("notification_token")) {
                send(exchange, "application/json", token(body).toString().getBytes(StandardCharsets.UTF_8));
            } else {
                send(exchange, "application/json", reply(path, form).toString().getBytes(StandardCharsets.UTF_8));
            }
        } catch (Refusal refusal) {
            Json json = new Json().put("Status", refusal.status).put("StatusName", refusal.getMessage());
            send(exchange, "application/json", json.toString().getBytes(StandardCharsets.UTF_8));
        } catch (RuntimeException e) {
            e.printStackTrace();
            exchange.sendResponseHeaders(500, -1);
            exchange.close();
        }
    }

    static void send(HttpExchange exchange, String type, byte[] bytes) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    static Map<String, String> parseForm(String text) {
        Map<String, String> form = new HashMap<>();
        if (text == null || text.isEmpty()) return form;
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            if (eq < 0) continue;
            form.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                    URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
        return form;
    }

    // ---- replies ----

    Json reply(String path, Map<String, String> form) throws Refusal {
        switch (path) {
            case "login": return login(form);
            case "pw_balance_info": return pwBalance(collector(form));
            case "merchant_balance_list": return merchantBalanceList(collector(form));
            case "merchant_list": return merchantList(collector(form));
            case "merchant_balance_allocation": return allocate(form);
            case "notification": return notificationList(form);
            case "notification_status_update": return markRead(form);
            case "co_pw_balance_return": return balanceReturn(form, "BalanceReturnPwl");
            case "co_gateway_balance_return": return balanceReturn(form, "BalanceReturnGateway");
            case "bkash_balance": return gatewayBalance(form);
            case "bkash_payment_pending_list": return requestList(form, "600", "PendingCashList");
            case "bkash_payment_in_process_list": return requestList(form, "601", "InProcessCashList");
            case "bkash_payment_successful_list": return requestList(form, "602", "CompleteCashList");
            case "bkash_payment_in_processing": return resend(form);
            case "gateway_merchant_list": return gatewayMerchantList(form);
            case "bkash_payment_transfer_to_sda": return transferToSda(form);
            case "change_pin": return changePin(form);
            case "chat": return chat(form);
            default: throw new Refusal("404", "Unknown address " + path);
        }
    }

    Json login(Map<String, String> form) throws Refusal {
        Map<String, String> c = find(collectors, "username", required(form, "username"));
        if (c == null || !c.get("pin").equals(required(form, "password"))) {
            throw new Refusal("401", "Wrong username or PIN");
        }
        int unread = 0;
        for (Map<String, String> n : notifications) {
            if (n.get("user").equals(c.get("username")) && n.get("status").equals("Unread")) unread++;
        }
        return ok().put("CollectorId", c.get("id")).put("DealerId", c.get("dealer"))
                .put("COname", c.get("name")).put("UnreadNotificationCount", String.valueOf(unread));
    }

    Json pwBalance(Map<String, String> c) {
        return ok().put("CurrentBalance", money(currentBalance(c)))
                .put("OpeningBalance", c.get("opening")).put("Lifting", c.get("lifting"))
                .put("MarchentLifting", c.get("toMerchants")).put("MarchentLiftingReturn", c.get("returned"));
    }

    static double currentBalance(Map<String, String> c) {
        return num(c, "opening") + num(c, "lifting") - num(c, "toMerchants") + num(c, "returned");
    }

    Json merchantBalanceList(Map<String, String> c) {
        List<Json> items = new ArrayList<>();
        for (Map<String, String> r : retailersOf(c)) {
            items.add(new Json().put("marchent_id", r.get("id")).put("retailer_code", r.get("code"))
                    .put("name_of_outlet", r.get("outlet")).put("balance", r.get("pw")));
        }
        return ok().put("RIDWiseBalance", items);
    }

    Json merchantList(Map<String, String> c) {
        List<Json> items = new ArrayList<>();
        for (Map<String, String> r : retailersOf(c)) {
            items.add(new Json().put("retailer_code", r.get("code")).put("balance", r.get("pw"))
                    .put("name_of_outlet", r.get("outlet")).put("status", r.get("status"))
                    .put("LastMonthAvgSales", r.get("avgSales")).put("LastAllocationAmount", r.get("lastAllocation"))
                    .put("AllocationThisMonth", r.get("thisMonth")).put("LastAllocationTime", r.get("lastAllocationTime")));
        }
        return ok().put("MarchentList", items);
    }

    Json allocate(Map<String, String> form) throws Refusal {
        Map<String, String> c = collector(form);
        checkPin(c, form);
        if (!c.get("dealer").equals(required(form, "dealerId"))) throw new Refusal("400", "Wrong dealer");
        Map<String, String> r = retailer(c, required(form, "marchentId"));
        String amount = required(form, "amount");
        if (!amount.matches("\\d+") || Long.parseLong(amount) <= 0) {
            throw new Refusal("400", "The amount must be a positive whole number");
        }
        long value = Long.parseLong(amount);
        if (value > currentBalance(c)) throw new Refusal("400", "Not enough PW balance");
        add(c, "toMerchants", value);
        add(r, "pw", value);
        add(r, "thisMonth", value);
        r.put("lastAllocation", String.valueOf(value));
        r.put("lastAllocationTime", format(System.currentTimeMillis()));
        return ok().put("StatusName", "Tk " + amount + " allocated to " + r.get("code"));
    }

    Json notificationList(Map<String, String> form) throws Refusal {
        String user = required(form, "username");
        if (find(collectors, "username", user) == null) throw new Refusal("404", "Unknown user");
        List<Json> items = new ArrayList<>();
        for (Map<String, String> n : notifications) {
            if (!n.get("user").equals(user)) continue;
            String image = n.containsKey("image") ? "http://localhost:" + server.getAddress().getPort() + n.get("image") : "";
            items.add(new Json().put("message_id", n.get("id")).put("status", n.get("status"))
                    .put("message_sub", n.get("sub")).put("message", n.get("message"))
                    .put("added_datetime", n.get("time")).put("type", n.get("type"))
                    .put("balance_return_data", n.getOrDefault("data", "")).put("image_url", image));
        }
        return ok().put("NotificationDetails", new Json().put("status", STATUS_OK).put("detail_message", items));
    }

    Json markRead(Map<String, String> form) throws Refusal {
        Map<String, String> n = notification(required(form, "message_id"));
        if (!n.get("user").equals(required(form, "username"))) throw new Refusal("404", "Unknown message");
        n.put("status", "Read");
        return ok();
    }

    Json balanceReturn(Map<String, String> form, String type) throws Refusal {
        Map<String, String> n = notification(required(form, "messageId"));
        if (!n.get("type").equals(type)) throw new Refusal("400", "Not a " + type + " message");
        Map<String, String> expected = parseForm(n.get("data").replace("@", "&"));
        for (Map.Entry<String, String> field : expected.entrySet()) {
            if (!field.getValue().equals(form.get(field.getKey()))) {
                throw new Refusal("400", "Wrong or missing " + field.getKey());
            }
        }
        if (n.containsKey("returned")) throw new Refusal("409", "This balance has already been returned");
        Map<String, String> c = collector(form);
        Map<String, String> r = retailer(c, expected.get("marchentId"));
        double amount = Double.parseDouble(expected.get("amount"));
        if (type.equals("BalanceReturnPwl")) {
            add(r, "pw", -amount);
            add(c, "returned", amount);
        } else {
            String key = "gateway" + expected.get("gatewayId");
            add(r, key, -amount);
            add(c, key, amount);
        }
        n.put("returned", "yes");
        return ok().put("StatusName", "Tk " + money(amount) + " returned");
    }

    Json token(String body) {
        Matcher user = Pattern.compile("\"username\"\\s*:\\s*\"([^\"]*)\"").matcher(body);
        Matcher token = Pattern.compile("\"token\"\\s*:\\s*\"([^\"]+)\"").matcher(body);
        if (!user.find() || !token.find() || find(collectors, "username", user.group(1)) == null) {
            return new Json().put("status", "400").put("StatusName", "Missing user or token");
        }
        tokens.put(user.group(1), token.group(1));
        return new Json().put("status", STATUS_OK);
    }

    Json gatewayBalance(Map<String, String> form) throws Refusal {
        Map<String, String> c = collector(form);
        String gateway = gateway(form);
        int limit = Integer.parseInt(form.getOrDefault("limit", "50"));
        List<Json> history = new ArrayList<>();
        for (Map<String, String> q : requests) {
            if (!q.get("collector").equals(c.get("id")) || !q.get("gateway").equals(gateway)) continue;
            if (history.size() == limit) break;
            Map<String, String> r = find(retailers, "id", q.get("retailer"));
            history.add(new Json().put("retailer_code", r == null ? q.get("retailer") : r.get("code"))
                    .put("amount", q.get("amount")).put("status_name", statusName(q))
                    .put("add_datetime", q.get("time")).put("status", q.get("status")));
        }
        return ok().put("CollectorGatewayBalance", new Json().put("balance", money(num(c, "gateway" + gateway))))
                .put("CollectorGatewayCashDisbursmentHistory", history);
    }

    static String statusName(Map<String, String> q) {
        switch (q.get("status")) {
            case "600": return "Initiated";
            case "601": return "Processing";
            case "602": return "Success";
            default: return q.getOrDefault("statusName", "Failed");
        }
    }

    Json requestList(Map<String, String> form, String status, String key) throws Refusal {
        Map<String, String> c = collector(form);
        String gateway = gateway(form);
        List<Json> items = new ArrayList<>();
        for (Map<String, String> q : requests) {
            if (!q.get("collector").equals(c.get("id")) || !q.get("gateway").equals(gateway)
                    || !q.get("status").equals(status)) continue;
            Map<String, String> r = find(retailers, "id", q.get("retailer"));
            if (r == null) continue;  // a transfer to SDA: in the history, but no retailer's payment
            long hours = (System.currentTimeMillis() - parse(q.get("time"))) / 3600_000L;
            items.add(new Json().put("retailer_code", r.get("code")).put("name_of_outlet", r.get("outlet"))
                    .put("pending_time_from_initiate", String.valueOf(hours)).put("add_datetime", q.get("time"))
                    .put("amount", q.get("amount")).put("gateway_id", gateway)
                    .put("request_id", q.get("id")).put("marchent_id", r.get("id")));
        }
        return ok().put(key, items);
    }

    Json resend(Map<String, String> form) throws Refusal {
        Map<String, String> c = collector(form);
        Map<String, String> q = find(requests, "id", required(form, "requestId"));
        if (q == null || !q.get("collector").equals(c.get("id")) || !q.get("gateway").equals(gateway(form))
                || !q.get("retailer").equals(required(form, "marchentId"))) {
            throw new Refusal("404", "No such request");
        }
        if (!q.get("status").equals("600")) throw new Refusal("409", "The request is not pending");
        q.put("status", "601");
        return ok().put("StatusName", "Sent for processing")
                .put("InprocessMessage", "Request " + q.get("id") + " of Tk " + q.get("amount") + " is being processed");
    }

    Json gatewayMerchantList(Map<String, String> form) throws Refusal {
        Map<String, String> c = collector(form);
        String gateway = gateway(form);
        List<Json> items = new ArrayList<>();
        for (Map<String, String> r : retailersOf(c)) {
            items.add(new Json().put("retailer_code", r.get("code")).put("balance", r.get("gateway" + gateway))
                    .put("mob_no", r.get("phone")).put("name_of_outlet", r.get("outlet")));
        }
        return ok().put("MarchentList", items);
    }

    Json transferToSda(Map<String, String> form) throws Refusal {
        Map<String, String> c = collector(form);
        checkPin(c, form);
        String gateway = gateway(form);
        double amount;
        try {
            amount = Double.parseDouble(required(form, "amount"));
        } catch (NumberFormatException e) {
            throw new Refusal("400", "Wrong amount");
        }
        if (amount <= 0 || amount > num(c, "gateway" + gateway)) throw new Refusal("400", "Not enough gateway balance");
        add(c, "gateway" + gateway, -amount);
        Map<String, String> entry = new LinkedHashMap<>();
        entry.put("collector", c.get("id"));
        entry.put("gateway", gateway);
        entry.put("id", String.valueOf(10000 + requests.size()));
        entry.put("retailer", "SDA");
        entry.put("amount", money(amount));
        entry.put("status", "602");
        entry.put("time", format(System.currentTimeMillis()));
        requests.add(entry);
        return ok().put("StatusName", "Tk " + money(amount) + " transferred to SDA");
    }

    Json changePin(Map<String, String> form) throws Refusal {
        Map<String, String> c = collector(form);
        if (!c.get("pin").equals(required(form, "oldPassword"))) throw new Refusal("401", "The old PIN is not correct");
        String pin = required(form, "newPassword");
        if (!pin.matches("\\d{4,}")) throw new Refusal("400", "The new PIN must be at least 4 digits");
        c.put("pin", pin);
        return ok().put("StatusName", "PIN changed");
    }

    Json chat(Map<String, String> form) throws Refusal {
        String user = required(form, "username");
        if (find(collectors, "username", user) == null) throw new Refusal("404", "Unknown user");
        String message = form.get("message");
        if (message != null) {
            if (message.trim().isEmpty()) throw new Refusal("400", "Empty message");
            Map<String, String> entry = new LinkedHashMap<>();
            entry.put("user", user);
            entry.put("sender", user);
            entry.put("message", message);
            entry.put("time", format(System.currentTimeMillis()));
            chats.add(entry);
        }
        List<Json> items = new ArrayList<>();
        for (Map<String, String> m : chats) {
            if (m.get("user").equals(user)) {
                items.add(new Json().put("sender", m.get("sender")).put("message", m.get("message"))
                        .put("added_datetime", m.get("time")));
            }
        }
        return ok().put("ChatList", items);
    }

    String report(String path, Map<String, String> form) throws Refusal {
        Map<String, String> c = collector(form);
        StringBuilder html = new StringBuilder("<html><body><h3>" + path.substring(7).replace('_', ' ')
                + " report for " + c.get("name") + "</h3><table border=\"1\"><tr><th>RID</th><th>Outlet</th>");
        switch (path) {
            case "report_dormant": html.append("<th>Last allocation</th>"); break;
            case "report_low_balance": html.append("<th>Balance</th>"); break;
            case "report_last_day_sales": html.append("<th>Avg. sales</th>"); break;
            case "report_retail_activation": html.append("<th>Status</th>"); break;
            default: throw new Refusal("404", "Unknown report");
        }
        html.append("</tr>");
        for (Map<String, String> r : retailersOf(c)) {
            String cell;
            if (path.equals("report_dormant")) {
                if (num(r, "thisMonth") > 0) continue;
                cell = r.get("lastAllocationTime");
            } else if (path.equals("report_low_balance")) {
                if (num(r, "pw") >= LOW_BALANCE) continue;
                cell = money(num(r, "pw"));
            } else if (path.equals("report_last_day_sales")) {
                cell = money(num(r, "avgSales"));
            } else {
                cell = r.get("status");
            }
            html.append("<tr><td>").append(r.get("code")).append("</td><td>").append(r.get("outlet"))
                    .append("</td><td>").append(cell).append("</td></tr>");
        }
        return html.append("</table></body></html>").toString();
    }

    static byte[] image(String path) throws IOException {
        BufferedImage image = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(new Color(path.hashCode() & 0xffffff));
        g.fillRect(0, 0, 64, 64);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    // ---- state helpers ----

    Map<String, String> collector(Map<String, String> form) throws Refusal {
        Map<String, String> c = find(collectors, "id", required(form, "collectorId"));
        if (c == null) throw new Refusal("404", "Unknown collector");
        return c;
    }

    Map<String, String> retailer(Map<String, String> c, String id) throws Refusal {
        Map<String, String> r = find(retailers, "id", id);
        if (r == null || !r.get("collector").equals(c.get("id"))) throw new Refusal("404", "Unknown retailer");
        return r;
    }

    Map<String, String> notification(String id) throws Refusal {
        Map<String, String> n = find(notifications, "id", id);
        if (n == null) throw new Refusal("404", "Unknown message");
        return n;
    }

    List<Map<String, String>> retailersOf(Map<String, String> c) {
        List<Map<String, String>> list = new ArrayList<>();
        for (Map<String, String> r : retailers) {
            if (r.get("collector").equals(c.get("id"))) list.add(r);
        }
        return list;
    }

    static void checkPin(Map<String, String> c, Map<String, String> form) throws Refusal {
        if (!c.get("pin").equals(required(form, "password"))) throw new Refusal("401", "Wrong PIN");
    }

    static String gateway(Map<String, String> form) throws Refusal {
        String gateway = required(form, "gatewayId");
        if (!gateway.equals("1") && !gateway.equals("4")) throw new Refusal("400", "Unknown gateway");
        return gateway;
    }

    static String required(Map<String, String> form, String key) throws Refusal {
        String value = form.get(key);
        if (value == null || value.isEmpty() || value.equals("null")) throw new Refusal("400", "Missing " + key);
        return value;
    }

    static Map<String, String> find(List<Map<String, String>> list, String key, String value) {
        for (Map<String, String> m : list) {
            if (value.equals(m.get(key))) return m;
        }
        return null;
    }

    static double num(Map<String, String> m, String key) {
        return Double.parseDouble(m.get(key));
    }

    static void add(Map<String, String> m, String key, double delta) {
        m.put(key, money(num(m, key) + delta));
    }

    static String money(double value) {
        return new DecimalFormat("0.00", DecimalFormatSymbols.getInstance(Locale.ROOT)).format(value);
    }

    static String format(long millis) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(millis));
    }

    static long parse(String time) {
        try {
            return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(time).getTime();
        } catch (java.text.ParseException e) {
            throw new IllegalStateException(e);
        }
    }

    static Json ok() {
        return new Json().put("Status", STATUS_OK);
    }

    static class Refusal extends Exception {
        final String status;

        Refusal(String status, String message) {
            super(message);
            this.status = status;
        }
    }

    /** A JSON object written in insertion order; values are strings, lists of objects or objects. */
    static class Json {
        final Map<String, Object> fields = new LinkedHashMap<>();

        Json put(String key, Object value) {
            fields.put(key, value);
            return this;
        }

        @Override
        public String toString() {
            StringBuilder out = new StringBuilder("{");
            for (Map.Entry<String, Object> e : fields.entrySet()) {
                if (out.length() > 1) out.append(',');
                out.append(quote(e.getKey())).append(':');
                Object v = e.getValue();
                if (v instanceof List) {
                    out.append('[');
                    List<?> list = (List<?>) v;
                    for (int i = 0; i < list.size(); i++) out.append(i > 0 ? "," : "").append(list.get(i));
                    out.append(']');
                } else if (v instanceof Json) {
                    out.append(v);
                } else {
                    out.append(quote(String.valueOf(v)));
                }
            }
            return out.append('}').toString();
        }

        static String quote(String s) {
            StringBuilder out = new StringBuilder("\"");
            for (char ch : s.toCharArray()) {
                if (ch == '"' || ch == '\\') out.append('\\').append(ch);
                else if (ch < 0x20) out.append(String.format("\\u%04x", (int) ch));
                else out.append(ch);
            }
            return out.append('"').toString();
        }
    }
}
