package com.daltara.server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.UUID;
import java.util.regex.Matcher;

/**
 * Stand-in for the app's backend (part of the server replacement, see Server): the in-memory
 * state, seeded from server-seed.json, and every answer computed from it and the requests.
 */
final class State {
    private static final long HOUR = 3600000L;
    private static final String[] USER_FIELDS = {"firstName", "lastName", "panelistId", "apiKey", "accountId", "email",
            "birthDate", "zipCode", "gender", "fullName", "householdSize", "installReferrer", "inviteCode"};

    final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
    final JsonObject seed;
    final String host, ntpHost, rootPath;
    /** The static host's files by path: pages, prize images and the S3 objects put to the buckets. */
    final Map<String, byte[]> objects = new LinkedHashMap<>();
    private final Map<String, Account> accounts = new LinkedHashMap<>();
    private final Map<String, Sweepstake> sweepstakes = new LinkedHashMap<>();
    private final Map<String, Snapshot> snapshots = new LinkedHashMap<>();
    private final Random random = new Random();
    private int nextId = 100;

    static final class Account {
        String accountId, apiKey, email, password, firstName, lastName, fullName, panelistId, zipCode, gender,
                installReferrer, inviteCode, referredBy, country, deviceId, pushToken;
        Long birthDate, fakeBirthDate;
        Integer householdSize;
        JsonElement device;
        long createdOn, streakStartDate, lastDailyDay = Long.MIN_VALUE, bsExpiration;
        int createdDaysAgo, coins, xp, level = 1, bonus, spins, compensationValue, streak, fraudCount;
        boolean referredRewarded, inviteClaimed, shareUsed, bsSelected;
        List<JsonObject> fraudMessages = new ArrayList<>();
        /** Barcode item id to scanned barcode, once the account registered (800) for the receipt. */
        Map<String, String> scans;
    }

    static final class Sweepstake {
        String sweepstakeId, winner;
        int cost, tweetTickets;
        double startedHoursAgo, endsInHours;
        long startsOn, endsOn;
        JsonObject prize, claim;
        boolean drawn, claimed;
        Map<String, Integer> entries = new LinkedHashMap<>();
        Set<String> tweeted = new HashSet<>();
    }

    static final class Snapshot {
        String snapshotId, accountId, type, filename, md5;
        boolean surveyFollowing, fraud;
        JsonObject request, completion;
        long createdOn;
    }

    /** An error answer: the code's first three digits are the HTTP status. */
    static final class Failure extends Exception {
        final int code;
        final String request;

        Failure(int code, String message) {
            this(code, message, null);
        }

        Failure(int code, String message, String request) {
            super(message);
            this.code = code;
            this.request = request;
        }
    }

    /** One request: the path's groups, the query, the JSON body and the account of the api key. */
    static final class Call {
        Matcher path;
        Map<String, String> query;
        Map<String, String> headers;
        String text;
        JsonObject body;
        Account account;

        String str(String key) {
            JsonElement e = body.get(key);
            return e == null || e.isJsonNull() ? null : e.getAsString();
        }
    }

    State(JsonObject seed, String hostAddress, int port) {
        this.seed = seed;
        ntpHost = hostAddress;
        host = "http://" + hostAddress + ":" + port;
        rootPath = res().get("rootPath").getAsString();
        long now = System.currentTimeMillis();
        for (JsonElement e : seed.getAsJsonArray("accounts")) {
            Account a = gson.fromJson(e, Account.class);
            a.createdOn = now - a.createdDaysAgo * 24 * HOUR;
            names(a);
            accounts.put(a.accountId, a);
        }
        for (JsonElement e : seed.getAsJsonArray("sweepstakes")) {
            Sweepstake s = gson.fromJson(e, Sweepstake.class);
            s.startsOn = now - (long) (s.startedHoursAgo * HOUR);
            s.endsOn = now + (long) (s.endsInHours * HOUR);
            s.drawn = s.endsOn <= now;
            sweepstakes.put(s.sweepstakeId, s);
        }
        for (Map.Entry<String, JsonElement> page : seed.getAsJsonObject("pages").entrySet()) {
            objects.put(rootPath + "/" + page.getKey(), page.getValue().getAsString().getBytes(Server.UTF8));
        }
        String prizes = rootPath + res().get("prizePath").getAsString() + "/";
        for (Sweepstake s : sweepstakes.values()) {
            objects.put(prizes + s.prize.get("image").getAsString(), Server.png(s.prize.get("color").getAsString()));
        }
        JsonObject cashOut = seed.getAsJsonObject("cashOutPrize");
        objects.put(prizes + cashOut.get("image").getAsString(), Server.png(cashOut.get("color").getAsString()));
    }

