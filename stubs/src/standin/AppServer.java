/*
 * Stand-in for the app server (not the real server): the part of the stand-in server under
 * /lucky/. A POST to /lucky/<action> carries the request xml AES-encrypted with the operator's
 * encrypt_key (rotated as Splash rotates it) as upper-case hex; the reply is the answer xml
 * encrypted the same way, or HTTP 400 with the refusal's text. A GET serves the help page, the
 * goods pictures and the update package from standin/www/ on the classpath. Users, goods, bids,
 * deals, chances, messages and races live in memory, starting from the data file.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Random;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;
import javax.xml.parsers.DocumentBuilderFactory;

public final class AppServer implements HttpHandler {
    private final StandInData data;
    private final Map<String, String> settings;
    private final byte[] key = new byte[16];
    private final Random random = new Random();
    private long raceEnd;

    AppServer(StandInData data) throws IOException {
        this.data = data;
        settings = data.records("settings").get(0);
        Properties params = new Properties();
        try (InputStream in = AppServer.class.getResourceAsStream("/online_params.properties")) {
            params.load(new InputStreamReader(in, StandardCharsets.UTF_8));
        }
        String[] values = params.getProperty("encrypt_key").split(",");
        for (int i = 0; i < 16; i++) key[i] = Byte.parseByte(values[(i + 6) % 16].trim());
        long now = System.currentTimeMillis();
        for (Map<String, String> goods : data.records("goods")) {
            goods.put("beginbettime", String.valueOf(now + Long.parseLong(goods.remove("beginin"))));
        }
        raceEnd = now + Long.parseLong(settings.get("racesecs")) * 1000;
    }

    /** A refusal: the app shows its text. */
    static final class Refusal extends Exception {
        Refusal(String message) {
            super(message);
        }
    }

    @Override
    public synchronized void handle(HttpExchange exchange) throws IOException {
        String action = StandInHttp.subPath(exchange);
        if (exchange.getRequestMethod().equals("GET")) {
            serveFile(exchange, action);
            return;
        }
        try {
            Map<String, String> request = parse(crypt(Cipher.DECRYPT_MODE, StandInHttp.body(exchange)));
            Map<String, Object> reply = answer(action, request);
            StringBuilder xml = new StringBuilder("<?xml version='1.0' encoding='utf-8' standalone='yes' ?><root>");
            for (Map.Entry<String, Object> field : reply.entrySet()) {
                if (field.getValue() instanceof List) {
                    for (Object rec : (List<?>) field.getValue()) {
                        xml.append("<rec>");
                        for (Map.Entry<?, ?> f : ((Map<?, ?>) rec).entrySet()) element(xml, f.getKey(), f.getValue());
                        xml.append("</rec>");
                    }
                } else {
                    element(xml, field.getKey(), field.getValue());
                }
            }
            StandInHttp.reply(exchange, 200, crypt(Cipher.ENCRYPT_MODE, xml.append("</root>").toString()));
        } catch (Refusal refusal) {
            StandInHttp.reply(exchange, 400, refusal.getMessage());
        } catch (Exception e) {
            e.printStackTrace();
            StandInHttp.reply(exchange, 500, "服务器错误");
        }
    }

    /** A field without a value is left out. */
    private static void element(StringBuilder xml, Object name, Object value) {
        if (value == null) return;
        String text = String.valueOf(value).replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
        xml.append('<').append(name).append('>').append(text).append("</").append(name).append('>');
    }

    private void serveFile(HttpExchange exchange, String name) throws IOException {
        if (name.equals(settings.get("package"))) name = settings.get("apk");
        InputStream in = name.contains("..") ? null : AppServer.class.getResourceAsStream("/standin/www/" + name);
        if (in == null) {
            StandInHttp.reply(exchange, 404, "not found");
            return;
        }
        byte[] body;
        try (InputStream file = in) {
            body = file.readAllBytes();
        }
        String type = name.endsWith(".html") ? "text/html; charset=utf-8"
                : name.endsWith(".png") ? "image/png" : "application/vnd.android.package-archive";
        StandInHttp.reply(exchange, 200, type, body);
    }

    /** Hex text in, hex text out (encrypt), or hex text in, plain text out (decrypt). */
    private String crypt(int mode, String text) throws Exception {
        if (mode == Cipher.DECRYPT_MODE && text.isEmpty()) return "";
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(mode, new SecretKeySpec(key, "AES"));
        if (mode == Cipher.DECRYPT_MODE) {
            byte[] bytes = new byte[text.length() / 2];
            for (int i = 0; i < bytes.length; i++) bytes[i] = (byte) Integer.parseInt(text.substring(2 * i, 2 * i + 2), 16);
            return new String(cipher.doFinal(bytes), StandardCharsets.UTF_8);
        }
        StringBuilder hex = new StringBuilder();
        for (byte b : cipher.doFinal(text.getBytes(StandardCharsets.UTF_8))) hex.append(String.format("%02X", b));
        return hex.toString();
    }

    private static Map<String, String> parse(String xml) throws Exception {
        Map<String, String> fields = new HashMap<>();
        if (xml.isEmpty()) return fields;
        NodeList nodes = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                .parse(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)))
                .getDocumentElement().getChildNodes();
        for (int i = 0; i < nodes.getLength(); i++) {
            Node node = nodes.item(i);
            if (node.getNodeType() == Node.ELEMENT_NODE) fields.put(node.getNodeName(), node.getTextContent());
        }
        return fields;
    }

    private Map<String, Object> answer(String action, Map<String, String> req) throws Refusal {
        settleGoods();
        settleRace();
        switch (action) {
            case "user": return user(req);
            case "getGoodHis": return goodsHistory(req.get("userid"));
            case "getGoods": return goodsList();
            case "getGoodDetail": return goodsReply(goods(req.get("goodid")), null);
            case "betGood": return betGood(req);
            case "updateChance": return updateChance(req);
            case "getPayCount": {
                Map<String, String> user = user(req.get("userid"));
                return fields("paycount", String.valueOf(number(user, "paycount")),
                        "isdownaward", today(user, "downawardday") ? "1" : "0");
            }
            case "getBroadcast": return messages(req.get("userid"), true);
            case "getPersonalMessage": return messages(req.get("userid"), false);
            case "modifyMessageStatus": {
                Map<String, String> message = data.find("message", "msgid", req.get("msgid"));
                if (message != null) message.put("status", req.get("status"));
                return fields();
            }
            case "getCurRaceInfo": {
                Map<String, String> race = currentRace();
                return fields("racenum", race.get("racenum"), "betmancount", race.get("betmancount"),
                        "limittime", String.valueOf((raceEnd - System.currentTimeMillis()) / 1000));
            }
            case "getCurRaceHorse": return list(data.records("horse"), fields());
            case "betHorse": return betHorse(req);
            case "getBetBestPerson": return raceRank();
            case "getRaceHistory": {
                List<Map<String, String>> done = new ArrayList<>();
                for (Map<String, String> race : data.records("race")) {
                    if (race.containsKey("winhorse")) done.add(race);
                }
                return list(done, fields());
            }
            case "getBetHistoryPerson": {
                Map<String, String> user = user(req.get("userid"));
                List<Map<String, String>> bets = new ArrayList<>();
                for (Map<String, String> bet : data.records("bet")) {
                    if (bet.get("userid").equals(user.get("userid"))) bets.add(bet);
                }
                return list(bets, fields("curchance", user.get("curchance")));
            }
            default: throw new Refusal("未知请求：" + action);
        }
    }

    private static Map<String, Object> fields(String... pairs) {
        Map<String, Object> map = new LinkedHashMap<>();
        for (int i = 0; i < pairs.length; i += 2) map.put(pairs[i], pairs[i + 1]);
        return map;
    }

    /** reccount, then the records as rec elements. */
    private static Map<String, Object> list(List<? extends Map<String, String>> records, Map<String, Object> reply) {
        reply.put("reccount", String.valueOf(records.size()));
        reply.put("list", records);
        return reply;
    }

    private static long number(Map<String, String> record, String field) {
        String value = record.get(field);
        return value == null || value.isEmpty() ? 0 : Long.parseLong(value);
    }

    /** Whether the record's day field (yyyy-MM-dd) is today: sign-on and the download award are daily. */
    private static boolean today(Map<String, String> record, String field) {
        return LocalDate.now().toString().equals(record.get(field));
    }

    private static void add(Map<String, String> record, String field, long delta) {
        record.put(field, String.valueOf(number(record, field) + delta));
    }

    private Map<String, String> user(String userId) throws Refusal {
        Map<String, String> user = data.find("user", "userid", userId);
        if (user == null) throw new Refusal("用户不存在");
        return user;
    }

    private Map<String, Object> user(Map<String, String> req) throws Refusal {
        Map<String, String> user = data.find("user", "userid", req.getOrDefault("userid", ""));
        for (Map<String, String> u : data.records("user")) {
            // else a phone is known by its device id (mcode), or by its code when it has none
            boolean sameDevice = req.containsKey("mcode") ? req.get("mcode").equals(u.get("mcode"))
                    : req.containsKey("code") && req.get("code").equals(u.get("code"));
            if (user == null && sameDevice) user = u;
        }
        if ("modify".equals(req.get("type"))) {
            if (user == null) throw new Refusal("用户不存在");
            for (String field : new String[] {"nickname", "phonenum", "qq", "alipayid"}) {
                user.put(field, req.getOrDefault(field, ""));
            }
            return fields("userid", user.get("userid"));
        }
        if (user == null) {
            long next = 1000;
            for (Map<String, String> u : data.records("user")) next = Math.max(next, number(u, "userid"));
            user = new LinkedHashMap<>();
            user.put("userid", String.valueOf(next + 1));
            user.put("code", req.getOrDefault("code", ""));
            user.put("mcode", req.getOrDefault("mcode", ""));
            user.put("nickname", "用户" + (next + 1));
            user.put("curchance", settings.get("newuserchance"));
            data.records("user").add(user);
        }
        boolean outdated = req.containsKey("localluckyver")
                && Long.parseLong(req.get("localluckyver")) < Long.parseLong(settings.get("luckyver"));
        boolean newSystem = false;
        boolean newPersonal = false;
        for (Map<String, String> m : data.records("message")) {
            if (m.get("kind").equals("system")) {
                newSystem |= number(m, "msgid") > number(user, "maxmsgid");
            } else if (m.get("userid").equals(user.get("userid"))) {
                newPersonal |= "0".equals(m.get("status"));
            }
        }
        Map<String, Object> reply = fields("userid", user.get("userid"),
                "isluckydown", outdated ? "1" : "0", "luckychangehis", settings.get("luckychangehis"),
                "issignon", today(user, "signonday") ? "1" : "0", "ishavenewsysmsg", newSystem ? "1" : "0",
                "ishavenewpermsg", newPersonal ? "1" : "0");
        for (String field : new String[] {"nickname", "phonenum", "qq", "alipayid", "honortitle"}) {
            reply.put(field, user.getOrDefault(field, ""));
        }
        for (String field : new String[] {"curgold", "curchance", "totalgold", "recommend", "ispopularizer", "isnotedown"}) {
            reply.put(field, String.valueOf(number(user, field)));
        }
        return reply;
    }

    private Map<String, String> goods(String goodId) throws Refusal {
        Map<String, String> goods = data.find("goods", "goodid", goodId);
        if (goods == null) throw new Refusal("商品不存在");
        return goods;
    }

    private Map<String, Object> goodsList() {
        List<Map<String, String>> recs = new ArrayList<>();
        String now = String.valueOf(System.currentTimeMillis());
        for (Map<String, String> goods : data.records("goods")) {
            Map<String, String> rec = new LinkedHashMap<>();
            for (String field : new String[] {"goodid", "name", "salecount", "limittime", "beginbettime",
                    "thumbpic", "detailpic", "picurl", "betcost", "betcountdown", "changetype", "realprice"}) {
                rec.put(field, goods.get(field));
            }
            rec.put("servertime", now);
            recs.add(rec);
        }
        return list(recs, fields());
    }

    private static Map<String, Object> goodsReply(Map<String, String> goods, String chances) {
        Map<String, Object> reply = fields("betsequence", goods.get("betsequence"), "salecount", goods.get("salecount"),
                "curprice", goods.get("curprice"), "lastbetuserid", goods.get("lastbetuserid"),
                "bingouserid", goods.get("bingouserid"), "servertime", String.valueOf(System.currentTimeMillis()),
                "beginbettime", goods.get("beginbettime"), "limittime", goods.get("limittime"));
        if (chances != null) reply.put("curbetnum", chances);
        return reply;
    }

    /** A bid costs betcost chances, raises the price by 0.01 and restarts the countdown. */
    private Map<String, Object> betGood(Map<String, String> req) throws Refusal {
        Map<String, String> goods = goods(req.get("goodid"));
        Map<String, String> user = user(req.get("userid"));
        long now = System.currentTimeMillis();
        if (!goods.get("bingouserid").isEmpty()) throw new Refusal("该商品已成交");
        if (now < number(goods, "beginbettime")) throw new Refusal("竞拍还未开始");
        long cost = number(goods, "betcost");
        if (number(user, "curchance") < cost) throw new Refusal("您的机会不足，请先获取机会");
        add(user, "curchance", -cost);
        goods.put("curprice", new BigDecimal(goods.get("curprice")).add(new BigDecimal("0.01")).toPlainString());
        goods.put("lastbetuserid", user.get("userid"));
        goods.put("limittime", String.valueOf(now + number(goods, "betcountdown") * 1000));
        add(goods, "bets." + user.get("userid"), 1);
        return goodsReply(goods, user.get("curchance"));
    }

    /** An auction whose countdown ran out after a bid goes to its last bidder. */
    private void settleGoods() {
        long now = System.currentTimeMillis();
        for (Map<String, String> goods : data.records("goods")) {
            if (!goods.get("bingouserid").isEmpty() || number(goods, "limittime") == 0
                    || now < number(goods, "limittime")) continue;
            String winner = goods.get("lastbetuserid");
            goods.put("bingouserid", winner);
            add(goods, "salecount", 1);
            Map<String, String> deal = new LinkedHashMap<>();
            deal.put("goodid", goods.get("goodid"));
            deal.put("goodname", goods.get("name"));
            Map<String, String> user = data.find("user", "userid", winner);
            deal.put("nickname", user == null ? winner : user.get("nickname"));
            deal.put("userid", winner);
            deal.put("dealprice", goods.get("curprice"));
            deal.put("bingocost", String.valueOf(number(goods, "bets." + winner) * number(goods, "betcost")));
            deal.put("status", "待发货");
            deal.put("time", String.valueOf(now));
            data.records("deal").add(0, deal);
        }
    }

    private Map<String, Object> goodsHistory(String userId) {
        List<Map<String, String>> deals = new ArrayList<>();
        for (Map<String, String> deal : data.records("deal")) {
            if (userId == null || userId.isEmpty() || deal.get("userid").equals(userId)) deals.add(deal);
        }
        return list(deals, fields("totalbingocount", String.valueOf(data.records("deal").size())));
    }

    private Map<String, Object> updateChance(Map<String, String> req) throws Refusal {
        Map<String, String> user = user(req.get("userid"));
        long award = req.containsKey("awardchance") ? Long.parseLong(req.get("awardchance")) : 0;
        long gold = req.containsKey("awardgold") ? Long.parseLong(req.get("awardgold")) : 0;
        switch (req.getOrDefault("type", "")) {
            case "1": {
                // a recharge order: kept unpaid until the payment service confirms it
                Map<String, String> order = new LinkedHashMap<>();
                order.put("tradeno", req.get("tradeno"));
                order.put("userid", user.get("userid"));
                order.put("company", req.get("company"));
                order.put("price", req.get("paychance2"));
                order.put("status", "unpaid");
                data.records("order").add(order);
                award = 0;
                gold = 0;
                break;
            }
            case "2": {
                if (user.containsKey("invitedby")) throw new Refusal("您已经填写过邀请码");
                String inviter = req.getOrDefault("sourceuserid", "");
                if (inviter.equals(user.get("userid"))) throw new Refusal("邀请码无效");
                user(inviter);
                user.put("invitedby", inviter);
                award = Long.parseLong(settings.get("inviteaward"));
                break;
            }
            case "3":
                if (today(user, "signonday")) throw new Refusal("今天已经签到过了");
                user.put("signonday", LocalDate.now().toString());
                break;
            case "4":
                break;
            case "5":
                if (today(user, "downawardday")) throw new Refusal("您已经领取过奖励");
                if (number(user, "paycount") < 2) throw new Refusal("未达到领取条件");
                user.put("downawardday", LocalDate.now().toString());
                break;
            default:
                throw new Refusal("未知的机会类型");
        }
        add(user, "curchance", award);
        add(user, "curgold", gold);
        add(user, "totalgold", gold);
        return fields("curchance", String.valueOf(number(user, "curchance")),
                "curgold", String.valueOf(number(user, "curgold")));
    }

    /** System messages newer than usermaxmsgid are unread; that mark then moves to the newest. */
    private Map<String, Object> messages(String userId, boolean system) throws Refusal {
        Map<String, String> user = user(userId);
        List<Map<String, String>> recs = new ArrayList<>();
        long newest = number(user, "maxmsgid");
        for (Map<String, String> m : data.records("message")) {
            if (system ? m.get("kind").equals("system") : user.get("userid").equals(m.get("userid"))) {
                Map<String, String> rec = new LinkedHashMap<>();
                for (String field : new String[] {"msgid", "message", "time", "status"}) rec.put(field, m.get(field));
                recs.add(rec);
                newest = Math.max(newest, number(m, "msgid"));
            }
        }
        Map<String, Object> reply = fields();
        if (system) {
            reply.put("usermaxmsgid", String.valueOf(number(user, "maxmsgid")));
            user.put("maxmsgid", String.valueOf(newest));
        }
        return list(recs, reply);
    }

    private Map<String, String> currentRace() {
        List<Map<String, String>> races = data.records("race");
        return races.get(races.size() - 1);
    }

    /** A race whose time is up is run: a random horse wins and its bets pay betchance times winrate. */
    private void settleRace() {
        long now = System.currentTimeMillis();
        if (now < raceEnd) return;
        Map<String, String> race = currentRace();
        List<Map<String, String>> horses = data.records("horse");
        Map<String, String> winner = horses.get(random.nextInt(horses.size()));
        race.put("winhorse", winner.get("horseid"));
        race.put("winrate", winner.get("winrate"));
        for (Map<String, String> bet : data.records("bet")) {
            if (!bet.get("racenum").equals(race.get("racenum"))) continue;
            long stake = number(bet, "betchance");
            long win = bet.get("bethorse").equals(winner.get("horseid")) ? stake * number(winner, "winrate") : 0;
            bet.put("winhorse", winner.get("horseid"));
            bet.put("profit", String.valueOf(win - stake));
            Map<String, String> user = data.find("user", "userid", bet.get("userid"));
            if (user != null) add(user, "curchance", win);
        }
        for (Map<String, String> horse : horses) horse.put("betmancount", "0");
        Map<String, String> next = new LinkedHashMap<>();
        next.put("racenum", String.valueOf(number(race, "racenum") + 1));
        next.put("betmancount", "0");
        data.records("race").add(next);
        raceEnd = now + Long.parseLong(settings.get("racesecs")) * 1000;
    }

    private Map<String, Object> betHorse(Map<String, String> req) throws Refusal {
        Map<String, String> race = currentRace();
        if (!race.get("racenum").equals(req.get("racenum"))) throw new Refusal("本场比赛已结束");
        Map<String, String> user = user(req.get("userid"));
        Map<String, String> horse = data.find("horse", "horseid", req.get("bethorse"));
        if (horse == null) throw new Refusal("没有这匹马");
        long stake = Long.parseLong(req.get("betchance"));
        if (stake <= 0 || number(user, "curchance") < stake) throw new Refusal("您的机会不足，请先获取机会");
        add(user, "curchance", -stake);
        add(horse, "betmancount", 1);
        add(race, "betmancount", 1);
        Map<String, String> bet = new LinkedHashMap<>();
        bet.put("racenum", race.get("racenum"));
        bet.put("userid", user.get("userid"));
        bet.put("bethorse", horse.get("horseid"));
        bet.put("betchance", String.valueOf(stake));
        bet.put("winhorse", "");
        bet.put("profit", "");
        data.records("bet").add(bet);
        return fields("curchance", user.get("curchance"));
    }

    /** Users by the chances their winning bets paid, highest first. */
    private Map<String, Object> raceRank() {
        List<Map<String, String>> rows = new ArrayList<>();
        for (Map<String, String> user : data.records("user")) {
            long total = 0;
            for (Map<String, String> bet : data.records("bet")) {
                if (bet.get("userid").equals(user.get("userid")) && !bet.get("profit").isEmpty()) {
                    total += Math.max(0, number(bet, "profit") + number(bet, "betchance"));
                }
            }
            Map<String, String> row = new LinkedHashMap<>();
            row.put("nickname", user.get("nickname"));
            row.put("totalchance", String.valueOf(total));
            rows.add(row);
        }
        rows.sort((a, b) -> Long.compare(number(b, "totalchance"), number(a, "totalchance")));
        return list(rows, fields());
    }
}
