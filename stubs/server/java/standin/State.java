/*
 * The backend stand-in's in-memory state (part of stubs/server, see BackendServer): accounts,
 * MAT tokens, REST sessions, SMS codes, push settings, uploaded media, and service prices, balances
 * and orders.
 */
package standin;

import java.util.Map;
import java.util.Random;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

public class State {
    /** One registered user; the MAT userName is the phone number. */
    public static class Account {
        public String phoneNo;
        public String password;
        public String photo = "";
        public String nick = "";
        public int logins;
    }

    public final Map<String, Account> accounts = new ConcurrentHashMap<>();
    /** MAT token to phone number. */
    public final Map<String, String> tokens = new ConcurrentHashMap<>();
    /** REST session id (cookie) to the REST username ("@mat@<phone>"). */
    public final Map<String, String> sessions = new ConcurrentHashMap<>();
    /** The last SMS code "sent" to each phone number; tests read it here. */
    public final Map<String, String> smsCodes = new ConcurrentHashMap<>();
    /** Push flags per device id: doctor_push, news_push, short_news_push. */
    public final Map<String, boolean[]> pushFlags = new ConcurrentHashMap<>();
    /** Uploaded files by their media path. */
    public final Map<String, byte[]> media = new ConcurrentHashMap<>();

    private final Random random = new Random();

    public Account addAccount(String phone, String password) {
        Account a = new Account();
        a.phoneNo = phone;
        a.password = password;
        accounts.put(phone, a);
        return a;
    }

    public synchronized String newSmsCode(String phone) {
        String code = String.format("%06d", random.nextInt(1000000));
        smsCodes.put(phone, code);
        return code;
    }

    /** A code is good once: the stored one is spent when it matches. */
    public boolean useSmsCode(String phone, String code) {
        return code != null && !code.isEmpty() && smsCodes.remove(phone, code);
    }

    public String newToken(String phone) {
        String token = UUID.randomUUID().toString().replace("-", "");
        tokens.put(token, phone);
        return token;
    }

    public Account accountOfToken(String token) {
        String phone = token == null ? null : tokens.get(token);
        return phone == null ? null : accounts.get(phone);
    }

    public String newSession(String username) {
        String id = UUID.randomUUID().toString().replace("-", "");
        sessions.put(id, username);
        return id;
    }

    public boolean[] pushFlagsOf(String deviceId) {
        return pushFlags.computeIfAbsent(deviceId == null ? "" : deviceId, k -> new boolean[]{true, true, true});
    }

    // ---- Payment (askdoc J7/J11/J12, VIP; app_shell J21): prices, balances, orders ----

    /**
     * One order, created unpaid. kind is the order type the status check asks with: "graph" (text
     * consultation with a doctor), "inquiry" (phone consultation), "problem" (paid clinic question),
     * "vip". Only test code sets paid.
     */
    public static class Order {
        public String id;
        public String user;
        public String kind;
        public String problemId;
        public int cost;
        public volatile boolean paid;
        public boolean paidByBalance;
        /** What the order was made with (doctor_id, clinic_no, inquiry_time, tel_no, month_num). */
        public final Map<String, String> details = new ConcurrentHashMap<>();
    }

    /**
     * Service prices in yuan by "graph:<doctorId>", "inquiry:<doctorId>", "problem" and
     * "vip:<months>" ("vip_by_count": a VIP order of no month). Empty by default: a service
     * without a price is not offered.
     */
    public final Map<String, Integer> prices = new ConcurrentHashMap<>();
    /** Account balance in yuan per REST username; 0 unless a test gives one. */
    public final Map<String, Integer> balances = new ConcurrentHashMap<>();
    public final Map<String, Order> orders = new ConcurrentHashMap<>();
    private final AtomicInteger lastId = new AtomicInteger(1000);

    public int balanceOf(String user) {
        Integer b = balances.get(user);
        return b == null ? 0 : b;
    }

    /** True when the balance covers a cost that is more than nothing. */
    public boolean balanceCovers(String user, int cost) {
        return cost > 0 && balanceOf(user) >= cost;
    }

    /**
     * A new order of the user; it is paid from the balance at once when the balance covers it,
     * otherwise it stays unpaid.
     */
    public synchronized Order newOrder(String user, String kind, int cost, boolean withProblem) {
        Order o = new Order();
        o.id = String.valueOf(lastId.incrementAndGet());
        o.user = user;
        o.kind = kind;
        o.cost = cost;
        o.problemId = withProblem ? String.valueOf(lastId.incrementAndGet()) : "";
        if (balanceCovers(user, cost)) {
            balances.put(user, balanceOf(user) - cost);
            o.paid = true;
            o.paidByBalance = true;
        }
        orders.put(o.id, o);
        return o;
    }
}