    private JsonObject res() {
        return seed.getAsJsonObject("resources");
    }

    private int menu(String menu, String key) {
        JsonElement e = seed.getAsJsonObject(menu).get(key);
        return e == null ? 0 : e.getAsInt();
    }

    private String newId(String prefix) {
        return prefix + "-" + (nextId++) + "-" + Long.toString(System.currentTimeMillis(), 36);
    }

    Account auth(String apiKey) throws Failure {
        for (Account a : accounts.values()) {
            if (a.apiKey.equals(apiKey)) {
                return a;
            }
        }
        throw new Failure(40100, "Please sign in again");
    }

    private Account byEmail(String email) {
        for (Account a : accounts.values()) {
            if (a.email.equalsIgnoreCase(email == null ? "" : email.trim())) {
                return a;
            }
        }
        return null;
    }

    private Sweepstake sweepstake(String id) throws Failure {
        Sweepstake s = sweepstakes.get(id);
        if (s == null) {
            throw new Failure(40400, "No such sweepstake");
        }
        return s;
    }

    /** Draws the winner of each sweepstake that has ended since; every other entrant gets a spin. */
    void settle() {
        long now = System.currentTimeMillis();
        for (Sweepstake s : sweepstakes.values()) {
            if (!s.drawn && s.endsOn <= now) {
                s.drawn = true;
                int total = 0;
                for (int n : s.entries.values()) {
                    total += n;
                }
                int pick = total == 0 ? 0 : random.nextInt(total);
                for (Map.Entry<String, Integer> e : s.entries.entrySet()) {
                    if (s.winner == null && (pick -= e.getValue()) < 0) {
                        s.winner = e.getKey();
                    } else {
                        accounts.get(e.getKey()).spins++;
                    }
                }
            }
        }
    }

    // ---------------------------------------------------------------- balances

    private int maxXp(Account a) {
        return seed.get("xpPerLevel").getAsInt() * a.level;
    }

    private void addXp(Account a, int xp) {
        a.xp += xp;
        while (a.xp >= maxXp(a)) {
            a.xp -= maxXp(a);
            a.level++;
            int coins = seed.get("levelUpCoins").getAsInt();
            a.coins += coins;
            a.bonus += coins;
        }
    }

    /** The Balance; a level-up bonus is reported once, in the first answer after it. */
    private JsonObject balances(Account a) {
        JsonObject b = new JsonObject();
        b.addProperty("coins", a.coins);
        b.addProperty("xp", a.xp);
        b.addProperty("maxXp", maxXp(a));
        b.addProperty("level", a.level);
        b.addProperty("bonus", a.bonus);
        a.bonus = 0;
        return b;
    }

    private JsonObject withBalances(Account a, JsonObject o) {
        o.add("balances", balances(a));
        return o;
    }

    /** The first account state of a day pays the day of the streak from dailyBonusMenu. */
    private void dailyBonus(Account a) {
        LocalDate today = LocalDate.now();
        long day = today.toEpochDay();
        if (a.lastDailyDay == day) {
            return;
        }
        if (a.lastDailyDay == day - 1) {
            a.streak++;
        } else {
            a.streak = 1;
            a.streakStartDate = today.atStartOfDay(ZoneId.systemDefault()).toInstant().toEpochMilli();
        }
        a.lastDailyDay = day;
        JsonObject days = seed.getAsJsonObject("dailyBonusMenu");
        int last = 0;
        for (String d : days.keySet()) {
            last = Math.max(last, Integer.parseInt(d));
        }
        JsonElement coins = days.get(String.valueOf(a.streak));
        a.coins += (coins != null ? coins : days.get(String.valueOf(last))).getAsInt();
        addXp(a, menu("xpMenu", "dailyBonus"));
    }

