/*
 * The backend stand-in's in-memory state (part of stubs/server, see BackendServer): accounts,
 * MAT tokens, REST sessions, SMS codes, push settings and uploaded media.
 */
package standin;

import java.util.Map;
import java.util.Random;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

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
}