    // ---------------------------------------------------------------- accounts

    private static void names(Account a) {
        if (a.fullName != null && a.firstName == null) {
            String[] names = a.fullName.trim().split("\\s+", 2);
            a.firstName = names[0];
            a.lastName = names.length > 1 ? names[1] : null;
        }
    }

    private JsonObject user(Account a) {
        JsonObject all = gson.toJsonTree(a).getAsJsonObject();
        JsonObject user = new JsonObject();
        for (String key : USER_FIELDS) {
            if (all.has(key)) {
                user.add(key, all.get(key));
            }
        }
        user.addProperty("createdOn", String.valueOf(a.createdOn));
        return user;
    }

    JsonObject signUp(Call c) throws Failure {
        JsonObject fields = new JsonObject();
        for (String key : new String[]{"email", "password", "firstName", "lastName", "fullName", "panelistId", "birthDate",
                "fakeBirthDate", "zipCode", "gender", "householdSize", "installReferrer"}) {
            if (c.body.has(key)) {
                fields.add(key, c.body.get(key));
            }
        }
        Account a = gson.fromJson(fields, Account.class);
        if (a.email == null || !a.email.contains("@") || a.password == null || a.password.isEmpty()) {
            throw new Failure(40001, "Please enter a valid e-mail and password");
        }
        if (byEmail(a.email) != null) {
            throw new Failure(40900, "This e-mail is already registered");
        }
        a.email = a.email.trim();
        names(a);
        a.accountId = newId("acc");
        a.apiKey = UUID.randomUUID().toString().replace("-", "");
        a.inviteCode = Long.toString(Math.abs(random.nextLong()) % 2176782336L, 36).toUpperCase();
        a.createdOn = System.currentTimeMillis();
        a.coins = seed.get("newAccountCoins").getAsInt();
        a.level = 1;
        a.country = c.headers.get("X-Country");
        a.deviceId = c.headers.get("X-Device-Id");
        for (Account inviter : accounts.values()) {
            if (a.installReferrer != null && a.installReferrer.contains(inviter.inviteCode)) {
                a.referredBy = inviter.accountId;
            }
        }
        accounts.put(a.accountId, a);
        return user(a);
    }

    JsonObject signIn(Call c) throws Failure {
        Account a = byEmail(c.str("email"));
        if (a == null) {
            throw new Failure(40901, "No account uses this e-mail");
        }
        if (!a.password.equals(c.str("password"))) {
            throw new Failure(40001, "Wrong password");
        }
        a.deviceId = c.headers.get("X-Device-Id");
        return user(a);
    }

    JsonObject retrievePassword(Call c) throws Failure {
        Account a = byEmail(c.str("email"));
        if (a == null) {
            throw new Failure(40901, "No account uses this e-mail");
        }
        return message("We sent a link to reset your password to " + a.email);
    }

    private static JsonObject message(String text) {
        JsonObject o = new JsonObject();
        o.addProperty("message", text);
        return o;
    }

    JsonObject pushToken(Call c) {
        c.account.pushToken = c.str("pushToken");
        JsonObject o = new JsonObject();
        o.addProperty("pushToken", c.account.pushToken);
        return o;
    }

    JsonObject upgrade(Call c) throws Failure {
        String version = c.str("versionName");
        if (version != null && compareVersions(version, seed.get("minVersionName").getAsString()) < 0) {
            throw new Failure(41000, "This version is no longer supported. Please update the app.");
        }
        c.account.device = c.body;
        c.account.deviceId = c.headers.get("X-Device-Id");
        return c.body;
    }

    private static int compareVersions(String a, String b) {
        String[] x = a.split("\\D+"), y = b.split("\\D+");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int p = i < x.length && !x[i].isEmpty() ? Integer.parseInt(x[i]) : 0;
            int q = i < y.length && !y[i].isEmpty() ? Integer.parseInt(y[i]) : 0;
            if (p != q) {
                return p < q ? -1 : 1;
            }
        }
        return 0;
    }

    JsonObject settings() {
        JsonObject resources = res().deepCopy();
        resources.addProperty("host", host);
        resources.addProperty("ntpHost", ntpHost);
        JsonObject s = new JsonObject();
        s.add("resources", resources);
        for (String key : new String[]{"coinMenu", "ticketMenu", "xpMenu", "dailyBonusMenu"}) {
            s.add(key, seed.get(key));
        }
        return s;
    }

    JsonObject accountState(Account a) {
        dailyBonus(a);
        JsonObject state = withBalances(a, new JsonObject());
        JsonArray won = new JsonArray();
        for (Sweepstake s : sweepstakes.values()) {
            if (a.accountId.equals(s.winner) && !s.claimed) {
                won.add(sweepstake(s, a));
            }
        }
        JsonObject mine = new JsonObject();
        mine.add("wonSweepstakes", won);
        mine.addProperty("spins", a.spins);
        state.add("sweepstakes", mine);
        JsonObject daily = new JsonObject();
        daily.addProperty("streak", a.streak);
        daily.addProperty("streakStartDate", a.streakStartDate);
        JsonObject bonuses = new JsonObject();
        bonuses.addProperty("compensationValue", a.compensationValue);
        bonuses.add("dailyBonus", daily);
        state.add("bonuses", bonuses);
        JsonArray invites = new JsonArray();
        for (Account friend : accounts.values()) {
            if (a.accountId.equals(friend.referredBy) && !friend.inviteClaimed) {
                JsonObject invite = new JsonObject();
                invite.addProperty("inviteId", friend.accountId);
                invite.addProperty("referredName", friend.firstName);
                invites.add(invite);
            }
        }
        state.add("invites", invites);
        state.add("fraudMessages", gson.toJsonTree(a.fraudMessages));
        state.addProperty("shareFromSW", !a.shareUsed);
        state.addProperty("frauder", a.fraudCount >= seed.get("frauderAfter").getAsInt());
        if (a.bsSelected || a.scans != null) {
            JsonObject scanning = new JsonObject();
            scanning.addProperty("selected", a.bsSelected);
            if (a.scans != null) {
                JsonObject receipt = seed.getAsJsonObject("barcodeReceipt");
                JsonObject summary = new JsonObject();
                summary.addProperty("publicId", receiptId(a));
                summary.add("storeName", receipt.get("storeName"));
                summary.addProperty("expiration", a.bsExpiration);
                summary.addProperty("itemCount", receipt.getAsJsonArray("items").size());
                scanning.add("receipt", summary);
            }
            state.add("barcodeScanning", scanning);
        }
        return state;
    }

    // ---------------------------------------------------------------- sweepstakes

    private JsonObject sweepstake(Sweepstake s, Account a) {
        JsonObject o = new JsonObject();
        o.addProperty("sweepstakeId", s.sweepstakeId);
        o.addProperty("cost", s.cost);
        o.addProperty("startsOn", String.valueOf(s.startsOn));
        o.addProperty("endsOn", String.valueOf(s.endsOn));
        o.add("prize", s.prize);
        o.addProperty("status", s.endsOn > System.currentTimeMillis() ? "ACTIVE" : "ENDED");
        o.addProperty("tweetTickets", s.tweetTickets);
        JsonObject counts = new JsonObject();
        int total = 0;
        for (int n : s.entries.values()) {
            total += n;
        }
        Integer mine = s.entries.get(a.accountId);
        counts.addProperty("participants", s.entries.size());
        counts.addProperty("entries", total);
        counts.addProperty("myEntries", mine == null ? 0 : mine);
        counts.addProperty("gotTweetTickets", s.tweeted.contains(a.accountId));
        Account winner = s.winner == null ? null : accounts.get(s.winner);
        if (winner != null) {
            int entered = 0;
            for (Sweepstake other : sweepstakes.values()) {
                entered += other.entries.containsKey(winner.accountId) ? 1 : 0;
            }
            JsonObject w = new JsonObject();
            w.addProperty("accountId", winner.accountId);
            w.addProperty("firstName", winner.firstName);
            w.addProperty("winnerSweepstakeCount", entered);
            w.addProperty("createdOn", String.valueOf(winner.createdOn));
            w.addProperty("winnerLevel", winner.level);
            counts.add("winner", w);
        }
        o.add("counts", counts);
        return o;
    }

    private JsonArray active(Account a) {
        List<Sweepstake> list = new ArrayList<>();
        for (Sweepstake s : sweepstakes.values()) {
            if (s.endsOn > System.currentTimeMillis()) {
                list.add(s);
            }
        }
        Collections.sort(list, (x, y) -> Long.compare(x.endsOn, y.endsOn));
        JsonArray array = new JsonArray();
        for (Sweepstake s : list) {
            array.add(sweepstake(s, a));
        }
        return array;
    }

    JsonObject dashboard(Account a, boolean withState) {
        JsonObject o = new JsonObject();
        if (withState) {
            o.add("accountState", accountState(a));
        }
        o.add("sweepstakes", active(a));
        return o;
    }

    JsonObject history(Call c) throws Failure {
        List<Sweepstake> ended = new ArrayList<>();
        for (Sweepstake s : sweepstakes.values()) {
            if (s.endsOn <= System.currentTimeMillis() && s.entries.containsKey(c.account.accountId)) {
                ended.add(s);
            }
        }
        Collections.sort(ended, (x, y) -> Long.compare(y.endsOn, x.endsOn));
        int size = seed.get("historyPageSize").getAsInt();
        int page;
        try {
            page = Integer.parseInt(c.query.containsKey("page") ? c.query.get("page") : "0");
        } catch (NumberFormatException e) {
            throw new Failure(40001, "Bad page number");
        }
        JsonArray list = new JsonArray();
        for (int i = page * size; i < Math.min(ended.size(), (page + 1) * size); i++) {
            list.add(sweepstake(ended.get(i), c.account));
        }
        JsonObject o = new JsonObject();
        o.add("sweepstakes", list);
        o.addProperty("hasMore", (page + 1) * size < ended.size());
        return o;
    }

    JsonObject purchase(Call c) throws Failure {
        Account a = c.account;
        Sweepstake s = sweepstake(c.path.group(1));
        if (s.endsOn <= System.currentTimeMillis()) {
            throw new Failure(40001, "This sweepstake has ended");
        }
        String type = c.str("purchaseType") == null ? "REGULAR" : c.str("purchaseType");
        int quantity;
        if (type.equals("REGULAR")) {
            quantity = c.body.has("quantity") ? c.body.get("quantity").getAsInt() : 0;
            if (quantity < 1) {
                throw new Failure(40001, "Choose at least one entry");
            }
            if (a.coins < quantity * s.cost) {
                throw new Failure(40902, "You don't have enough coins");
            }
            a.coins -= quantity * s.cost;
            addXp(a, menu("xpMenu", "sweepstake"));
        } else if (type.equals("TWEET")) {
            if (s.tweetTickets <= 0) {
                throw new Failure(40001, "This sweepstake gives no tweet tickets");
            }
            if (!s.tweeted.add(a.accountId)) {
                throw new Failure(40908, "You already got the tweet tickets of this sweepstake");
            }
            quantity = s.tweetTickets;
        } else if (type.equals("SHARE_INVITE")) {
            if (a.shareUsed) {
                throw new Failure(40908, "You already got the share tickets");
            }
            a.shareUsed = true;
            quantity = menu("ticketMenu", "inviteFromSweepstakes");
        } else {
            throw new Failure(40001, "Unknown purchase type " + type);
        }
        s.entries.put(a.accountId, quantity + (s.entries.containsKey(a.accountId) ? s.entries.get(a.accountId) : 0));
        JsonObject o = new JsonObject();
        o.addProperty("purchaseType", type);
        o.addProperty("quantity", quantity);
        o.addProperty("shareFromSW", !a.shareUsed);
        JsonArray list = new JsonArray();
        list.add(sweepstake(s, a));
        o.add("sweepstakes", list);
        return withBalances(a, o);
    }

    JsonObject claimPrize(Call c) throws Failure {
        Sweepstake s = sweepstake(c.path.group(1));
        if (!c.account.accountId.equals(s.winner)) {
            throw new Failure(40903, "You did not win this sweepstake");
        }
        if (s.claimed) {
            throw new Failure(40908, "This prize was already claimed");
        }
        s.claimed = true;
        s.claim = c.body;
        JsonObject o = new JsonObject();
        o.addProperty("claimId", newId("claim"));
        o.addProperty("sweepstakeId", s.sweepstakeId);
        o.add("email", c.body.get("email"));
        return o;
    }

    JsonObject spin(Account a) throws Failure {
        if (a.spins <= 0) {
            throw new Failure(40909, "No spins left");
        }
        a.spins--;
        JsonArray wheel = seed.getAsJsonArray("wheel");
        int win = wheel.get(random.nextInt(wheel.size())).getAsInt();
        a.coins += win;
        JsonObject o = new JsonObject();
        o.addProperty("win", win);
        return withBalances(a, o);
    }

    // ---------------------------------------------------------------- prizes, invites, fraud

    JsonObject cashOutPrize() {
        JsonObject prize = seed.getAsJsonObject("cashOutPrize").deepCopy();
        prize.addProperty("value", menu("coinMenu", "cashOut"));
        return prize;
    }

    JsonObject cashOut(Call c) throws Failure {
        Account a = c.account;
        int value = menu("coinMenu", "cashOut");
        if (a.fraudCount > 0) {
            throw new Failure(40904, "Your cash out was rejected");
        }
        if (a.coins < value) {
            throw new Failure(40902, "You need " + value + " coins to cash out");
        }
        a.coins -= value;
        return withBalances(a, new JsonObject());
    }

    JsonObject compensation(Call c) throws Failure {
        Account a = c.account;
        if (a.compensationValue == 0) {
            throw new Failure(40908, "There is no compensation to claim");
        }
        JsonObject o = new JsonObject();
        o.addProperty("value", a.compensationValue);
        o.add("email", c.body.get("email"));
        a.compensationValue = 0;
        return o;
    }

    JsonObject ackFraud(Call c) throws Failure {
        List<JsonObject> messages = c.account.fraudMessages;
        String lastId = c.str("lastId");
        for (int i = 0; i < messages.size(); i++) {
            if (messages.get(i).get("snapshotId").getAsString().equals(lastId)) {
                messages.subList(0, i + 1).clear();
                return message((i + 1) + " fraud messages acknowledged");
            }
        }
        throw new Failure(40400, "No such fraud message");
    }

    JsonObject claimInvite(Call c) throws Failure {
        Account friend = accounts.get(c.str("inviteId"));
        if (friend == null || !c.account.accountId.equals(friend.referredBy)) {
            throw new Failure(40400, "No such invite");
        }
        if (friend.inviteClaimed) {
            throw new Failure(40908, "This invite was already claimed");
        }
        friend.inviteClaimed = true;
        c.account.coins += menu("coinMenu", "inviteFriend");
        JsonObject o = new JsonObject();
        o.addProperty("inviteId", friend.accountId);
        return withBalances(c.account, o);
    }

    JsonObject referredReward(Account a) {
        JsonObject o = new JsonObject();
        Account inviter = a.referredBy == null ? null : accounts.get(a.referredBy);
        if (inviter != null && !a.referredRewarded) {
            a.referredRewarded = true;
            int coins = menu("coinMenu", "referredReward");
            a.coins += coins;
            o.addProperty("message", "You got " + coins + " coins for joining through " + inviter.firstName + "'s invite");
        }
        return withBalances(a, o);
    }

    // ---------------------------------------------------------------- snapshots and surveys

    JsonObject survey(Call c) throws Failure {
        for (JsonElement survey : seed.getAsJsonArray("surveys")) {
            if (survey.getAsJsonObject().get("type").getAsString().equals(c.query.get("type"))) {
                return survey.getAsJsonObject();
            }
        }
        throw new Failure(40400, "No current survey of type " + c.query.get("type"));
    }

    JsonObject snapshot(Call c) throws Failure {
        Account a = c.account;
        String type = c.query.get("type");
        String filename = c.str("filename");
        if (!"receipt".equals(type) && !"product".equals(type) || filename == null) {
            throw new Failure(40001, "A snapshot needs a type and a file name");
        }
        for (Snapshot s : snapshots.values()) {
            if (s.filename.equals(filename) && s.accountId.equals(a.accountId)) {
                if (s.fraud) {
                    throw new Failure(40905, "This receipt was already uploaded", c.text);
                }
                return snapshotJson(s, a);
            }
        }
        byte[] image = objects.get(rootPath + res().get(type + "Path").getAsString() + "/" + filename);
        if (image == null) {
            throw new Failure(40001, "No uploaded image named " + filename);
        }
        Snapshot s = new Snapshot();
        s.snapshotId = newId("snap");
        s.accountId = a.accountId;
        s.type = type;
        s.filename = filename;
        s.md5 = Server.md5(image);
        s.surveyFollowing = "true".equals(c.query.get("survey_following"));
        s.request = c.body;
        s.createdOn = System.currentTimeMillis();
        snapshots.put(s.snapshotId, s);
        for (Snapshot earlier : snapshots.values()) {
            if (earlier != s && !earlier.fraud && type.equals("receipt") && earlier.type.equals(type) && earlier.md5.equals(s.md5)) {
                s.fraud = true;
                a.fraudCount++;
                JsonObject fraud = new JsonObject();
                fraud.addProperty("snapshotId", s.snapshotId);
                fraud.addProperty("fraudReason", "Duplicate receipt");
                fraud.addProperty("snapshotName", filename);
                fraud.addProperty("duplicateName", earlier.filename);
                fraud.addProperty("uploadDate", s.createdOn);
                fraud.addProperty("message", "This receipt was already uploaded");
                a.fraudMessages.add(fraud);
                throw new Failure(40905, "This receipt was already uploaded", c.text);
            }
        }
        addXp(a, menu("xpMenu", type));
        if (!s.surveyFollowing) {
            a.coins += menu("coinMenu", type);
        }
        return snapshotJson(s, a);
    }

    private JsonObject snapshotJson(Snapshot s, Account a) {
        JsonObject o = new JsonObject();
        o.addProperty("snapshotId", s.snapshotId);
        o.addProperty("type", s.type);
        o.addProperty("filename", s.filename);
        o.add("location", s.request.get("location"));
        o.add("analytics", s.request.get("analytics"));
        o.addProperty("createdOn", String.valueOf(s.createdOn));
        o.addProperty("capturedOn", s.request.has("capturedOn") ? s.request.get("capturedOn").getAsString() : null);
        return withBalances(a, o);
    }

    JsonObject completeSurvey(Call c) throws Failure {
        Account a = c.account;
        JsonObject survey = null;
        for (JsonElement e : seed.getAsJsonArray("surveys")) {
            if (e.getAsJsonObject().get("surveyId").getAsString().equals(c.path.group(1))) {
                survey = e.getAsJsonObject();
            }
        }
        Snapshot s = snapshots.get(c.str("snapshotId"));
        if (survey == null || s == null || !s.accountId.equals(a.accountId) || s.fraud) {
            throw new Failure(40400, "No such survey or snapshot");
        }
        if (s.completion != null) {
            throw new Failure(40907, "This snapshot's survey was already completed");
        }
        Set<String> answers = new HashSet<>();
        for (JsonElement q : survey.getAsJsonArray("questions")) {
            for (JsonElement answer : q.getAsJsonObject().getAsJsonArray("answers")) {
                answers.add(answer.getAsJsonObject().get("answerId").getAsString());
            }
        }
        JsonArray responses = c.body.has("responses") ? c.body.getAsJsonArray("responses") : new JsonArray();
        for (JsonElement r : responses) {
            if (!answers.contains(r.getAsJsonObject().get("answerId").getAsString())) {
                throw new Failure(40001, "Unknown answer " + r);
            }
        }
        s.completion = c.body;
        if (s.surveyFollowing) {
            a.coins += menu("coinMenu", s.type);
        }
        JsonObject o = new JsonObject();
        o.addProperty("completionId", newId("completion"));
        o.addProperty("snapshotId", s.snapshotId);
        o.add("completedOn", c.body.get("completedOn"));
        o.addProperty("createdOn", System.currentTimeMillis());
        o.add("responses", responses);
        return withBalances(a, o);
    }

    // ---------------------------------------------------------------- barcode scanning

    private String receiptId(Account a) {
        return seed.getAsJsonObject("barcodeReceipt").get("publicId").getAsString() + "-" + a.accountId;
    }

    JsonObject registerBarcode(Account a) throws Failure {
        if (a.scans == null) {
            if (!a.bsSelected) {
                throw new Failure(40001, "This account was not selected for barcode scanning");
            }
            a.bsSelected = false;
            a.scans = new LinkedHashMap<>();
            a.bsExpiration = System.currentTimeMillis() + seed.getAsJsonObject("barcodeReceipt").get("scanHours").getAsLong() * HOUR;
        }
        return accountState(a).getAsJsonObject("barcodeScanning");
    }

    JsonObject barcodeReceipt(Call c) throws Failure {
        Account a = c.account;
        if (a.scans == null || !receiptId(a).equals(c.path.group(1))) {
            throw new Failure(40400, "No such receipt");
        }
        JsonObject seedReceipt = seed.getAsJsonObject("barcodeReceipt");
        JsonObject receipt = new JsonObject();
        receipt.addProperty("publicId", receiptId(a));
        receipt.add("storeName", seedReceipt.get("storeName"));
        receipt.addProperty("purchaseDate", a.bsExpiration
                - (seedReceipt.get("scanHours").getAsLong() + 24 * seedReceipt.get("purchaseDaysAgo").getAsLong()) * HOUR);
        JsonArray items = new JsonArray();
        for (JsonElement e : seedReceipt.getAsJsonArray("items")) {
            JsonObject item = e.getAsJsonObject().deepCopy();
            item.remove("ean");
            item.addProperty("barcode", a.scans.get(item.get("itemId").getAsString()));
            items.add(item);
        }
        receipt.add("items", items);
        return receipt;
    }

    /** 801 (itemId from the body, a new scan) and 802 (itemId from the path, a replaced scan). */
    JsonObject scan(Call c, boolean replace) throws Failure {
        Account a = c.account;
        String itemId = replace ? c.path.group(1) : c.str("itemId");
        String barcode = c.str("barcode");
        if (a.scans == null) {
            throw new Failure(40400, "No receipt to scan");
        }
        if (a.bsExpiration <= System.currentTimeMillis()) {
            throw new Failure(40001, "This receipt has expired");
        }
        String ean = null;
        Set<String> eans = new HashSet<>();
        for (JsonElement e : seed.getAsJsonObject("barcodeReceipt").getAsJsonArray("items")) {
            JsonObject item = e.getAsJsonObject();
            eans.add(item.get("ean").getAsString());
            ean = item.get("itemId").getAsString().equals(itemId) ? item.get("ean").getAsString() : ean;
        }
        if (ean == null) {
            throw new Failure(40400, "No such item");
        }
        // A replace (802) of an item with no accepted scan yet is taken as its first scan.
        boolean first = !a.scans.containsKey(itemId);
        if (!replace && !first) {
            throw new Failure(40913, "This item was already scanned");
        }
        if (!eans.contains(barcode)) {
            throw new Failure(40913, "This barcode doesn't belong to this receipt");
        }
        for (Map.Entry<String, String> scanned : a.scans.entrySet()) {
            if (scanned.getValue().equals(barcode) && !scanned.getKey().equals(itemId)) {
                throw new Failure(40913, "This barcode was already scanned for another item");
            }
        }
        a.scans.put(itemId, barcode);
        if (first) {
            a.coins += menu("coinMenu", "barcode");
        }
        JsonObject o = new JsonObject();
        o.addProperty("itemId", itemId);
        o.addProperty("barcode", barcode);
        return withBalances(a, o);
    }
}
